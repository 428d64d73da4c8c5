/*
 * Package-private interface that adds no members to ISettingsActivityPresenter; it gives the
 * settings presenter a local type.
 */
package com.zenrorio.phoenix_tv.presenter.settings_page;

import com.zenrorio.phoenix.presenters.ISettingsActivityPresenter;

interface SettingPresenter extends ISettingsActivityPresenter {
}

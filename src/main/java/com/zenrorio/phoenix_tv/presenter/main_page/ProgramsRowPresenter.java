/*
 * Declares the one operation a programs row presenter offers: receiving its time headers.
 */
package com.zenrorio.phoenix_tv.presenter.main_page;

import java.util.ArrayList;

interface ProgramsRowPresenter {
    abstract void setTimeHeaders(ArrayList timeHeaders);
}

/*
 * Callback for a back press that returns a boolean to whoever dispatched it.
 */
package com.zenrorio.phoenix_tv.view.tv_page.interfaces;

public interface OnBackPressedListener {
    boolean onBackPressed();
}

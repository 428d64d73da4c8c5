/*
 * Immutable holder for one banner's drawable, set once in the constructor.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import android.graphics.drawable.Drawable;

public class BannerObject {
    private final Drawable image;

    public BannerObject(Drawable drawable) {
        image = drawable;
    }

    public Drawable getImage() {
        return image;
    }
}

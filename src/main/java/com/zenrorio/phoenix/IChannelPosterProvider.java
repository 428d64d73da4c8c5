/*
 * Supplies a Drawable picture for a given Channel.
 */
package com.zenrorio.phoenix;

import android.graphics.drawable.Drawable;

public interface IChannelPosterProvider {
    Drawable getChannelPoster(Channel ch);
}

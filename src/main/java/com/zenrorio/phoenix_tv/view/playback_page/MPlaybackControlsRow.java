/*
 * A PlaybackControlsRow subclass that adds nothing to the Leanback base class.
 */
package com.zenrorio.phoenix_tv.view.playback_page;

import androidx.leanback.widget.PlaybackControlsRow;

public class MPlaybackControlsRow extends PlaybackControlsRow {
}

package com.zenrorio.phoenix_tv.view.playback_page;

import android.support.v17.leanback.widget.PlaybackControlsRow;

public class MPlaybackControlsRow extends PlaybackControlsRow {
}

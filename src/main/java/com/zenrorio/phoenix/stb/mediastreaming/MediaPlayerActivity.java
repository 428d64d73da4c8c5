/*
 * Player screen for a single Media item. It supplies the PlayingManager for the PlayerActivity
 * base by wrapping the Media taken from the ARG_MEDIA intent extra in a MediaPlayingManager. It
 * also adds the playback overlay fragment and reports a screen view on each resume.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.PlayerActivity;
import com.zenrorio.phoenix.PlayingManager;
import com.zenrorio.smotritv.R;

public class MediaPlayerActivity extends PlayerActivity {
    /**
     * Intent key under which MediaItemAdapter puts the tapped item.
     */
    public static final String ARG_MEDIA = "ARG_MEDIA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            // add the playback controls overlay on first creation only
            Fragment fragment = new MediaPlayerOverlayFragment();
            // On recreation the fragment manager restores the overlay itself, so adding it again
            // would stack a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.playback_controls_fragment_holder, fragment).commit();

        }
    }

    @Override
    protected PlayingManager onCreatePlayingManager()
    {
        // getSerializableExtra returns null when the extra is absent, and that null is passed to
        // MediaPlayingManager as is.
        Media media = (Media) getIntent().getSerializableExtra(ARG_MEDIA);
        return new MediaPlayingManager(media);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The screen-view hit is sent on every resume, but only when a tracker is available.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        Tracker tracker = App.getInstance().getDefaultTracker();
        if( tracker != null )
        {
            tracker.setScreenName("Pleer zapisey");
            tracker.send(builder.build());
        }
    }
}

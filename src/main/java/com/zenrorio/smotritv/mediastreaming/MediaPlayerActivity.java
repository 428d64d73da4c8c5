/*
 * Hosts a MediaPlayerFragment built from the media list and start index carried in the launching
 * intent.
 */
package com.zenrorio.smotritv.mediastreaming;

import android.os.Bundle;

import com.zenrorio.smotritv.ApplicationActivity;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;

public class MediaPlayerActivity extends ApplicationActivity {

    public static final String EXTRA_MEDIA_LIST = "ActivityMediaPlayer.EXTRA_MEDIA_LIST";
    public static final String EXTRA_CURRENT_MEDIA = "ActivityMediaPlayer.EXTRA_CURRENT_MEDIA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        // The unchecked cast expects a serializable ArrayList; without the extra, medias is null
        // and is passed on as is.
        ArrayList<Media> medias = (ArrayList<Media>) getIntent().getSerializableExtra(EXTRA_MEDIA_LIST);
        int currentItem = getIntent().getIntExtra(EXTRA_CURRENT_MEDIA, 0);

        // A recreated activity gets its fragment back from the fragment manager, so adding one
        // again would put a second player in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, MediaPlayerFragment.newInstance(medias, currentItem)).commit();
        }
    }

}

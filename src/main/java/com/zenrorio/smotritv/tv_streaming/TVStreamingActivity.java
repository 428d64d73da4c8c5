/*
 * Hosts a single TVStreamingFragment in the container of the media player layout, and forwards the
 * channel Parcelable from the launching Intent as the fragment's argument under the same key.
 */
package com.zenrorio.smotritv.tv_streaming;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.zenrorio.smotritv.ApplicationActivity;
import com.zenrorio.smotritv.R;

public class TVStreamingActivity extends ApplicationActivity {

	// input
	public static final String ARG_CURRENT_CHANNEL = "arg_current_channel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player);

		Fragment newfragment = new TVStreamingFragment();
		if (getIntent().hasExtra(ARG_CURRENT_CHANNEL)) {
			final Bundle args = new Bundle();
			args.putParcelable(ARG_CURRENT_CHANNEL, getIntent().getParcelableExtra(ARG_CURRENT_CHANNEL));
			newfragment.setArguments(args);
		}

		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the existing fragment, and the new instance built above is not added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, newfragment).commit();
		}
	}

}

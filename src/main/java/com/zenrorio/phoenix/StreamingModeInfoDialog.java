/*
 * Shows an explanatory text about streaming modes with a single OK button that dismisses it.
 * Unlike the selection dialog it is cancelable, so back or an outside tap also closes it. On
 * screens narrower than 600dp the activity is held in sensor portrait while it is resumed.
 */
package com.zenrorio.phoenix;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

public class StreamingModeInfoDialog extends DialogFragment
{
	public static final String TAG = StreamingModeInfoDialog.class.getSimpleName();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.streaming_mode_info, null);

		view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StreamingModeInfoDialog.this.dismiss();
			}
		});

		// The window title is removed, leaving only the layout's text and button.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		((TextView) view.findViewById(androidx.core.R.id.text)).setText(R.string.streaming_mode_info_dialog_text);

		return view;
	}

	public static void showDialog(FragmentManager fragmentManager)
	{
		StreamingModeInfoDialog dialog = new StreamingModeInfoDialog();
		// Cancelable, so closing it needs no OK press; it does nothing but dismiss.
		dialog.setCancelable(true);
		dialog.show(fragmentManager, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();

		// When opened over SelectStreamingModeDialog, this pause and resume can reapply the same
		// portrait request set by the dialog below.
		if (getResources().getConfiguration().smallestScreenWidthDp < 600)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (getResources().getConfiguration().smallestScreenWidthDp < 600)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}

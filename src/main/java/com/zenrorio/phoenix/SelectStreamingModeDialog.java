/*
 * Asks the user whether streaming should be forced into mirror mode, and records the answer
 * through MasterController's setForceMirrorStreamingMode. Each choice button sets the flag and
 * then dismisses, and the overridden dismiss tells MainActivity that a mode was selected. The info
 * button opens StreamingModeInfoDialog on top without closing this one. The dialog is not
 * cancelable, so it closes only through dismiss, as the two choice buttons call it. On screens
 * narrower than 600dp the activity is held in sensor portrait while the dialog is resumed.
 */
package com.zenrorio.phoenix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

public class SelectStreamingModeDialog extends DialogFragment
{
	public static final String TAG = SelectStreamingModeDialog.class.getSimpleName();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated with no parent, so layout parameters from a container are not applied.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.streaming_mode_dialog, null);

		view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				MasterController.getInstance().setForceMirrorStreamingMode(false);
				SelectStreamingModeDialog.this.dismiss();
			}
		});

		view.findViewById(R.id.buttonInfo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				StreamingModeInfoDialog.showDialog(getFragmentManager());
			}
		});

		view.findViewById(R.id.buttonToMirror).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				MasterController.getInstance().setForceMirrorStreamingMode(true);
				SelectStreamingModeDialog.this.dismiss();
			}
		});

		// The title bar is removed so the layout's own title text serves as the heading.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		((TextView) view.findViewById(R.id.error_title)).setText(R.string.select_streaming_mode_dialog_title);
		((TextView) view.findViewById(androidx.core.R.id.text)).setText(R.string.select_streaming_mode_dialog_message);

		// On screens at least 600dp wide the mirror button's content is aligned right and centred
		// vertically.
		if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			Button btnMirror = (Button) view.findViewById(R.id.buttonToMirror);
			btnMirror.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		return view;
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		Activity activity = getActivity();
		if (activity instanceof MainActivity)
		{
			((MainActivity) activity).streamingModeSelected();
		}
	}

	public static void showDialog(FragmentManager fragmentManager)
	{
		SelectStreamingModeDialog dialog = new SelectStreamingModeDialog();
		// Back and outside taps cannot close it, which forces a choice.
		dialog.setCancelable(false);
		dialog.show(fragmentManager, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();

		// This threshold of 600dp matches the one in onPause, so a lock set here is released
		// there.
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

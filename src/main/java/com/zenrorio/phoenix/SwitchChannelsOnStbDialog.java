/*
 * Asks whether to switch the set-top box to a given channel, and reports the answer to
 * MainActivity through onSwitchChannelOnStbSelected. The channel travels as a parcelable argument,
 * so it is read again from the arguments on each click. The yes and always buttons pass their
 * result code with that channel; the watch button passes RESULT_WATCH_TV with no channel. Cancel,
 * back or an outside tap close it without notifying the activity.
 */
package com.zenrorio.phoenix;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenrorio.smotritv.R;

public class SwitchChannelsOnStbDialog extends DialogFragment
{
	public static final String TAG = "SwitchChannelsOnStbDialog";
	/**
	 * Argument key for the channel; showDialog writes it and the click handlers read it.
	 */
	public static final String ARG_CHANNEL = "SwitchChannelsOnStbDialog" + ".ARG_CHANNEL";

	/**
	 * The three codes are distinct: RESULT_OK is Activity.RESULT_OK, which is -1, so it cannot
	 * clash with 2 or 3.
	 */
	public static final int RESULT_WATCH_TV = 3;
	public static final int RESULT_OK = Activity.RESULT_OK;
	public static final int RESULT_ALWAYS = 2;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.switch_channel_on_stb_dialog, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		rootView.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The channel is read on click rather than at creation, so it reflects the
				// arguments as they stand.
				Channel channel = getArguments().getParcelable(ARG_CHANNEL);
				Activity activity = getActivity();
				if (activity instanceof MainActivity)
				{
					((MainActivity) activity).onSwitchChannelOnStbSelected(RESULT_OK, channel);
				}
				SwitchChannelsOnStbDialog.this.dismiss();
			}
		});

		rootView.findViewById(R.id.buttonAlways).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Channel channel = getArguments().getParcelable(ARG_CHANNEL);
				Activity activity = getActivity();
				if (activity instanceof MainActivity)
				{
					((MainActivity) activity).onSwitchChannelOnStbSelected(RESULT_ALWAYS, channel);
				}
				SwitchChannelsOnStbDialog.this.dismiss();
			}
		});

		// Cancel only dismisses, so the activity receives no result for this choice.
		rootView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SwitchChannelsOnStbDialog.this.dismiss();
			}
		});

		rootView.findViewById(R.id.buttonShowTv).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// No channel goes with this choice; a null is passed instead.
				Activity activity = getActivity();
				if (activity instanceof MainActivity)
				{
					((MainActivity) activity).onSwitchChannelOnStbSelected(RESULT_WATCH_TV, null);
				}
				SwitchChannelsOnStbDialog.this.dismiss();
			}
		});

		return rootView;
	}

	/**
	 * Stores the channel in the arguments so it is available to the click handlers inside the
	 * dialog.
	 */
	public static void showDialog(FragmentManager fragmentManager, Channel channel)
	{
		Bundle arguments = new Bundle();
		arguments.putParcelable(ARG_CHANNEL, channel);

		SwitchChannelsOnStbDialog dialog = new SwitchChannelsOnStbDialog();
		dialog.setArguments(arguments);
		dialog.setCancelable(true);
		dialog.show(fragmentManager, TAG);
	}
}

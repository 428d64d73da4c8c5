/*
 * Shows a remote-control screen whose buttons each send one key to the receiver through
 * MasterController, and enables or disables all of them according to receiver status broadcasts.
 * onCreateView wires every button and records it in a list, and enableButtons walks that list and
 * stores the resulting flag. The flag is written in onSaveInstanceState and read back in onCreate,
 * but fragment arguments, when present, override it once the view is built. Between onStart and
 * onStop a broadcast receiver feeds status intents to newReceiverState. While resumed, the
 * activity is held in sensor portrait.
 */
package com.zenrorio.phoenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.stb.receiver.RemoteButton;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;

public class RemoteFragment extends MenuItemFragment
{

	/**
	 * Key for the enabled flag, used both in fragment arguments and in the saved instance state.
	 */
	public static final String REMOTE_STATE = "REMOTE_STATE";

	public static final String TAG_REMOTE_FRAGMENT = RemoteFragment.class.getSimpleName();

	Toolbar mToolbar;

	ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Mirrors the last value passed to enableButtons, so the saved state matches what the buttons
	 * show.
	 */
	private boolean _enabled = true;

	/**
	 * Every button wired by initButton, so enableButtons can toggle them together; filled during
	 * onCreateView.
	 */
	private ArrayList<View> _buttons = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup root = (ViewGroup) setUpToolbarAndDrawer(inflater, R.layout.fragment_remote, R.id.toolbar, R.string.navigation_remote);

		initButton(root, R.id.remote_button_up, RemoteButton.NavUp);
		initButton(root, R.id.remote_button_down, RemoteButton.NavDown);
		initButton(root, R.id.remote_button_left, RemoteButton.NavLeft);
		initButton(root, R.id.remote_button_right, RemoteButton.NavRight);
		initButton(root, R.id.remote_button_ok, RemoteButton.NavSelect);
		initButton(root, R.id.remote_button_menu, RemoteButton.Menu);
		initButton(root, R.id.remote_button_mute, RemoteButton.VolMute);
		initButton(root, R.id.remote_button_exit, RemoteButton.Back);

		initButton(root, R.id.remote_button_re_left, RemoteButton.RecRewind);
		initButton(root, R.id.remote_button_rec, RemoteButton.RecRecord);
		initButton(root, R.id.remote_button_play, RemoteButton.RecPlay);
		initButton(root, R.id.remote_button_stop, RemoteButton.Stop);
		initButton(root, R.id.remote_button_re_right, RemoteButton.RecFastForward);
		initButton(root, R.id.remote_button_standby, RemoteButton.Power);

		// This runs after every initButton call, so enableButtons reaches all buttons. Arguments
		// win over the value restored in onCreate, and a missing key gives true.
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			_enabled = bundle.getBoolean(REMOTE_STATE, true);
		}
		enableButtons(_enabled);
		return root;
	}

	@Override
	public void onCreate(Bundle inst)
	{
		super.onCreate(inst);
		// getBoolean without a default yields false when the key is absent from the bundle.
		if (inst != null)
			_enabled = inst.getBoolean(REMOTE_STATE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance)
	{
		savedInstance.putBoolean(REMOTE_STATE, _enabled);
		super.onSaveInstanceState(savedInstance);
	}


	/**
	 * The id must exist in the inflated layout, because the found view is used without a null
	 * check.
	 */
	private void initButton(ViewGroup root, int id, RemoteButton btn)
	{
		View button = root.findViewById(id);
		button.setOnClickListener(new ButtonOnClickListener(btn));
		_buttons.add(button);
	}


	/**
	 * OFFLINE and NA disable every button, and ONLINE enables them. STANDBY also enables them and
	 * makes the standby button visible.
	 */
	public void newReceiverState(ReceiverState receiverState)
	{
		switch (receiverState)
		{
			case OFFLINE:
			case NA:
				enableButtons(false);
				break;
			case STANDBY:
				enableButtons(true);
				// getView is null before onCreateView or after the view is destroyed, so the
				// visibility change is skipped then.
				View v = getView();
				if (v != null)
					v.findViewById(R.id.remote_button_standby).setVisibility(View.VISIBLE);
				break;
			case ONLINE:
				enableButtons(true);
				break;
			// Any other state leaves the buttons as they are.
			default:
				break;
		}
	}


	private void enableButtons(boolean enabled)
	{
		for (View btn : _buttons)
		{
			btn.setEnabled(enabled);
		}
		_enabled = enabled;
	}

	@Override
	public void onResume()
	{
		Tracker tracker = App.getInstance().getDefaultTracker();
		if (tracker != null)
		{
			tracker.setScreenName("Pult");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		if (mDrawerToggle != null)
			mDrawerToggle.syncState();

		// The portrait lock lasts only while resumed; onPause releases it again.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * One listener per button, holding the key that the button sends on each click.
	 */
	class ButtonOnClickListener implements View.OnClickListener
	{

		private RemoteButton _btn;

		public ButtonOnClickListener(RemoteButton btn)
		{
			_btn = btn;
		}

		@Override
		public void onClick(View v)
		{
			MasterController.getInstance().doSendKey(_btn);
		}
	}

	private BroadcastReceiver _br;

	@Override
	public void onStart()
	{
		super.onStart();

		// A fresh receiver is created and registered on each onStart and unregistered in onStop,
		// so registration stays paired with the started state.
		_br = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().equals("com.zenrorio.phoenix.stb.receiver.NEW_STATUS"))
				{
					ReceiverState receiverState = (ReceiverState) intent.getSerializableExtra("arg_status_state");
					newReceiverState(receiverState);
				}
			}
		};

		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("com.zenrorio.phoenix.stb.receiver.NEW_STATUS");

		getActivity().registerReceiver(_br, intFilter);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Clearing _br after unregistering keeps a repeated onStop from unregistering the same
		// receiver twice.
		if (_br != null)
			getActivity().unregisterReceiver(_br);
		_br = null;
	}

}

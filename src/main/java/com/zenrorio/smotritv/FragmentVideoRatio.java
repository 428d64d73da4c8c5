/*
 * Lets the user choose a video aspect mode from five toggle buttons, each tagged with an integer
 * code. A tap reports the new code at once through onNewRation, and the apply button reports it
 * through onApply. The starting code comes from the arguments, defaulting to 1, and saved state
 * overrides it. The window uses translucent system bars while the fragment is resumed.
 */
package com.zenrorio.smotritv;

import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class FragmentVideoRatio extends Fragment {

 	public static final String ARG_CURRENT_RATIO = "ARG_CURRENT_RATIO";

	protected int _currentRatio;
	protected Map<Integer, ToggleButton> _ratioButtons = new HashMap<Integer, ToggleButton>();
	protected OnAspectRationChange _onAspectRationChange;

	public interface OnAspectRationChange
	{
		public void onNewRation(int aspectRatio);
		public void onApply(int aspectRatio);
	}

	public void setOnAspectRationChange(OnAspectRationChange value)
	{
		_onAspectRationChange = value;
	}

	protected View.OnClickListener _onRatioChange = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int oldRatio = _currentRatio;
			// The tag is the Integer set by storeButton for this button.
			int newRatio = (Integer)v.getTag();
			_currentRatio = newRatio;
			if ( _onAspectRationChange != null )
			{
				_onAspectRationChange.onNewRation(_currentRatio);
			}
			// A ToggleButton flips itself on click; re-checking the current button keeps it
			// checked even when the user taps the one that was already selected.
			updateRatioButton(oldRatio);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			_currentRatio = getArguments().getInt(ARG_CURRENT_RATIO);
		}else{
			_currentRatio = 1;
		}
	}

	protected void storeButton(int ratio, int resId, View v)
	{
		ToggleButton btn = ((ToggleButton)v.findViewById(resId));
		btn.setOnClickListener(_onRatioChange);
		btn.setTag(Integer.valueOf(ratio));
		_ratioButtons.put(ratio, btn);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_video_aspect_ratio, container, false);
		v.findViewById(R.id.frm_aspect_apply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( _onAspectRationChange != null )
				{
					_onAspectRationChange.onApply(_currentRatio);
				}
			}
		});

		// The codes used are 4, 5, 0, 1 and 2; no button has code 3, and the default 1 maps to
		// fit_horizontal.
		storeButton(4, R.id.frm_aspect_change_16_9, v);
		storeButton(5, R.id.frm_aspect_change_4_3, v);
		storeButton(0, R.id.frm_aspect_change_best_fit, v);
		storeButton(1, R.id.frm_aspect_change_fit_horizontal, v);
		storeButton(2, R.id.frm_aspect_change_fit_vertical, v);

		if (savedInstanceState != null) {
			_currentRatio = savedInstanceState.getInt(ARG_CURRENT_RATIO);
		}

		// -1 means there is no previous button to uncheck.
		updateRatioButton(-1);

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_CURRENT_RATIO, _currentRatio);
	}

	protected void updateRatioButton(int oldRatioValue)
	{
		if ( oldRatioValue != -1 )
		{
			// Passing any value other than -1 requires a stored code, because the returned button
			// is used without a null check.
			ToggleButton old = getRatioButton(oldRatioValue);
			old.setChecked(false);
		}

		ToggleButton btn = getRatioButton(_currentRatio);
		// An unknown current code, for example 3, simply leaves every button unchecked.
		if (btn != null) {
			btn.setChecked(true);
		}
	}

	private ToggleButton getRatioButton(int ratio) {
		ToggleButton btn = (! _ratioButtons.containsKey(ratio) )? null : _ratioButtons.get(ratio);
		return btn;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The bars are made translucent only while the fragment is visible, and onPause clears
		// them again.
		setNavTranslucent( true );
	}

	@Override
	public void onPause()
	{
		setNavTranslucent( false );
		super.onPause();
	}

	protected void setNavTranslucent(boolean val)
	{
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT )
		{
			Window window = getActivity().getWindow();
			if (val == true)
			{
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			} else {
				// A value of 0 under the mask clears only that flag.
				window.setFlags( 0, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION );
				window.setFlags( 0, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
			}
		}
	}
}

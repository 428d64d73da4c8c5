/*
 * Subclasses supply their controls through onCreateControlsView. onCreateView places those
 * controls full size in a FrameLayout inflated from player_overlay and sends every touch on that
 * root to onOverlayTouch. One Runnable posted on a main-looper Handler does the hiding, so tickle,
 * a tap and onPause all work by removing or reposting that same Runnable. The swipe state in
 * _touchX, _touchY and _swiping is set at ACTION_DOWN and read by the moves and the release that
 * follow.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrorio.smotritv.R;

// The controls shown over a playing picture: they hide a while after the last touch (tickle() shows them again),
// a tap shows or hides them, and a vertical swipe sets the volume (right half) or the screen brightness (left half)
public abstract class PlayerOverlayFragment extends Fragment {

	/**
	 * Milliseconds without a tickle before the controls hide: four seconds.
	 */
	private static final long OVERLAY_TIMEOUT_MS = 4000;
	/**
	 * Finger travel in dp below which a move still counts as a tap; it is converted to pixels with
	 * the display density, so 10 dp at density 2 is 20 px.
	 */
	private static final int TOUCH_SLOP_DP = 10;

	private View _controlsView;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept as one instance so that removeCallbacks can find and cancel the pending hide.
	 */
	private final Runnable _hideControls = () -> setControlsVisible(false);
	private float _touchX;
	private float _touchY;
	/**
	 * Becomes true once a gesture moves past the slop and stays true until the next ACTION_DOWN,
	 * so the release is not taken as a tap.
	 */
	private boolean _swiping;

	/**
	 * Called once per onCreateView with the overlay root as container; the returned view is added
	 * to that root, so it must not already have a parent.
	 */
	public abstract View onCreateControlsView(LayoutInflater inflater, ViewGroup container);

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		FrameLayout root = (FrameLayout) inflater.inflate(R.layout.player_overlay, container, false);
		_controlsView = onCreateControlsView(inflater, root);
		root.addView(_controlsView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.setOnTouchListener((v, event) -> onOverlayTouch(v, event));
		return root;
	}

	// Shows the controls and restarts the time after which they hide
	public void tickle() {
		setControlsVisible(true);
		_handler.removeCallbacks(_hideControls);
		_handler.postDelayed(_hideControls, OVERLAY_TIMEOUT_MS);
	}

	protected boolean isControlsVisible() {
		// This is false before onCreateView, while _controlsView is still null.
		return _controlsView != null && _controlsView.getVisibility() == View.VISIBLE;
	}

	private void setControlsVisible(boolean visible) {
		if (_controlsView != null)
			_controlsView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean onOverlayTouch(View v, MotionEvent event) {
		// Recomputed on every event from the current density.
		float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_touchX = event.getX();
				_touchY = event.getY();
				_swiping = false;
				// Returning true on DOWN is what lets the view receive the MOVE and UP events of
				// the same gesture.
				return true;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves up, because screen y grows downwards.
				float dy = _touchY - event.getY();
				if (_swiping || Math.abs(dy) > slop) {
					_swiping = true;
					// Fraction of the overlay's height moved since the last applied change;
					// Math.max avoids dividing by a zero height before layout. For example, 120 px
					// up on a 1200 px overlay gives 0.1.
					float changed = dy / Math.max(1, v.getHeight());
					// The side is chosen by where the finger went down, not by where it is now.
					if (_touchX > v.getWidth() / 2f) {
						// the volume moves by whole steps: the swipe adds up until it makes one
						if (Math.abs(changed * getMaxVolume()) >= 1) {
							// Example: with a maximum of 15, a change of 0.1 gives 1.5, which is
							// at least one step, so doVolumeTouch adds round(1.5) = 2.
							doVolumeTouch(changed);
							// Moving the start point here makes the next change count only from
							// this position, so the same travel is not applied twice.
							_touchY = event.getY();
						}
					} else {
						doBrightnessTouch(changed);
						// Brightness takes any fraction, so it is updated on every move past the
						// slop.
						_touchY = event.getY();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				// A gesture that never passed the slop is a tap and toggles the controls; the
				// pending hide is cancelled because the controls are already being hidden.
				if (!_swiping) {
					if (isControlsVisible()) {
						_handler.removeCallbacks(_hideControls);
						setControlsVisible(false);
					} else {
						tickle();
					}
				}
				return true;
		}
		// Other actions, such as ACTION_CANCEL, are not handled; _swiping is reset only by the
		// next ACTION_DOWN.
		return false;
	}

	private AudioManager getAudioManager() {
		return (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
	}

	private int getMaxVolume() {
		return getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	// y_changed: the part of the overlay's height swiped upwards (negative downwards)
	protected void doVolumeTouch(float y_changed) {
		AudioManager audioManager = getAudioManager();
		int max = getMaxVolume();
		// Example: at volume 5 of 15 with y_changed 0.1 the result is 5 + round(1.5) = 7; the
		// result is clamped to 0..max, and FLAG_SHOW_UI shows the system volume bar.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + Math.round(y_changed * max);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), AudioManager.FLAG_SHOW_UI);
	}

	protected void doBrightnessTouch(float y_changed) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// A negative screenBrightness means the window follows the system setting; the swipe then
		// starts from 0.5.
		float brightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
		// Clamped to 0.01..1. For example, from 0.5 a change of -0.6 gives -0.1, which becomes
		// 0.01.
		lp.screenBrightness = Math.max(0.01f, Math.min(1f, brightness + y_changed));
		// The changed params take effect only once they are set back on the window.
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onPause() {
		// Cancels a pending hide while paused; the controls keep whatever visibility they have at
		// this point.
		_handler.removeCallbacks(_hideControls);
		super.onPause();
	}
}

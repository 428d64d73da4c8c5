/*
 * Plays a radio channel through RadioPlayingService. onCreate starts the service with the channel
 * from the launching intent and adds the playback-controls fragment. onResume binds and onPause
 * unbinds, and on each connection the activity installs listeners that show or dismiss the
 * parental-control, mobile-internet and service-loss dialogs and keep the channel pager in step
 * with switches reported by the playing manager. Swiping the pager restarts the service with the
 * chosen channel. currentChannel is shared by the service callbacks, the pager callbacks and the
 * back handler.
 */
package com.zenrorio.phoenix.stb.tv_streaming.radio;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.ApplicationActivity;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.ChannelsFragment;
import com.zenrorio.phoenix.ServicesUnavailableErrorDialog;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.tv_streaming.ChannelDetailFragment;
import com.zenrorio.phoenix.stb.tv_streaming.MobileInternetNotAllowedDialog;
import com.zenrorio.phoenix.stb.tv_streaming.ParentalControlDialog;
import com.zenrorio.phoenix.stb.tv_streaming.TVStreamingPlayingManager;
import com.zenrorio.smotritv.R;

public class RadioStreamingActivity extends ApplicationActivity {
	private static final String TAG = "TVStreamingActivity";
	public static final String ARG_CURRENT_CHANNEL = "arg_current_channel";
	int currentOrientation = -1;
	/**
	 * Channel being played, kept in sync with the playing manager on connect and on every switch;
	 * null until the intent or the service supplies one.
	 */
	private Channel currentChannel;
	boolean isResumed = false;
	Intent serviceIntent;
	RadioPlayingService radioPlayingService;
	RadioPagerAdapter pagerAdapter;
	ViewPager channelsPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity);
		// May be null when the intent carries no channel; onServiceConnected then takes the
		// channel from the service and builds the pager adapter.
		currentChannel = getIntent().getParcelableExtra(ARG_CURRENT_CHANNEL);
		startStreaming();

		getSupportFragmentManager().beginTransaction()
				.add(R.id.playback_controls_fragment_holder, new ChannelDetailFragment())
				.commit();
	}

	private void startStreaming() {
		serviceIntent = new Intent(this, RadioPlayingService.class);
		serviceIntent.putExtra(ARG_CURRENT_CHANNEL, currentChannel);
		// Each call sends the current channel to the service again, which is how switchChannel
		// changes stations.
		startService(serviceIntent);
	}


	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d(TAG, "RadioPlayingService onServiceConnected called");
			RadioPlayingService.LocalBinder b = (RadioPlayingService.LocalBinder) binder;
			radioPlayingService = b.getServiceInstance();
			radioPlayingService.setParentalRestrictionListener(new TVStreamingPlayingManager.StreamingManagerListener() {
				@Override
				public void onParentalRestrictionError() {
					// The callback may arrive off the main thread, so the fragment work is posted
					// to the main looper; the tag lookup keeps repeated errors from stacking
					// dialogs.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG) == null) {
								ParentalControlDialog.showDialog(getSupportFragmentManager(), ParentalControlDialog.TAG);
							}
						}
					});
				}

				@Override
				public void onPinCorrect() {
					DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG);
					if (fragment != null) {
						fragment.dismiss();
					}
				}

				@Override
				public void onPinInсorrect() {
					final ParentalControlDialog fragment = (ParentalControlDialog) getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG);
					if (fragment != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								fragment.showError();
							}
						});
					}
				}

				@Override
				public void anotherError() {
					DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG);
					if (fragment != null) {
						fragment.dismiss();
					}
				}

				@Override
				public void showMobileInternetError() {
					if (getSupportFragmentManager().findFragmentByTag(MobileInternetNotAllowedDialog.TAG) == null) {
						MobileInternetNotAllowedDialog.showDialog(getSupportFragmentManager(), MobileInternetNotAllowedDialog.TAG);
					}
				}

				@Override
				public void showAllServicesLostedError() {
					ServicesUnavailableErrorDialog.showDialog(getSupportFragmentManager());
				}
			});
			radioPlayingService.getPlayingManager().setOnChannelSwitchedListener(new TVStreamingPlayingManager.OnChannelSwitchedListener() {
				@Override
				public void onChannelSwitched() {
					// Reloads the channel from the manager before the controls fragment and the
					// pager read it.
					currentChannel = radioPlayingService.getPlayingManager().getCurrentChannel();
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment_holder);
					if (fragment instanceof TVStreamingPlayingManager.OnChannelSwitchedListener) {
						((TVStreamingPlayingManager.OnChannelSwitchedListener) fragment).onChannelSwitched();
					}

					if (channelsPager != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Moves the pager only when it shows another channel; the
								// onPageSelected that follows calls switchChannel with an equal
								// channel, so streaming is not restarted.
								if (!currentChannel.equals(pagerAdapter.getChannel(channelsPager.getCurrentItem()))) {
									// Target page is offset from the adapter's MIDDLE by the
									// channel's index, e.g. index 2 gives MIDDLE + 2.
									channelsPager.setCurrentItem(pagerAdapter.MIDDLE + pagerAdapter.getChannelPosition(currentChannel), true);
								}
							}
						});
					}

				}

			});

			// With no channel at creation, setPagerHolder skipped building the adapter, so it is
			// built here once the service reports the channel.
			boolean channelWasNull = currentChannel == null;
			currentChannel = radioPlayingService.getPlayingManager().getCurrentChannel();

			if(channelWasNull) {
				updatePagerAdapter();
			}

			// Re-centres the pager on the playing channel at every connection, that is, after
			// every resume.
			if (channelsPager != null) {
				channelsPager.setCurrentItem(pagerAdapter.MIDDLE + pagerAdapter.getChannelPosition(currentChannel));
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "RadioPlayingService onServiceDisconnected called");
			radioPlayingService = null;
		}
	};

	/**
	 * Does nothing while the service is not bound.
	 */
	public void pinIsEntered() {
		if (radioPlayingService != null)
			radioPlayingService.getPlayingManager().pinIsEntered();
	}

	private void bindRadioService() {
		serviceIntent = new Intent(this, RadioPlayingService.class);
		// Without BIND_AUTO_CREATE the bind does not create the service, so it attaches to the one
		// started by startStreaming.
		bindService(serviceIntent, mConnection, Context.BIND_IMPORTANT);
	}


	@Override
	protected void onResume() {
		isResumed = true;
		updateFragmentOnOrientation();
		// Binds on every resume, paired with the unbind in onPause.
		bindRadioService();

		super.onResume();

		// The screen name sent to the analytics tracker differs between independent and mirrored
		// streaming.
		boolean isIndependentStreamingAvailable = MasterController.getInstance().isIndependentStreamingAvailable();
		String independentStreaming = isIndependentStreamingAvailable ? "nezavisimiy" : "zerkal'niy";
		Tracker tracker = App.getInstance().getDefaultTracker();
		if (tracker != null) {
			tracker.setScreenName("Strimming radio " + independentStreaming);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		if (radioPlayingService != null) {
			// Clears the listener so the service stops raising dialogs in a paused activity;
			// unbinding does not call onServiceDisconnected, so radioPlayingService keeps its
			// reference.
			radioPlayingService.setParentalRestrictionListener(null);
		}
		unbindService(mConnection);
	}

	@Override
	public void onBackPressed() {
		// Stops playback before leaving and stores the playing channel in
		// ChannelsFragment.scrollAdapterTo.
		if (radioPlayingService != null)
			radioPlayingService.stopPlaying();
		TVStreamingPlayingManager playingManager = getPlayingManager();
		if (playingManager != null)
			ChannelsFragment.scrollAdapterTo = playingManager.getCurrentChannel();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateFragmentOnOrientation();
	}

	private void updateFragmentOnOrientation() {
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public TVStreamingPlayingManager getPlayingManager() {
		return radioPlayingService != null ? radioPlayingService.getPlayingManager() : null;
	}

	private void switchChannel(Channel newChannel) {
		// Restarts the service only for a different channel; a null current channel always starts.
		if (currentChannel == null || !currentChannel.equals(newChannel)) {
			currentChannel = newChannel;
			startStreaming();
		}

	}

	public void setPagerHolder(FrameLayout holder) {
		// Inflates the pager layout into the given holder; three offscreen pages are kept on each
		// side so the peeking neighbours stay rendered.
		channelsPager = (ViewPager) LayoutInflater.from(holder.getContext()).inflate(R.layout.radio_pager, holder).findViewById(R.id.pager);
		channelsPager.setOffscreenPageLimit(3);
		// Converts 100 dp to pixels, e.g. at density 2.0 this is 200 px, giving a page margin of
		// -200.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, getResources().getDisplayMetrics());
		// Negative margin lets neighbouring pages peek in
		channelsPager.setPageMargin(dp * -1);

		// With no channel yet, the adapter is built later in onServiceConnected.
		if(currentChannel != null) {
			updatePagerAdapter();
		}

		channelsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each page selection switches the stream to that page's channel.
				switchChannel(pagerAdapter.getChannel(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

	}

	/**
	 * Needs channelsPager already set; the new adapter is built around currentChannel and also
	 * serves as the page transformer.
	 */
	private void updatePagerAdapter() {
		pagerAdapter = new RadioPagerAdapter(currentChannel);
		channelsPager.setAdapter(pagerAdapter);
		channelsPager.setCurrentItem(pagerAdapter.MIDDLE + pagerAdapter.getChannelPosition(currentChannel));
		channelsPager.setPageTransformer(false, pagerAdapter);
	}


	public void mobileInternetAllowed() {
		getPlayingManager().mobileInternetAllowed();
	}
}

/*
 * Hosts the TV stream player and swaps its fragments by screen orientation. Phone-sized screens in
 * landscape show full-screen controls, and everything else shows channel details behind the
 * player. It owns a TVStreamingPlayingManager whose listener drives the parental PIN dialog and
 * the mobile-internet dialog. A sensor orientation listener, on only while resumed on phone-sized
 * screens, releases the player lock and hands orientation back to the sensor once the device has
 * really been turned.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.ChannelsFragment;
import com.zenrorio.phoenix.PlayerActivity;
import com.zenrorio.phoenix.PlayingManager;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

public class TVStreamingActivity extends PlayerActivity {
    public static final String ARG_CURRENT_CHANNEL = "arg_current_channel";

    private static final String TAG = "TVStreamingActivity";

    private TextView _backgroundText;

    private FrameLayout _playerHolder;

    OrientationEventListener orientationEventListener;
    /**
     * Orientation last applied to the fragments, as a Configuration constant; -1 until the first
     * update, so the first call always lays out fragments.
     */
    int currentOrientation = -1;

    /**
     * Set before onResume's fragment update, which returns early while this is false.
     */
    boolean isResumed = false;
    private boolean lockPlayer = false;
    /**
     * Time the player was last locked; the orientation listener ignores turns within 1000 ms of
     * it.
     */
    private long lockTime = 0;

    /**
     * Orientation last reported by the sensor, kept apart from the applied currentOrientation.
     */
    private int savedOrientation = Configuration.ORIENTATION_PORTRAIT;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Channel currentChannel = getIntent().getParcelableExtra(ARG_CURRENT_CHANNEL);
        // A channel passed in the intent becomes the manager's current channel before any
        // playback.
        if (currentChannel != null){
            ((TVStreamingPlayingManager)getPlayingManager()).setCurrentChannel(currentChannel);
        }

        _playerHolder = (FrameLayout) findViewById(R.id.playerHolder);

        _backgroundText = (TextView) findViewById(R.id.backgroundText);

        Configuration configuration = getResources().getConfiguration();
        // Only screens narrower than 600 dp get the sensor listener, matching the full-screen
        // layout rule in updateFragmentOnOrientation.
        if (configuration.smallestScreenWidthDp < 600){
            orientationEventListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {

                    boolean isPortrait = TVStreamingActivity.this.isPortrait(orientation);
                    // Acts only when the sensor crosses from portrait to landscape or back, not on
                    // every angle change. If the new side differs from the applied orientation and
                    // the player has been locked for more than 1000 ms, the lock is dropped and
                    // the sensor again picks orientation.
                    if (!isPortrait && savedOrientation == Configuration.ORIENTATION_PORTRAIT){
                        savedOrientation = Configuration.ORIENTATION_LANDSCAPE;
                        if (savedOrientation != currentOrientation) {
                            if (isLockPlayer() && System.currentTimeMillis() - lockTime > 1000){
                                TVStreamingActivity.this.setLockPlayer(false);
                                TVStreamingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }
                        return;
                    }
                    if (isPortrait && savedOrientation == Configuration.ORIENTATION_LANDSCAPE){
                        savedOrientation = Configuration.ORIENTATION_PORTRAIT;
                        if (savedOrientation != currentOrientation) {
                            if (isLockPlayer() && System.currentTimeMillis() - lockTime > 1000) {
                                TVStreamingActivity.this.setLockPlayer(false);
                                TVStreamingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }
                    }

                }
            };
            // Kept off here; onResume enables it and onPause disables it.
            orientationEventListener.disable();
        }

    }

    @Override
    protected PlayingManager onCreatePlayingManager() {
        TVStreamingPlayingManager playingManager = new TVStreamingPlayingManager();
        playingManager.setStreamingManagerListener(new TVStreamingPlayingManager.StreamingManagerListener() {
            @Override
            public void onParentalRestrictionError() {
                //Диалог для ввода родительского пина
                if (getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG) == null) {
                    ParentalControlDialog.showDialog(getSupportFragmentManager(), ParentalControlDialog.TAG);
                }
            }

            @Override
            public void onPinCorrect() {
                DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG);
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }

            @Override
            public void onPinInсorrect() {
                final ParentalControlDialog dialogFragment = (ParentalControlDialog) getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG);
                if (dialogFragment != null) {
                    // showError touches views, so it is run through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogFragment.showError();
                        }
                    });
                }
            }

            @Override
            public void anotherError() {
                DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(ParentalControlDialog.TAG);
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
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
                
            }
        });

        playingManager.setOnChannelSwitchedListener(new TVStreamingPlayingManager.OnChannelSwitchedListener() {
            @Override
            public void onChannelSwitched() {
                // The switch is forwarded to whatever sits in the controls holder, but only if it
                // implements the same listener.
                Fragment controlsFragment = getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment_holder);
                if (controlsFragment instanceof TVStreamingPlayingManager.OnChannelSwitchedListener){
                    ((TVStreamingPlayingManager.OnChannelSwitchedListener) controlsFragment).onChannelSwitched();
                }
            }
        });
        return playingManager;
    }

    /**
     * Called by ParentalControlDialog once a PIN is stored in MasterController, so the manager can
     * retry.
     */
    void pinIsEntered() {
        ((TVStreamingPlayingManager) getPlayingManager()).pinIsEntered();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // Fragments are laid out before super.onResume, after isResumed is set so the update is
        // not skipped.
        updateFragmentOnOrientation();

        super.onResume();

        boolean independentEnabled = MasterController.getInstance().isIndependentStreamingAvailable();
        // The analytics screen name depends on whether independent streaming is available.
        String mode = independentEnabled ? "nezavisimiy" : "zerkal'niy";
        Tracker defaultTracker = App.getInstance().getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.setScreenName("Strimming TV " + mode);
            defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (orientationEventListener != null)
        orientationEventListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Stops sensor callbacks while the activity is not in front.
        if (orientationEventListener != null)
        orientationEventListener.disable();
    }

    @Override
    public void onBackPressed() {
        // The current channel is left in ChannelsFragment.scrollAdapterTo before leaving.
        ChannelsFragment.scrollAdapterTo = ((TVStreamingPlayingManager) getPlayingManager()).getCurrentChannel();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateFragmentOnOrientation();
    }

    private void updateFragmentOnOrientation(){
        // Orientation changes while paused are skipped; onResume applies the latest one.
        if (!isResumed) return;
        Configuration configuration = getResources().getConfiguration();
        int newOrientation = getResources().getConfiguration().orientation;
        // The new orientation is recorded even while the player is locked, so the same orientation
        // does not rebuild fragments when the lock is released.
        if (currentOrientation != newOrientation) {
            currentOrientation = newOrientation;
            if (!lockPlayer) {
                // The back stack is cleared first so the chosen layout starts from a clean state.
                // A 600 dp or wider screen in landscape still gets the details layout.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && configuration.smallestScreenWidthDp < 600) {
                    showFullScreen(false);
                } else {
                    showDetailes(false);
                }
            }
        }
    }

    /**
     * Full-screen layout: the behind-player fragment is removed and new controls go into the
     * controls holder. With addToStack, back returns to the previous layout.
     */
    void showFullScreen(boolean addToStack){
        Fragment behindPlayerFragment = getSupportFragmentManager().findFragmentById(R.id.behind_player_fragment_holder);


        TVStreamingFragment tvStreamingFragment = new TVStreamingFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (behindPlayerFragment != null) {
            transaction.remove(behindPlayerFragment);
        }
        transaction.replace(R.id.playback_controls_fragment_holder, tvStreamingFragment);

        if (addToStack) {
            transaction.addToBackStack("");
        }
        transaction.commit();
    }

    /**
     * Details layout: the back stack is cleared, any controls fragment is removed, and a new
     * ChannelDetailFragment goes behind the player.
     */
    void showDetailes(boolean addToStack){
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment controlsFragment = getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment_holder);
        ChannelDetailFragment behindPlayerFragment = new ChannelDetailFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if ( controlsFragment!= null){
            transaction.remove(controlsFragment);
        }
        transaction.replace(R.id.behind_player_fragment_holder,behindPlayerFragment);

        if (addToStack) {
            transaction.addToBackStack("");
        }
        transaction.commit();
    }

    @Override
    protected void restartPlaying() {
        // Restart is skipped while the manager is checking a PIN.
        if (!((TVStreamingPlayingManager)getPlayingManager()).isPinChecking()) {
            super.restartPlaying();
        }
    }

    /**
     * Locking records the time for the listener's 1000 ms delay; unlocking leaves lockTime as it
     * is.
     */
    public void setLockPlayer(boolean val){
        if (val){
            lockTime = System.currentTimeMillis();
        }
        lockPlayer = val;
    }

    public boolean isLockPlayer(){
        return lockPlayer;
    }

    public void mobileInternetAllowed(){
        ((TVStreamingPlayingManager)getPlayingManager()).mobileInternetAllowed();
    }

    private boolean isPortrait(int degrees){
       // Angles within 45 degrees of upright count as portrait; for example 30 or 330 is portrait
       // and 90 is not. The -1 that OrientationEventListener reports when the device lies flat
       // also counts as portrait.
       return degrees < 45 || degrees > 315;
    }
}

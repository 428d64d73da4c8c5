/*
 * Hosts the main screen once a receiver is known: a navigation drawer whose items swap fragments
 * in one container, plus the logic that decides how and when to launch the TV or radio player.
 * Opening a channel may first retune the receiver and then, after a one-second delay posted
 * through a main-thread handler, launch the player for whatever the receiver is tuned to. The flag
 * playerAlreadyStarted is shared by these paths, so at most one player launch happens between two
 * resumes. Channel ids can also arrive in the launch intent and are opened after onCreate, or
 * after the streaming-mode dialog for server receivers.
 */
package com.zenrorio.phoenix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zenrorio.phoenix.providers.ISettingsProvider;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.mediastreaming.MediaCatalogueFragment;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.stb.receiver.StbChannel;
import com.zenrorio.phoenix.stb.tv_streaming.TVStreamingActivity;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioStreamingActivity;
import com.zenrorio.phoenix.timers.TimersFragment;
import com.zenrorio.phoenix.views.SettingsViewFragment;
import com.zenrorio.smotritv.R;

import io.reactivex.annotations.NonNull;

import java.lang.ref.WeakReference;

public class MainActivity extends ApplicationActivity implements DrawerActivity {

    /**
     * Message code posted to MyHandler; it triggers startStreaming(null) so the player follows the
     * receiver's current channel.
     */
    private static final int START_STREAMING = 2;
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String MAIN_SCREEN_ITEM_TAG = "MainActivity.MAIN_SCREEN_ITEM_TAG";
    private static final String RECORDS_ITEM_TAG = "MainActivity.RECORDS_ITEM_TAG";
    private static final String TIMERS_ITEM_TAG = "MainActivity.TIMERS_ITEM_TAG";
    private static final String SETTINGS_ITEM_TAG = "MainActivity.SETTINGS_ITEM_TAG";
    private static final String REMOTE_ITEM_TAG = "MainActivity.REMOTE_ITEM_TAG";
    private static final String CHANNELS_ITEM_TAG = "MainActivity.CHANNELS_ITEM_TAG";
    /**
     * Threshold below which the user is told to rescan; with 7 streamable channels the toast is
     * shown, with 10 or more it is not.
     */
    protected static final int _minChannelCount = 10;
    DrawerAdapter mDrawerAdapter;
    Handler mHandler;
    private ActionBarDrawerToggle _drawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mDrawerView;
    private IChannelsProvider channelsProvider;
    private ISettingsProvider settingsProvider;
    boolean playerAlreadyStarted = false;
    /**
     * Drawer index of the shown item; -1 until the first selection, so no state is saved for a
     * fragment that was never chosen from the drawer.
     */
    private int currentMenuItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without receiver info the layout is never set and none of the fields below are
        // initialised; the rest of this activity assumes the else branch ran.
        if (MasterController.getInstance().getServiceInfo() == null) {
            disconnectAndStartSearch();
        } else {
            setContentView(R.layout.activity_main_drawer);
            settingsProvider = new SettingsProvider();
            channelsProvider = App.getInstance().getChannelsProvider();

            mDrawerLayout = findViewById(R.id.drawer_layout);
            mDrawerView = findViewById(R.id.drawer_view);

            RecyclerView mDrawerRecyclerView = findViewById(R.id.drawer_list);
            mDrawerRecyclerView.setHasFixedSize(true);

            mDrawerAdapter = new DrawerAdapter(this);
            mDrawerRecyclerView.setAdapter(mDrawerAdapter);

            updateDrawerHeader();

            fillDrawer();

            // Must follow fillDrawer, because the lookup by tag scans the adapter's items and
            // finds nothing in an empty drawer.
            selectItem(MAIN_SCREEN_ITEM_TAG);

            if (MasterController.getInstance().getChannelsRepository().getStreamableCount() < _minChannelCount) {
                Toast toast = Toast.makeText(this, R.string.do_rescan_channels, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }

            // Bound to the main looper so delayed START_STREAMING messages run startStreaming on
            // the UI thread.
            mHandler = new MyHandler(this, Looper.getMainLooper());
            // Replaces the process-wide handler for uncaught exceptions on every thread; it only
            // logs and prints the stack trace.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                Log.e("MainActivity", "Exception in app \n" + e.toString());
                e.printStackTrace();
            });
        }
    }

    private void updateDrawerHeader() {
        mDrawerAdapter.setHeaderData(getReceiverDeviceDescription(), getDeviceName());

    }

    @NonNull
    private String getReceiverDeviceDescription() {
        String stbDescription;
        String deviceModel = "";
        Receiver serviceInfo = MasterController.getInstance().getServiceInfo();
        if(MasterController.getInstance().isConnected() && serviceInfo != null) {
            deviceModel = serviceInfo.getModel().toUpperCase();
        }
        if(TextUtils.isEmpty(deviceModel)) {
            stbDescription = "";
        }
        else {
            String stbType = getString(MasterController.getInstance().isServerReceiver() ? R.string.navigation_header_msg_stb_srv : R.string.navigation_header_msg_stb);
            stbDescription = getString(R.string.navigation_header_stb_format, stbType, deviceModel);
        }
        return stbDescription;
    }

    @NonNull
    private String getDeviceName() {
        String deviceName;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if(btAdapter != null && !TextUtils.isEmpty(btAdapter.getName())) {
            deviceName = btAdapter.getName();
        }
        else
            deviceName = "";
        return deviceName;
    }

    @Override
    protected void onStbConnectionStateChanged(ReceiverState receiverState) {
    }

    /**
     * Chooses between streaming at once and retuning the receiver first. Retuning only applies
     * when connected, without independent streaming, and when the channel supports mirror mode.
     * The saved "SWITCH_CHANNELS_ON_STB" setting then either retunes silently or asks through a
     * dialog, whose answer comes back in onSwitchChannelOnStbSelected.
     */
    public void openChannel(Channel channel) {
        boolean independentStreamingAvailable = MasterController.getInstance().isIndependentStreamingAvailable();
        boolean isStbConnected = MasterController.getInstance().isConnected();
        if(isStbConnected && !independentStreamingAvailable) {
            if(channel.isStreamingModeEnable(StreamingMode.MODE_MIRROR)) {
                boolean needSwitchStbChannel = settingsProvider.getSettingsPresenter().getBoolean("SWITCH_CHANNELS_ON_STB", false);
                if (needSwitchStbChannel) {
                    StbChannel stbChannel = channelsProvider.getStbChannel(channel);
                    MasterController.getInstance().doSwitchChannel(stbChannel);
                    // The player starts a second later with a null channel, so startStreaming
                    // resolves the channel the receiver reports as current rather than using the
                    // one passed in.
                    mHandler.sendEmptyMessageDelayed(START_STREAMING, 1000);
                } else {
                    SwitchChannelsOnStbDialog.showDialog(getSupportFragmentManager(), channel);
                }
            } else {
                startStreaming(channel);
            }
        } else {
            startStreaming(channel);
        }
    }

    /**
     * Handles the dialog's answer: RESULT_OK retunes once, 2 retunes and stores the choice so
     * later openChannel calls skip the dialog, and any other code leaves the receiver alone. The
     * delayed player launch is posted in every case.
     */
    public  void onSwitchChannelOnStbSelected(int result, Channel channel) {
        StbChannel stbChannel = null;
        if(channel != null)
            stbChannel = channelsProvider.getStbChannel(channel);
        if (result == Activity.RESULT_OK) {
            if(stbChannel != null)
                MasterController.getInstance().doSwitchChannel(stbChannel);
        } else if(result == 2) {
            // "always switch" answer: remember the choice
            settingsProvider.getSettingsPresenter().saveBoolean("SWITCH_CHANNELS_ON_STB", true);
            MasterController.getInstance().doSwitchChannel(stbChannel);
        }
        mHandler.sendEmptyMessageDelayed(START_STREAMING, 1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(MasterController.getInstance().isServerReceiver()) {
            if (!App.getInstance().isStreamingModeSelected()) {
                MasterController.getInstance().setForceMirrorStreamingMode(false);
                showChangeStreamingModeDialog();
                App.getInstance().streamingModeSelected();
            } else {
                tryStartStreamingFromIntent();
            }
        } else {
            tryStartStreamingFromIntent();
        }
    }

    private void tryStartStreamingFromIntent() {
        // The id comes from the launch intent; an id the channels provider cannot resolve is
        // silently ignored.
        if (getIntent().hasExtra("StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING")) {
            String channelId = getIntent().getStringExtra("StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING");
            Channel channel =  channelsProvider.getChannel(channelId);
            if(channel != null)
                openChannel(channel);
        }
    }

    /**
     * Synchronized and guarded by playerAlreadyStarted so that only the first of several calls
     * (direct or delayed) starts the player. The flag is cleared again only in onResume.
     */
    private synchronized void startStreaming(Channel channel) {
        if (!playerAlreadyStarted) {
            // Without a channel, play whatever the receiver is currently tuned to
            if(channel == null && !MasterController.getInstance().isIndependentStreamingAvailable()) {
                String serviceId = MasterController.getInstance().getCurrentChannelServiceId();
                IChannelsProvider provider = App.getInstance().getChannelsProvider();
                channel = provider.getChannel(serviceId);
            }
            playerAlreadyStarted = true;
            Class<?> playerClass = TVStreamingActivity.class;
            // Radio channels open the radio player; a null or non-radio channel opens the TV
            // player.
            if (channel != null && channel.isRadio()) {
                playerClass = RadioStreamingActivity.class;
            }

            Intent intent = new Intent(this, playerClass);
            if (channel != null) {
                intent.putExtra("arg_current_channel", channel);
            }
            startActivity(intent);
        }
    }

    private void showChangeStreamingModeDialog() {
        SelectStreamingModeDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Re-runs the intent check that onPostCreate deferred while the streaming-mode dialog was
     * open.
     */
    void streamingModeSelected() {
        tryStartStreamingFromIntent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle exists only after a fragment has called setDrawerToggle, hence the null
        // check.
        if(_drawerToggle != null)
            _drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The order of these calls fixes each item's drawer position, with home first; selectItem(int)
     * and the saved state in the adapter rely on those positions.
     */
    private void fillDrawer() {
        addDrawerItem(new DrawerAdapter.DrawerItem(getResources().getString(R.string.navigation_home), ContextCompat.getDrawable(getApplicationContext(), R.drawable.drawer_home), ContextCompat.getDrawable(getApplicationContext(), R.drawable.drawer_home_sel), MAIN_SCREEN_ITEM_TAG,ChannelsFragment.class ));
        addDrawerItem(new DrawerAdapter.DrawerItem(getResources().getString(R.string.navigation_records), ContextCompat.getDrawable(getApplicationContext(), R.drawable.drawer_records), ContextCompat.getDrawable(getApplicationContext(), R.drawable.drawer_records_sel), RECORDS_ITEM_TAG, MediaCatalogueFragment.class));
        addDrawerItem(new DrawerAdapter.DrawerItem(getResources().getString(R.string.navigation_timers), ContextCompat.getDrawable(getApplicationContext(), R.drawable.drawer_timer), ContextCompat.getDrawable(getApplicationContext(), R.drawable.drawer_timer_sel), TIMERS_ITEM_TAG, TimersFragment.class));
        addDrawerItem(new DrawerAdapter.DrawerItem(getResources().getString(R.string.navigation_remote), ContextCompat.getDrawable(getApplicationContext(), R.drawable.remote), ContextCompat.getDrawable(getApplicationContext(), R.drawable.remote_sel), REMOTE_ITEM_TAG, RemoteFragment.class));
        addDrawerItem(new DrawerAdapter.DrawerItem(getResources().getString(R.string.navigation_settings), ContextCompat.getDrawable(getApplicationContext(), R.drawable.settings), ContextCompat.getDrawable(getApplicationContext(), R.drawable.settings_sel), SETTINGS_ITEM_TAG, SettingsViewFragment.class));
    }

    private void addDrawerItem(DrawerAdapter.DrawerItem drawerItem) {
        // The adapter's count before adding is captured as this item's position, so the click
        // listener selects the item by index rather than by tag.
        final int position = mDrawerAdapter.getItemCount();
        // Items that already carry a listener keep it and do not switch fragments on click.
        if(drawerItem.listener == null) {
            drawerItem.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("FIX","listener before selectItem");
                    selectItem(position);
                }
            };
        }
        mDrawerAdapter.addItem(drawerItem);
    }

    private void selectItem(String tag) {
        // Linear scan by tag; an unknown tag selects nothing and leaves the current fragment in
        // place.
        for(int position = 0; position < mDrawerAdapter.getItemCount(); position++) {
            DrawerAdapter.DrawerItem item = mDrawerAdapter.getItem(position);
            if(item != null && item.tag != null && item.tag.equals(tag)) {
                selectItem(position);
                break;
            }
        }
    }

    /**
     * Swaps the container to the item at this position. The outgoing fragment's arguments are
     * stored in the adapter under the old index before currentMenuItem changes, so a later
     * createItemFragment can restore them. An existing fragment with the same tag is reused; if
     * none exists and the adapter creates none, the old fragment is removed and the container is
     * left empty.
     */
    private void selectItem(int position) {
        String tag = mDrawerAdapter.getItem(position).tag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if(currentMenuItem != -1 && oldFragment != null) {
            oldFragment.onSaveInstanceState(new Bundle());
            mDrawerAdapter.setSavedState(currentMenuItem, oldFragment.getArguments());
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if(fragment == null)
            fragment = mDrawerAdapter.createItemFragment(position, this);
        mDrawerAdapter.setSelectedItem(position);
        currentMenuItem = position;
        mDrawerLayout.closeDrawer(mDrawerView);
        if(fragment == null) {
            if(oldFragment != null)
                fragmentManager.beginTransaction().remove(oldFragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
        }
    }

    private void startFragment(Class fragmentClass, String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if(fragment == null)
            fragment = Fragment.instantiate(this, fragmentClass.getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        // Each call registers the given toggle as a drawer listener, and only the latest one is
        // kept for configuration changes.
        if(mDrawerLayout != null)
            mDrawerLayout.addDrawerListener(drawerToggle);
        _drawerToggle = drawerToggle;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here allows one new player launch after returning from the player.
        playerAlreadyStarted = false;
    }


    /**
     * Holds the activity through a weak reference, so a delayed message still pending after the
     * activity is collected is dropped instead of keeping it alive.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MainActivity> mOwner;

        public MyHandler(MainActivity owner, Looper looper) {
            super(looper);
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mOwner.get();
            if (activity != null) {
                switch (msg.what) {
                    case START_STREAMING:
                        activity.startStreaming(null);
                        break;
                }
            }
        }
    }
}

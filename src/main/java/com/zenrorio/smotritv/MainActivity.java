/*
 * Runs the main screen of a receiver remote-control app: a navigation drawer switches among four
 * fragments (remote, channel list, media records, scheduled events). All four are added once to
 * the same container and then shown or hidden. While the activity is started, a broadcast receiver
 * handles channel changes, receiver status and channel-list updates; a channel change restarts an
 * EPG loader whose first row becomes a custom "now playing" toast. While resumed, a background
 * thread wakes at the next EPG event time and notifies the EPG URI so observers reload. The drawer
 * menu is rebuilt from MasterController capability flags whenever the drawer opens or the receiver
 * status changes, and the remote view locks the screen to portrait.
 */
package com.zenrorio.smotritv;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.smotritv.channel_catalogue.FragmentChannelsCategory;
import com.zenrorio.smotritv.channel_catalogue.FragmentChannelsSelect;
import com.zenrorio.smotritv.channel_catalogue.OnChannelChangedListener;
import com.zenrorio.smotritv.mdns.ServiceInfo;
import com.zenrorio.smotritv.mediastreaming.MediaCatalogueFragment;
import com.zenrorio.smotritv.provider.ContentContract;
import com.zenrorio.smotritv.provider.ReceiverContentProviderHelper;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ReceiverState;
import com.zenrorio.smotritv.receiver.RecentChannels;
import com.zenrorio.smotritv.tv_streaming.TVStreamingActivity;

/**
 * Acts as the loader callback for a single cursor loader, CURRENT_CHANNEL_EPG, which fetches the
 * current program of the current channel.
 */
public class MainActivity extends ApplicationActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Created lazily on the first enableShakeSwitch(true) call and then reused; onPause only
     * pauses it.
     */
    private ShakeHandler _shakeHandler = null;
    private final String TAG = "MainActivity";
    /**
     * Saved-state key that records whether the remote fragment was visible, so onCreate can reopen
     * the remote instead of the channel list after recreation.
     */
    public static final String ARG_LAST_REMOTE_UI = "arg_last_remote_ui";

    public static final String ARG_FIRST_RUN = "arg_first_run";
    private static final int SETTINGS_DONE = 2;
    /**
     * Loader id, and the only id that onCreateLoader and onLoadFinished act on.
     */
    private static final int CURRENT_CHANNEL_EPG = 1;

    private ListView _navMenu;
    /**
     * fillMenu replaces this with a fresh adapter each time, so code must always read the field
     * rather than keep an old reference.
     */
    private MainMenuAdapter _adapter;

    private DrawerLayout _drawer;
    private SystemSettingsChangeObserver _sysObserver;
    private BroadcastReceiver _br;

    private FragmentChannelsSelect _channels;
    private RemoteFragment _remoteController;
    private MediaCatalogueFragment _mediaRecordsCatalogue;
    /**
     * All four fragments share one container; each switchTo/show method hides three of them and
     * shows one.
     */
    private ScheduledEventsFragment _scheduledEvents;

    private ActionBarDrawerToggle _drawerToggle;
    /**
     * A new thread is started on every onResume and interrupted on onPause.
     */
    private Thread _cursorUpdateThread;

    /**
     * Kept so that a new channel toast cancels the one still on screen instead of queueing behind
     * it.
     */
    protected Toast _currentChannelToast = null;
    /**
     * Last event shown in a toast; an equal event is not shown again. It is cleared on each
     * channel change so the new channel always gets a toast.
     */
    protected EpgEvent _lastChannelEvent = null;
    /**
     * Together with the next field, this records the state/receiver pair that last rebuilt the
     * menu, so repeated identical status broadcasts are ignored.
     */
    private ReceiverState _lastMenuUpdateState = null;
    private String _lastMenuUpdateReceiver = null;

    /**
     * Callers in this class call GetName() on the result without a null check.
     */
    public Channel getCurrentChannel() {
        return MasterController.getInstance().getChannelsRepository().getCurrentChannel();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the EPG loader is handled; results for any other id are ignored.
        switch (loader.getId()) {
            case CURRENT_CHANNEL_EPG:
                // The default event lets the toast still appear, with the channel name, when the
                // query returns no rows.
                EpgEvent current = new EpgEvent();
                // Rewinds to before the first row so that moveToNext reads the first row even if
                // the cursor was already read; only that first row is used.
                data.moveToPosition(-1);
                if (data.moveToNext()) {
                    Log.d(TAG, "EPG current channel event");
                    current = EpgEvent.getEventFromCursor(data);
                }
                data.close();
                showCurrentChannelToast(current);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null when the current channel has no name or when building the CursorLoader
        // throws, so in those cases no loader is returned.
        CursorLoader loader = null;
        switch (id) {
            case CURRENT_CHANNEL_EPG:
                Channel ch = getCurrentChannel();
                // A channel with an empty name gets no EPG query.
                if (!ch.GetName().isEmpty()) {
                    // The selection string is built from the channel, and the query runs against
                    // EPG_TIME_URI with no projection, arguments or sort order.
                    String querySelector = ReceiverContentProviderHelper.queryPrograms(ch, true);
                    try {
                        loader = new CursorLoader(MainActivity.this,
                                ContentContract.EPG_TIME_URI, null, querySelector, null, null);
                    } catch (Exception e) {
                    }
                }
                break;
        }
        return loader;
    }

    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        View view = getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the drawer header showing the receiver's IP, model and serial. When there is no
     * service info, it starts a disconnect-and-search and returns null.
     */
    View inflateMenuHeader(ViewGroup parent) {
        View convertView = getLayoutInflater().inflate(R.layout.menu_header_layout, parent, false);
        final ServiceInfo si = MasterController.getInstance().getServiceInfo();
        TextView ip = (TextView) convertView.findViewById(R.id.ip);
        TextView model = (TextView) convertView.findViewById(R.id.model);
        TextView serialno = (TextView) convertView.findViewById(R.id.serialno);
        if (si == null) { //service lost: bring to main and restart search
            SearchServicesActivity.disconnectAndStartSearch(this);
            convertView = null;
        } else {
            ip.setText(getResources().getString(R.string.ip_prefix) + " " + si.getIpAddress());
            model.setText(si.getModel().toUpperCase());
            // If the name is empty the serial line is left blank, rather than showing the prefix
            // on its own.
            serialno.setText(si.getName().isEmpty() ? "" :
                    getResources().getString(R.string.serial_prefix) + " "
                    + si.getName());
            RelativeLayout logoutBtn = (RelativeLayout) convertView.findViewById(R.id.logout_header);
            // Only the logout image responds to taps, and it asks for confirmation through
            // disconnectOption before disconnecting.
            logoutBtn.setOnClickListener(null);
            ImageView logoutImg = (ImageView) convertView.findViewById(R.id.logout_image);
            logoutImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disconnectOption();
                }
            });
        }
        return convertView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        _drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        /*set fragments*/
        _channels = (FragmentChannelsSelect) FragmentChannelsSelect.newInstance(false, getCurrentChannel());

        // Picking a channel hides the search keyboard, shows a toast and asks the controller to
        // switch. The list and the EPG toast are updated later, by the channel-changed broadcast
        // handled in onStart.
        _channels.setOnChannelChangedListener(new OnChannelChangedListener() {
            @Override
            public void channelChanged(Channel ch) {
                hideKeyboard();
                Toast.makeText(MainActivity.this,
                        String.format(getString(R.string.channel_switch_to), ch.GetName()),
                        Toast.LENGTH_LONG).show();
                MasterController.getInstance().doSwitchChannel(ch);
            }
        });
        _remoteController = new RemoteFragment();
        _mediaRecordsCatalogue = new MediaCatalogueFragment();
        _scheduledEvents = new ScheduledEventsFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // All four fragments are added in one transaction, only here. Later switches use
        // hide/show, so each fragment keeps its state between switches.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, _remoteController);
        fragmentTransaction.add(R.id.fragment_container, _channels);
        fragmentTransaction.add(R.id.fragment_container, _mediaRecordsCatalogue);
        fragmentTransaction.add(R.id.fragment_container, _scheduledEvents);
        fragmentTransaction.commit();
        _navMenu = (ListView) findViewById(R.id.main_menu);
        // The header goes in before fillMenu sets the adapter. It takes list position 0, which
        // shifts every menu item by one (see onItemClick).
        View menuHeader = inflateMenuHeader(_navMenu);
        _navMenu.addHeaderView(menuHeader);

        fillMenu();

        // Reapplies the portrait lock on any change under Settings.System, but only while the
        // remote is visible.
        _sysObserver = new SystemSettingsChangeObserver(this, new Handler()) {
            @Override
            public void callback() {
                if (isRemoteUI())
                    setOrientation();
            }
        };
        // Registered on the application context, including descendant URIs; onDestroy unregisters
        // it.
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, _sysObserver);

        _navMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because of the header, the list's adapter is a HeaderViewListAdapter; unwrapping
                // it reaches the MainMenuAdapter set by fillMenu.
                MainMenuAdapter _adapter = (MainMenuAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
                // Subtracting 1 turns the list position into a menu index: tapping Channels at
                // list position 1 records index 0.
                _adapter.setClickedItem(position - 1);
                // Only the click is recorded here. The action runs in onDrawerClosed, after the
                // drawer has finished closing.
                _drawer.closeDrawer(_navMenu);
            }
        });

        _drawerToggle = new ActionBarDrawerToggle(this, _drawer, R.string.open_main_menu, R.string.close_main_menu) {
            public void onDrawerClosed(View view) {
                // Restores the channel fragment's option menu group, which onDrawerOpened hid.
                if (isChannels())
                    _channels.showOptionMenuGroup(true);
                // Dispatches on the text id of the clicked entry. The settings id leads to the
                // disconnect confirmation, not to a settings screen.
                switch (_adapter.getClickedTextId()) {
                    case R.string.channels:
                        switchToChannels(_channels.getViewMode());
                        break;
                    case R.string.onairtv_menu_item:
                        showOnAirTv();
                        break;
                    case R.string.remote:
                        switchToRemote();
                        break;
                    case R.string.media_records:
                        switchToMediaRecords();
                        break;
                    case R.string.settings:
                        disconnectOption();
                        break;
                    case R.string.scheduled:
                        showScheduled();
                        break;
                }
                // Clears the recorded click, so closing the drawer later without a tap (for
                // example by swiping) does not repeat the last action.
                _adapter.setClickedItem(-1);
            }

            public void onDrawerOpened(View drawerView) {
                // Clears any stale click, then rebuilds the menu so its entries match the
                // receiver's current capabilities.
                _adapter.setClickedItem(-1);
                if (isChannels())
                    _channels.showOptionMenuGroup(false);
                fillMenu();
            }
        };

        _drawer.setDrawerListener(_drawerToggle);

        // Restores the remote if it was visible when state was saved; otherwise opens the channel
        // list in its default view mode.
        if (savedInstanceState != null && savedInstanceState.getBoolean(MainActivity.ARG_LAST_REMOTE_UI, false))
            switchToRemote();
        else
            switchToChannels(FragmentChannelsSelect.getDefaultViewMode());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0.0f);
    }

    /**
     * Android calls this overload only for activities in persistable mode; the one-argument
     * overload further down covers the usual path.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        _drawerToggle.syncState();
    }

    private void setOrientation()
    {
        // Portrait in either direction, chosen by the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        // Removes the observer registered in onCreate, so it stops firing after the activity is
        // destroyed.
        getApplicationContext().getContentResolver().unregisterContentObserver(_sysObserver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the portrait lock, restarts the EPG wake-up thread, and resyncs the channel
        // list. The broadcast receiver is off while stopped, so channel changes made during that
        // time would otherwise be missed.
        if (isRemoteUI())
            setOrientation();
        startCursorUpdateThread();
        _channels.currentChannelChanged(getCurrentChannel());
    }

    /**
     * Shows a custom toast with the channel name, icon, program name and progress through the
     * program. It returns early when the event equals the last one shown.
     */
    protected void showCurrentChannelToast(EpgEvent event) {
        if (_lastChannelEvent != null && _lastChannelEvent.equals(event))
            return;
        _lastChannelEvent = event;
        Channel ch = MasterController.getInstance().getChannelsRepository().getCurrentChannel();

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, because the toast owns the view.
        View v = inflater.inflate(R.layout.toast_current_channel, null, false);
        ((TextView) v.findViewById(R.id.tcc_text)).setText(ch.GetName());
        ((TextView) v.findViewById(R.id.tcc_detail)).setText(event._programName);
        ChannelIconProvider.getInstance().setImageIcon((ImageView) v.findViewById(R.id.tcc_image), ch);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.tcc_epg_timeline);
        // The bar is hidden when there is no program name. Its max is the duration and its
        // progress the elapsed time, both in seconds: a 3600 s program 900 s in shows a
        // quarter-filled bar.
        progressBar.setVisibility(event._programName.isEmpty()? View.INVISIBLE : View.VISIBLE);
        progressBar.setMax(event.getDurationTimeSec());
        progressBar.setProgress(event.getPassedTimeSec());

        // Cancels the previous toast so only the latest channel is on screen.
        if (_currentChannelToast != null)
            _currentChannelToast.cancel();
        Toast toast = new Toast(this);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
        _currentChannelToast = toast;
    }

    /**
     * Skips the update when both the state (compared by reference) and the receiver address match
     * the last ones. A null address never matches, so such statuses always rebuild the menu.
     */
    private void updateReceiverStatus(ReceiverState receiverState, String receiver) {
        if (_lastMenuUpdateState == receiverState &&
                _lastMenuUpdateReceiver != null &&
                _lastMenuUpdateReceiver.equals(receiver))
            return;
        _lastMenuUpdateState = receiverState;
        _lastMenuUpdateReceiver = receiver;
        fillMenu();
        // Notifies the remote fragment only after the menu has been rebuilt for the new state.
        _remoteController.newReceiverState(receiverState);
    }

    /**
     * Channels and Remote are always listed. Watch appears with streaming or mirror streaming,
     * Records with media support, and Scheduled with either scheduled viewings or scheduled
     * records.
     */
    private void fillMenu()
    {
        int selectedId = -1;
        int clickedItem = -1;
        if (_adapter != null) {
            _adapter.clear();
            // The selected id and clicked index are read from the old adapter and copied to the
            // new one, so a rebuild does not lose the highlight or a pending click.
            selectedId = _adapter.getSelectedId();
            clickedItem = _adapter.getClickedItem();
        }
        _adapter = new MainMenuAdapter(this, R.id.menu_item_name);
        _adapter.addMenu(R.string.channels, R.drawable.ic_channels);

        if (MasterController.getInstance().isStreamingAvailable() || MasterController.getInstance().isMirrorStreamingAvailible())
            _adapter.addMenu(R.string.onairtv_menu_item, R.drawable.ic_watch);

        _adapter.addMenu(R.string.remote, R.drawable.ic_remote);
        if (MasterController.getInstance().isMediaAvailable())
            _adapter.addMenu(R.string.media_records, R.drawable.ic_records);
        if (MasterController.getInstance().isScheduledViewingsAvalible() ||
                MasterController.getInstance().isScheduledRecordsAvalible())
            _adapter.addMenu(R.string.scheduled, R.drawable.ic_timers);
        _adapter.setSelectedId(selectedId);
        _adapter.setClickedItem(clickedItem);

        if (_navMenu != null && _adapter != null)
            _navMenu.setAdapter(_adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops shake switching and the EPG thread, then saves the recent-channel list.
        enableShakeSwitch(false);
        stopCursorUpdateThread();
        RecentChannels.getInstance().saveRecent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new receiver is registered on each onStart and removed in onStop, so broadcasts are
        // handled only between those two calls.
        _br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getAction().equals("com.zenrorio.smotritv.receiver.CHANNEL_CHANGED")) {
                    // Clearing the last event forces a toast for the new channel, even if its
                    // event compares equal to the previous one.
                    _lastChannelEvent = null;
                    // An existing loader is restarted so it queries again for the new channel
                    // (onCreateLoader reads the current channel). The first time, initLoader
                    // creates it.
                    if (getLoaderManager().getLoader(CURRENT_CHANNEL_EPG) != null)
                        getLoaderManager().restartLoader(CURRENT_CHANNEL_EPG, null, MainActivity.this);
                    else
                        getLoaderManager().initLoader(CURRENT_CHANNEL_EPG, null, MainActivity.this);

                    Channel newChannel = MasterController.getInstance().getChannelsRepository().getCurrentChannel();
                    RecentChannels.getInstance().updateRecentChannels(newChannel, false);
                    _channels.currentChannelChanged(newChannel);
                } else if (i.getAction().equals("com.zenrorio.smotritv.receiver.NEW_STATUS")) {
                    ReceiverState receiverState = (ReceiverState) i.getSerializableExtra("arg_status_state");
                    String address = null;
                    // The address is looked up only when the controller is configured; otherwise
                    // null is passed.
                    if (MasterController.getInstance().isConfigured())
                        address = MasterController.getInstance().getServiceInfo().getIpAddress();
                    updateReceiverStatus(receiverState, address);
                } else if (i.getAction().equals("com.zenrorio.smotritv.receiver.CHANNEL_LIST_CHANGED")) {
                    boolean bUpdated = i.getBooleanExtra("arg_channel_list_updated", false);
                    // The toast appears only when the extra reports an update, but the recent list
                    // is reinitialised in every case.
                    if (bUpdated) {
                        Toast.makeText(MainActivity.this,
                                R.string.channel_list_updated, Toast.LENGTH_SHORT).show();
                    }
                    RecentChannels.getInstance().initRecent();
                }
            }
        };
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("com.zenrorio.smotritv.receiver.CHANNEL_CHANGED");
        intFilter.addAction("com.zenrorio.smotritv.receiver.NEW_STATUS");
        intFilter.addAction("com.zenrorio.smotritv.receiver.CHANNEL_LIST_CHANGED");
        registerReceiver(_br, intFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guarded because onStop may run without a receiver registered; the field is then cleared
        // for the next onStart.
        if (_br != null)
            unregisterReceiver(_br);
        _br = null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves channel search mode, and only after that
        // falls through to the default behaviour.
        if (_drawer.isDrawerOpen(_navMenu)) {
            _drawer.closeDrawers();
            return;
        }
        if (_channels.isSearchMode()) {
            _channels.showAllChannels();
        } else {
            super.onBackPressed();
        }
    }

    public void switchToRemote() {
        // The remote locks orientation before its fragment is shown; the other views switch back
        // to the user's orientation after committing.
        setOrientation();
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(_channels);
        fragmentTransaction.hide(_scheduledEvents);
        fragmentTransaction.hide(_mediaRecordsCatalogue);
        fragmentTransaction.show(_remoteController);
        fragmentTransaction.commit();
        // Highlights the matching drawer entry and redraws the list.
        _adapter.setSelectedId(R.string.remote);
        _adapter.notifyDataSetChanged();
    }

    public void switchToChannels(FragmentChannelsCategory.ViewMode viewMode) {
        // The view mode is applied before the channel fragment becomes visible.
        _channels.switchChannelView(viewMode);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.hide(_remoteController);
        fragmentTransaction.show(_channels);
        fragmentTransaction.hide(_scheduledEvents);
        fragmentTransaction.hide(_mediaRecordsCatalogue);
        fragmentTransaction.commit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        _adapter.setSelectedId(R.string.channels);
        _adapter.notifyDataSetChanged();
    }

    public void switchToMediaRecords() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.hide(_remoteController);
        fragmentTransaction.hide(_channels);
        fragmentTransaction.hide(_scheduledEvents);
        fragmentTransaction.show(_mediaRecordsCatalogue);
        fragmentTransaction.commit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        _adapter.setSelectedId(R.string.media_records);
        _adapter.notifyDataSetChanged();
    }

    private void showScheduled() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.hide(_remoteController);
        fragmentTransaction.hide(_channels);
        fragmentTransaction.hide(_mediaRecordsCatalogue);
        fragmentTransaction.show(_scheduledEvents);
        fragmentTransaction.commit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        _adapter.setSelectedId(R.string.scheduled);
        _adapter.notifyDataSetChanged();
    }

    /**
     * Each loop sleeps until the time returned by getNextEpgEvenTime, then notifies EPG_TIME_URI
     * so any loader observing it reloads. If that time has already passed, it waits 15 s instead:
     * an event 90 000 ms ahead gives a 90 s sleep, and one 10 s ago gives a 15 s sleep.
     */
    private void startCursorUpdateThread() {
        _cursorUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        long prevEvTime = 0;
                        long evTime = ReceiverContentProviderHelper.getNextEpgEvenTime();
                        if (evTime != prevEvTime) {
                            long curTime = System.currentTimeMillis();
                            long sleeptime = evTime - curTime;
                            if (sleeptime < 0)
                                sleeptime = 15000; //15 sec
                            Thread.sleep(sleeptime);
                            getContentResolver().notifyChange(ContentContract.EPG_TIME_URI, null);
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        _cursorUpdateThread.start();
    }

    private void stopCursorUpdateThread() {
        // The thread is only interrupted, not joined; onResume replaces the field with a new
        // thread.
        if (_cursorUpdateThread != null)
            _cursorUpdateThread.interrupt();
    }

    /**
     * Hiding a fragment sets its root view to GONE, so this is true only when the remote is the
     * shown fragment and its view exists.
     */
    public boolean isRemoteUI() {
        View v = _remoteController.getView();
        return (v != null && (v.getVisibility() == View.VISIBLE));
    }
    private boolean isChannels() {
        View v = _channels.getView();
        return (v != null && (v.getVisibility() == View.VISIBLE));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read by onCreate to choose between the remote and the channel list.
        savedInstanceState.putBoolean(ARG_LAST_REMOTE_UI, isRemoteUI());
    }

    protected void enableShakeSwitch(boolean enabled) {
        if (enabled) {
            Log.d(TAG, "Shake switching enabled");
            boolean firstTime = false;
            if (_shakeHandler == null) {
                _shakeHandler = new ShakeHandler(RemoteControlApplication.getContext());
                _shakeHandler.setOnShakeListener(new ShakeHandler.OnShakeListener() {
                    @Override
                    public void onShake() {
                        switchChannelRandom();
                    }
                });
                firstTime = true;
            }
            // A failed resume shows the error toast only on the call that created the handler;
            // later failed resumes are silent.
            if (!_shakeHandler.resume() && firstTime)
                Toast.makeText(this, R.string.random_switch_on_shake_error, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "Shake switching disabled");
            if (_shakeHandler != null)
                _shakeHandler.pause();
        }
    }

    private void switchChannelRandom() {
        // Does nothing unless connected; a null random channel is only logged.
        if (!MasterController.getInstance().isConnected())
            return;
        Channel ch = RecentChannels.getInstance().getNextRandom();
        if (ch == null) {
            Log.d(TAG, "Failed to get next random channel");
            return;
        }
        MasterController.getInstance().doSwitchChannel(ch);
    }
    public void showOnAirTv(){
        // When validation fails the activity stays on the current screen; otherwise it opens
        // full-screen TV streaming.
        if (!RemoteControlApplication.validateChannelStreaming(null, this)) {
            return;
        }
        Intent intent = new Intent(this, TVStreamingActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation. Yes disconnects and returns to service search; No just dismisses the
     * dialog.
     */
    public void disconnectOption() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.disconnectAsk)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SearchServicesActivity.disconnectAndStartSearch(MainActivity.this);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; other items fall through to the default
        // handler.
        return _drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}

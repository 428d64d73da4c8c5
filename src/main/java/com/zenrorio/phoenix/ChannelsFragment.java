/*
 * Shows the channel catalogue as a scrolling list of categories and lets the user filter it by
 * favourites, by typed search or by voice search. onCreateView builds the toolbar, list and
 * adapter, then keeps the categories current through the channels-changed stream and the EPG
 * listener. onResume starts a one-minute refresh loop through MyHandler, and onPause stops it.
 * onStart and onStop subscribe to and release the server and receiver connection streams, which
 * drive toasts, list refreshes and the unavailable dialog. Search pushes an empty back stack entry
 * so Back can close it, and voice results reach the same query listener as typed text.
 */
package com.zenrorio.phoenix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.providers.IEpgProvider;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelsFragment extends Fragment implements IEpgProvider.OnCurrentFollowingChangedListener,
        ChannelsAdapter.OnChannelClickListener {

    /**
     * Message code that MyHandler handles; the refresh loop posts it again to itself after each
     * run.
     */
    private static final int UPDATE_CHANNELS_IN_LISTS = 1;
    /**
     * Refresh period in milliseconds, so the channel rows are updated once a minute while the
     * fragment is resumed.
     */
    private static final int UPDATE_CHANNELS_VIEWS_PERIOD = 60000;
    /**
     * Request code that onActivityResult matches to handle the speech recognizer's answer.
     */
    private static final int VOICE_RECOGNITION_REQUEST = 1;
    private static final int STREAMING_ACTIVITY_REQ = 3;
    private static final int SERVICE_UNAVAILABLE_REQ = 4;

    /**
     * Static, so other code can set it before this fragment resumes; onResume scrolls to this
     * channel after the next layout and then sets it back to null, so it takes effect once.
     */
    public static Channel scrollAdapterTo = null;

    Toolbar mToolbar;
    ActionBarDrawerToggle mDrawerToggle;
    RecyclerView mChannels;
    ChannelsCatalogueAdapter mCategoriesAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    Handler mHandler;
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Taken from the application singleton when the fragment is constructed; updateCategories and
     * checkReceiverStatus both read it.
     */
    IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
    boolean playerAlreadyStarted = false;

    private MenuItem likeBox;
    private SearchView _search_view;
    private MenuItem _search_item;
    /**
     * Holds the live search text so that onCreateOptionsMenu can expand search again and restore
     * it when the menu is rebuilt; it is cleared once it has been restored.
     */
    private String _queryString;
    private TextView emptyText;
    /**
     * Back stack size that is expected once the search marker entry has been committed; a smaller
     * count means Back removed the marker.
     */
    int searchBackStackEntry;

    /**
     * Created again in every onStart because a CompositeDisposable cannot be reused once it has
     * been disposed in onStop.
     */
    private CompositeDisposable mConnectionDisposables;

    /**
     * Both callbacks go through ShowResults, and _prevText holds the last text handled so the same
     * query is not searched twice.
     */
    protected SearchView.OnQueryTextListener _searchListener = new SearchView.OnQueryTextListener() {

        String _prevText = "";
        @Override
        public boolean onQueryTextSubmit(String query) {

            _prevText = query;
            ShowResults(query);

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Text changes are ignored while the search item is collapsed, and so is a change that
            // repeats the text just submitted or handled.
            if (!newText.equals(_prevText) && _search_item.isActionViewExpanded()) {
                _queryString = newText;
                // Empty text resets the adapter to the full list rather than searching for an
                // empty term.
                if (!newText.isEmpty()) {
                    ShowResults(newText);
                } else {
                    mCategoriesAdapter.resetSearching();
                }
                _prevText = newText;
            }
            return false;
        }

        private void ShowResults(String query) {
            // Sets the message for an empty result up front; the adapter's empty listener shows it
            // only if nothing matches.
            emptyText.setText(getString(R.string.channel_search_no_results_req) + query + getString(R.string.channel_search_no_results_notfound));
            // Splits on ", ", the separator that joins voice alternatives, so each one becomes its
            // own term; "news, sport" gives ["news", "sport"].
            String[] ss = query.split(", ");
            mCategoriesAdapter.showSearchResult(ss, false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.channels_layout, container, false);

        // Setting Toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // The drawer toggle is created only when the host implements DrawerActivity; otherwise
        // mDrawerToggle stays null, and onResume checks for that.
        if (getActivity() instanceof DrawerActivity) {
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), ((DrawerActivity) getActivity()).getDrawerLayout(),
                    mToolbar, R.string.navigation_open, R.string.navigation_close);

            mDrawerToggle.setDrawerIndicatorEnabled(true);
            ((DrawerActivity) getActivity()).setDrawerToggle(mDrawerToggle);
        }


        // Layout Manager and adapter for category list
        mLayoutManager = new LinearLayoutManager(getActivity());
        mChannels = (RecyclerView) view.findViewById(R.id.channels_recycler_channels);
        mChannels.setHasFixedSize(true);
        mChannels.setLayoutManager(mLayoutManager);

        // Disable soft keyboard on click
        mChannels.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                return false;
            }
        });
        // Assigning Adapter for category list
        mCategoriesAdapter = new ChannelsCatalogueAdapter(null, this);

        mChannels.setAdapter(mCategoriesAdapter);

        updateCategories();
        // Registered here and removed in onDestroyView, so the listener lasts exactly as long as
        // the view.
        getCurrentFollowingProvider().addOnCurrentFollowingChangedListener(this);

        // Uses the main looper so the refresh in handleMessage touches the adapter on the UI
        // thread.
        mHandler = new MyHandler(this, Looper.getMainLooper());

        // Observed on the main thread because updateCategories changes the adapter; disposed in
        // onDestroyView.
        compositeDisposable.add(channelsProvider.getChannelsChangedObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> updateCategories()));

        emptyText = (TextView) view.findViewById(R.id.empty_text);
        // INVISIBLE rather than GONE, so the empty text keeps its space in the layout when it is
        // hidden.
        mCategoriesAdapter.setEmptyListener(empty -> emptyText.setVisibility(empty ? View.VISIBLE : View.INVISIBLE));


        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCurrentFollowingChanged() {
        // Posted to the UI thread, so the adapter is updated on the main thread whichever thread
        // calls the listener.
        getActivity().runOnUiThread(() -> mCategoriesAdapter.updateChannelsInLists());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getCurrentFollowingProvider().removeOnCurrentFollowingChangedListener(this);
        // Ends the channels-changed subscription that onCreateView made.
        compositeDisposable.dispose();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();

        playerAlreadyStarted = false;

        // Reloads the adapter on every resume, so changes made while the fragment was away are
        // shown.
        mCategoriesAdapter.update();

        if (scrollAdapterTo != null) {
            // The scroll waits for a layout pass because scrollToChannel needs the list's measured
            // height to center the row.
            ViewTreeObserver vto = mChannels.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the scroll runs only once and not on
                    // every later layout.
                    mChannels.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollToChannel(scrollAdapterTo);
                    // очищаем значение после использования
                    scrollAdapterTo = null;
                }
            });
        }

        Tracker tracker = App.getInstance().getDefaultTracker();
        // The tracker may be null, so screen views are only sent when one exists.
        if (tracker != null) {
            tracker.setScreenName("Glavniy");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


        // The first refresh comes after one period, and MyHandler reposts the message after each
        // one. onPause removes the pending message, which ends the loop until the next resume.
        mHandler.sendEmptyMessageDelayed(UPDATE_CHANNELS_IN_LISTS, UPDATE_CHANNELS_VIEWS_PERIOD);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(UPDATE_CHANNELS_IN_LISTS);
    }

    public static ChannelBannerProvider getIconProvider() {
        return ChannelBannerProvider.getInstance();
    }

    public static IChannelPosterProvider getPosterProvider() {
        // A new anonymous provider is created on every call, and it returns the same mipmap
        // drawable for every channel.
        return new IChannelPosterProvider() {
            @Override
            public Drawable getChannelPoster(Channel ch) {
                return ContextCompat.getDrawable(App.getContext(), R.mipmap.starwars);
            }
        };
    }

    /**
     * The same application-wide EPG provider is used to add and remove this fragment's listener.
     */
    public static IEpgProvider getCurrentFollowingProvider() {
        return App.getInstance().getEpgProvider();
    }

    private void updateCategories() {
        // Replaces the adapter's category list with whatever the provider currently reports.
        List<String> categories = channelsProvider.getCategories();
        mCategoriesAdapter.setCategories(categories);
    }

    @Override
    public void onChannelClick(Channel channel) {
        // The click is passed on only when the host is MainActivity; under any other host it does
        // nothing.
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openChannel(channel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String[] results;
        switch (requestCode) {
            // Only the voice request is handled here; any other request code goes to the
            // superclass.
            case VOICE_RECOGNITION_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    results = null;
                    try {
                        // The recognizer's results are read as a string list when present; if
                        // reading fails, the catch block retries the same extra as a single
                        // string.
                        if (data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
                            ArrayList<String> tmp = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            results = tmp.toArray(new String[tmp.size()]);
                        }
                    } catch (Exception e) {
                        results = new String[]{data.getStringExtra(RecognizerIntent.EXTRA_RESULTS)};
                    }
                    // When there is no results extra, an empty array is used so that the
                    // no-results toast is shown.
                    if (results == null) {
                        results = new String[0];
                    }

                    if (results.length == 0) {
                        Toast.makeText(getActivity(), R.string.voice_no_results, Toast.LENGTH_LONG).show();
                    } else {
                        // Joins the alternatives with ", ", so ["news", "sport tv"] becomes "news,
                        // sport tv", which ShowResults splits back into two terms.
                        StringBuilder finalResults = new StringBuilder();
                        for (int i = 0; i < results.length; i++) {
                            finalResults.append(results[i]);
                            if (i < results.length - 1)
                                finalResults.append(", ");
                        }

                        // Passing true submits the query, which sends it through onQueryTextSubmit
                        // and runs the search.
                        _search_view.setQuery(finalResults.toString(), true);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Holds the fragment weakly so that delayed messages do not keep it alive; once it is
     * collected, a message does nothing and the loop is not reposted.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChannelsFragment> mOwner;

        public MyHandler(ChannelsFragment owner, Looper looper) {
            super(looper);
            mOwner = new WeakReference<ChannelsFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelsFragment owner = mOwner.get();
            if (owner != null) {
                switch (msg.what) {
                    case UPDATE_CHANNELS_IN_LISTS: {
                        owner.mCategoriesAdapter.updateChannelsInLists();
                        // Reposts itself, which keeps the one-minute refresh running until onPause
                        // removes the message.
                        sendEmptyMessageDelayed(UPDATE_CHANNELS_IN_LISTS, UPDATE_CHANNELS_VIEWS_PERIOD);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Centers the row of the channel's category in the list, then asks the adapter to scroll that
     * category's own row to the channel.
     */
    private void scrollToChannel(Channel ch) {
        int position = mCategoriesAdapter.getCategoryPosition(ch.getListId());
        int dispHeight = mChannels.getMeasuredHeight();

        Resources r = getResources();
        // Estimates the height of one category row as the card height, two card margins, the title
        // text size and two category margins.
        int cardHeight = (int) (r.getDimension(R.dimen.channel_card_height) + 2 * r.getDimension(R.dimen.channel_catalogue_card_margin)
                + r.getDimension(R.dimen.main_fragment_text_size) + 2 * r.getDimension(R.dimen.channel_catalogue_category_margin));

        ((LinearLayoutManager) mChannels.getLayoutManager()).scrollToPositionWithOffset(position, dispHeight / 2 - cardHeight / 2);

        // The adapter is refreshed before the inner scroll, so the category row is rebound at its
        // new position.
        mCategoriesAdapter.notifyDataSetChanged();
        // Scroll card to list center
        mCategoriesAdapter.scrollCategoryToChannel(ch.getListId(), ch);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channel_catalogue_menu, menu);
        likeBox = menu.findItem(R.id.menuLikeAction);

        _search_item = menu.findItem(R.id.action_search);
        _search_view = (SearchView) MenuItemCompat.getActionView(_search_item);
        _search_view.setQueryHint(getResources().getString(R.string.searchview_default_string));

        // Expands search again with the saved text after the menu is recreated; false restores the
        // text without submitting it.
        if (_queryString != null) {
            _search_item.expandActionView();
            _search_view.setQuery(_queryString, false);
            _queryString = null;
        }

        // When the back stack falls below the recorded size, Back has removed the search marker,
        // so search collapses and the adapter's filter resets.
        final FragmentManager.OnBackStackChangedListener searchBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() < searchBackStackEntry) {
                    _search_item.collapseActionView();
                    mCategoriesAdapter.resetSearching();
                }
            }

        };

        MenuItemCompat.setOnActionExpandListener(_search_item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The count is taken before the marker transaction is committed, so +1 is the size
                // expected once it has been added.
                searchBackStackEntry = getFragmentManager().getBackStackEntryCount() + 1;
                // An empty transaction added only so that Back pops it and closes search.
                getFragmentManager().beginTransaction().addToBackStack("search").commit();
                // Added on each expand and removed on collapse, so only one copy is registered at
                // a time.
                getFragmentManager().addOnBackStackChangedListener(searchBackStackListener);

                // Check that favorites are not filtered
                if (likeBox.isChecked()) {
                    onOptionsItemSelected(likeBox);
                }
                // During search the favourites toggle is hidden and the voice button is shown;
                // collapse reverses this.
                menu.findItem(R.id.menuLikeAction).setVisible(false);
                menu.findItem(R.id.action_voice).setVisible(true);
                emptyText.setText(R.string.channel_search_no_voice_results);

                final Tracker tracker = App.getInstance().getDefaultTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Otkryt poisk")
                        .build());

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Return to the main categories list
                getFragmentManager().popBackStack("search", 0);
                // Removed so that later back stack changes do not collapse search or reset the
                // adapter again.
                getFragmentManager().removeOnBackStackChangedListener(searchBackStackListener);
                menu.findItem(R.id.menuLikeAction).setVisible(true);
                menu.findItem(R.id.action_voice).setVisible(false);
                // Puts back the normal empty-list message in place of the search prompt.
                emptyText.setText(R.string.channels_empty_list);

                return true;
            }
        });

        // Attached after the query is restored above with submit=false, so the restored text is
        // not searched here.
        _search_view.setOnQueryTextListener(_searchListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuLikeAction:
                // Toggles the favourites filter; the checked state, icon, empty message and
                // adapter filter all follow the new value.
                boolean newState = !item.isChecked();
                item.setChecked(newState);
                item.setIcon(newState ? R.drawable.ic_action_likebox_selected : R.drawable.ic_action_likebox);
                if (newState) {
                    emptyText.setText(R.string.favorite_channels_list_empty);
                } else {
                    emptyText.setText(R.string.channels_empty_list);
                }


                mCategoriesAdapter.setShowOnlyFavorites(newState);
                // update() is needed after the filter change so the list reloads under the new
                // filter.
                mCategoriesAdapter.update();

                final Tracker tracker = App.getInstance().getDefaultTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Filter: favorite channels")
                        .build());

                return true;
            case R.id.action_voice:
                // checkReceiverStatus returns true when it has already shown a problem toast, so
                // voice search starts only when it returns false.
                if (!checkReceiverStatus())
                    startVoiceSearching();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startVoiceSearching() {
        // Runs on a worker thread because isInternetAvailable blocks while an external ping
        // process runs.
        Thread voice_recognition_start_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isInternetAvailable()) {
                    showNoConnectionError();
                } else {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_command_start));
                    // Asks for up to three alternatives, which onActivityResult joins into one
                    // query.
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");

                    try {
                        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST);
                        final Tracker tracker = App.getInstance().getDefaultTracker();
                        if (tracker != null) {
                            tracker.setScreenName("Golosovoy poisk");
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }
                    } catch (ActivityNotFoundException a) {
                        showNoSpeechEngineError();
                    }
                }
            }
        });
        voice_recognition_start_thread.start();
    }

    private void showNoConnectionError() {
        // Posted to the UI thread because this is called from the voice worker thread, and a Toast
        // needs the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), R.string.err_voice_search_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showNoSpeechEngineError() {
        // Also called from the worker thread, so the toast is posted to the UI thread in the same
        // way.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), R.string.speechengine_not_available, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The receiver connection is checked first and the channel list second; only the first problem
     * found is shown.
     */
    private boolean checkReceiverStatus() {
        boolean show;

        if (!MasterController.getInstance().isConnected()) {
            show = true;
            Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
        } else if (channelsProvider.isEmpty()) {
            show = true;
            Toast.makeText(getActivity(), R.string.channels_empty_list, Toast.LENGTH_SHORT).show();
        } else {
            show = false;
        }

        return show;
    }

    /**
     * Runs one ping with a one-packet, one-second limit and returns true only on exit code 0; any
     * I/O error or interruption returns false.
     */
    public boolean isInternetAvailable() {
        boolean result = false;
        Runtime runtime = Runtime.getRuntime();
        try {

            Process ipProcess = runtime.exec("/system/bin/ping -c 1 -w 1 8.8.8.8");
            // waitFor blocks the caller until the process ends, which is why it is only called
            // from a worker thread.
            int exitValue = ipProcess.waitFor();
            if (exitValue == 0) {
                result = true;

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        mConnectionDisposables = new CompositeDisposable();
        // Both streams are observed on the main thread because their handlers show toasts and
        // touch the adapter.
        mConnectionDisposables.add(
                MDSInteractor.getInstance().getConnectionStateObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onMdsConnectionStateChanged));

        mConnectionDisposables.add(
                MasterController.getInstance().getStbConnectionStateObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onStbConnectionStateChanged));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends both connection subscriptions; onStart makes a new container the next time.
        mConnectionDisposables.dispose();
    }

    private void onStbConnectionStateChanged(@NonNull ReceiverState receiverState) {
        // The server state decides the response. When it is online, the receiver change is shown
        // and the list is refreshed. When both are down, MainRouter takes over. When only the
        // receiver is online, nothing happens.
        MdsConnectionState mdsState = MDSInteractor.getInstance().getConnectionState();
        if (mdsState == MdsConnectionState.ONLINE) {
            if (receiverState == ReceiverState.ONLINE)
                Toast.makeText(getActivity(), R.string.msg_stb_connected, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(), R.string.err_connection_lost, Toast.LENGTH_LONG).show();
            mCategoriesAdapter.updateChannelsInLists();
        } else if (receiverState != ReceiverState.ONLINE) {
            Toast.makeText(getActivity(), R.string.err_nothing_connected_note, Toast.LENGTH_LONG).show();
            MainRouter.getInstance().start(getActivity());
        }
    }

    /**
     * Starts as ONLINE and is overwritten after each server event, so it always holds the previous
     * state.
     */
    MdsConnectionState lastMdsState = MdsConnectionState.ONLINE;

    private void onMdsConnectionStateChanged(MdsConnectionState mdsState) {
        ReceiverState receiverState = MasterController.getInstance().getState();
        // Toasts and the list refresh happen only while the receiver is online; otherwise only the
        // state is recorded.
        if (receiverState == ReceiverState.ONLINE) {
            switch (mdsState) {
                case ONLINE:
                    if (lastMdsState == MdsConnectionState.NO_MDS)
                        Toast.makeText(getActivity(), R.string.msg_server_connected, Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), R.string.msg_server_connected, Toast.LENGTH_LONG).show();
                    break;
                case NO_INTERNET:
                    Toast.makeText(getActivity(), R.string.err_gsop_connection_lost, Toast.LENGTH_LONG).show();
                    break;
                case NO_MDS:
                    String text = getString(R.string.err_gsop_unavailable)
                            + ". " + getString(R.string.err_stb_only);
                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                    break;
            }
            mCategoriesAdapter.updateChannelsInLists();
        }
        // Recorded before the combined check, whatever branch was taken above.
        lastMdsState = mdsState;

        // The dialog appears only when both the receiver and the server are down; a receiver that
        // is offline together with NO_INTERNET is one such case.
        if (receiverState != ReceiverState.ONLINE &&  mdsState != MdsConnectionState.ONLINE) {
            showServicesUnavailable();
        }
    }


    private void showServicesUnavailable() {
        // Shows the dialog through this fragment's FragmentManager.
        ServicesUnavailableErrorDialog.showDialog(getFragmentManager());
    }


}

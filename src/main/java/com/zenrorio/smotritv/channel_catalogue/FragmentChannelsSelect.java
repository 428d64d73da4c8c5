/*
 * Shows the receiver's channels in a ViewPager with one page per category and a title indicator,
 * and swaps those pages for a single results page when a typed, toolbar or voice query arrives.
 * showAllChannels builds or reuses the category adapter from the MasterController channel
 * repository. showSearchResult ranks matches from the shared ChannelVoiceSuggestion and either
 * hands one channel straight to the OnChannelChangedListener or shows the list. The category,
 * search mode, view mode, adapter items and search results are packed into a Bundle by
 * getSavedState and read back by restoreState when the view is rebuilt. While the fragment is
 * resumed, a background thread wakes at EPG event times and notifies the content resolver.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.StateSaveFragment;
import com.zenrorio.smotritv.channel_catalogue.FragmentChannelsCategory.ViewMode;
import com.zenrorio.smotritv.provider.ContentContract;
import com.zenrorio.smotritv.provider.ReceiverContentProviderHelper;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.OnChannelsRepositoryChanged;
import com.zenrorio.smotritv.tv_streaming.TVStreamingFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;

public class FragmentChannelsSelect extends StateSaveFragment implements OnChannelsRepositoryChanged,
        OnChannelChangedListener {
    /**
     * Callback for a change of current channel; currentChannelChanged calls every registered
     * listener with the new channel.
     */
    interface OnCurrentChannelChangedListener {
        void onCurrentChannelChanged(Channel channel);

    }

    /**
     * Set and shown only in session mode, by configureSearchButton; configureColors tints it, so
     * it must be looked up before configureColors runs.
     */
    FloatingActionButton searchButton;

    public static final String ARG_IS_SEARCH_MODE = "arg_is_search_mode";
    /**
     * Holds the same key string as ARG_IS_SEARCH_MODE, so reads through either constant address
     * the same Bundle entry.
     */
    public static final String ARG_IS_SESSION_MODE = "arg_is_search_mode";
    public static final String ARG_LAST_CATEGORY = "arg_last_category";
    public static final String ARG_CURRENT_CHANNEL = "arg_current_channel";
    public static final String ARG_SEARCH_TEXT = "arg_search_text";
    public static final String ARG_LAST_STATE = "arg_last_state";
    /**
     * These two keys are written by getSavedState only while in search mode, and read back by
     * restoreState under the same condition.
     */
    private static final String ARG_SEARCH_CATEGORY = "arg_search_cat";
    private static final String ARG_SEARCH_CHANNELS = "arg_search_channels";
    public static final String ARG_LAST_VIEW_MODE = "arg_last_view_mode";

    public static final String TAG_CHANNELSSELECT_FRAGMENT = FragmentChannelsSelect.class.getSimpleName();

    /**
     * Request code for the speech recognizer activity; onActivityResult matches it to route the
     * recognized text into a voice search.
     */
    private static final int VOICE_RECOGNITION = 1;

    private ViewPager _viewPager;
    private TitlePageIndicator _titleIndicator;

    /**
     * True while the pager shows search results instead of the category pages; showSearchResult
     * sets it and showAllChannels clears it.
     */
    private boolean _searchMode = false;
    /**
     * Title of the category page to return to; an empty string means no preference. remakeAdapter
     * compares it ignoring case, restoreState compares it exactly.
     */
    private String _lastCategory = "";

    private FragmentChannelsCategory.ViewMode _viewMode = getDefaultViewMode();

    /**
     * Query text that is waiting to be put back into the toolbar SearchView; onCreateOptionsMenu
     * applies it and resets it to null, and the query listener updates it while the search item is
     * expanded.
     */
    private String _queryString;

    /**
     * When true, remakeAdapter keeps only streamable non-radio channels, the floating search
     * button is set up, and searches pass the flag on to findChannels.
     */
    private boolean isSessionMode;

    /**
     * A new thread is started in every onResume and interrupted in onPause.
     */
    private Thread _cursorUpdateThread;
    /**
     * Cached category adapter, kept while search results are shown so leaving search can reattach
     * it without a rebuild; null means showAllChannels must rebuild it from the repository.
     */
    private CategoryAdapter _adapterForAll;

    /**
     * A value from the saved instance state wins over the one passed in the arguments.
     */
    private Channel _currentChannel;

    /**
     * Runs when the channels repository reports a change. It remembers the visible page title and
     * drops the cached adapter. Outside search mode the pages are rebuilt at once; during a search
     * the rebuild waits until showAllChannels is next called. The menu group is re-evaluated
     * because the channel count may now be zero.
     */
    @Override
    public void onChanged() {
        _lastCategory = getCurrentPage();
        _adapterForAll = null;
        if (!_searchMode)
                showAllChannels();
        showOptionMenuGroup(true);
    }

    @Override
    public void onNewCurrentChannel(Channel ch) {

    }

    /**
     * One matcher shared by all instances of this fragment; showSearchResult asks it for channel
     * groups that match the query strings.
     */
    private static ChannelVoiceSuggestion _voiceSug = new ChannelVoiceSuggestion();


    /**
     * No last category is stored, so remakeAdapter starts on the first non-empty category.
     */
    public static Fragment newInstance(boolean isSessionMode, Channel currentChannel) {
        FragmentChannelsSelect fragment = new FragmentChannelsSelect();
        Bundle args = new Bundle();

        args.putBoolean(ARG_IS_SEARCH_MODE, isSessionMode);
        args.putParcelable(ARG_CURRENT_CHANNEL, currentChannel);

        fragment.setArguments(args);
        return fragment;
    }

    /***
     * Создание новой копии
     */
    public static Fragment newInstance(String last_category_id, Channel currentChannel, boolean isSessionMode) {
        // Also stores the category title to open; remakeAdapter later jumps to the page whose
        // title matches it ignoring case.
        FragmentChannelsSelect fragment = new FragmentChannelsSelect();
        Bundle args = new Bundle();
        args.putString(ARG_LAST_CATEGORY, last_category_id);
        args.putBoolean(ARG_IS_SEARCH_MODE, isSessionMode);
        args.putParcelable(ARG_CURRENT_CHANNEL, currentChannel);
        fragment.setArguments(args);

        return fragment;
    }

    public static ViewMode getDefaultViewMode() {
        return ViewMode.LIST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Null when there is no saved state or no saved query, which leaves the SearchView
        // collapsed in onCreateOptionsMenu.
        _queryString = savedInstanceState != null ? savedInstanceState.getString(ARG_SEARCH_TEXT, null) : null;
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_CURRENT_CHANNEL))
            _currentChannel = savedInstanceState.getParcelable(ARG_CURRENT_CHANNEL);

        Bundle args = getArguments();
        if (args != null) {
            _lastCategory = args.getString(ARG_LAST_CATEGORY, "");
            // Both key constants hold the same string, so this yields the boolean stored by
            // newInstance, or false when the arguments lack that entry.
            isSessionMode = args.containsKey(ARG_IS_SESSION_MODE) && args.getBoolean(ARG_IS_SEARCH_MODE);

            // The argument channel is used only when the saved state did not supply one.
            if (_currentChannel == null)
                _currentChannel = args.getParcelable(ARG_CURRENT_CHANNEL);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_channels_select, container, false);

        if (_viewPager == null) {
            _viewPager = (ViewPager) rootView.findViewById(R.id.channels_slide_category);
            // Keeps three pages on each side of the current one alive, so nearby category pages
            // are not destroyed and rebuilt while swiping.
            _viewPager.setOffscreenPageLimit(3);
        }

        // On a first creation the pages come from the repository; when a state was saved earlier,
        // restoreState rebuilds the adapter from the saved page items instead.
        if (!isStateSaved()) {
            showAllChannels();
        } else {
            restoreState();
        }
        // init binds the title indicator to the pager, so it runs only after the pager has been
        // given an adapter above.
        init(rootView);

        return rootView;
    }

    /**
     * The independent-mode color is used only when session mode is on and the streaming fragment
     * reports MODE_INDEPENDENT; every other case gets the mirror color, for both the button ripple
     * and the title strip.
     */
    private void configureColors() {
        if (isSessionMode && TVStreamingFragment.get_currentMode() == TVStreamingFragment.SessionMode.MODE_INDEPENDENT) {
            searchButton.setRippleColor(getResources().getColor(R.color.independent_streaming_mode_color));
            _titleIndicator.setBackgroundColor(getResources().getColor(R.color.independent_streaming_mode_color));
        } else {
            searchButton.setRippleColor(getResources().getColor(R.color.mirror_streaming_mode_color));
            _titleIndicator.setBackgroundColor(getResources().getColor(R.color.mirror_streaming_mode_color));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView has returned, so _titleIndicator from init is
        // already set when configureColors reads it.
        if (isSessionMode()) {
            configureSearchButton(view);
            configureColors();
        }
    }

    /**
     * Wires the floating button, the in-layout search panel and its text field. The button hides
     * itself, shows the panel and raises the soft keyboard. A touch down on the panel or the clear
     * button on empty text closes the panel again. Every text edit reruns the search.
     */
    private void configureSearchButton(View view) {
        searchButton = (FloatingActionButton) view.findViewById(R.id.btnSearchChannel);
        searchButton.setVisibility(View.VISIBLE);
        final View searchPanel = view.findViewById(R.id.search_panel);
        final View clearSearchButton = searchPanel.findViewById(R.id.btnSearchChannelClear);
        final EditText searchQueryText = (EditText) searchPanel.findViewById(R.id.editSearchQuery);

        final InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchButton.setVisibility(View.INVISIBLE);
                searchPanel.setVisibility(View.VISIBLE);
                // The listener is added each time the panel opens and removed when it closes.
                // Returning false leaves the touch unconsumed, so it still reaches whatever would
                // handle it otherwise.
                searchPanel.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            searchPanel.setVisibility(View.INVISIBLE);
                            searchButton.setVisibility(View.VISIBLE);
                            imm.hideSoftInputFromWindow(searchQueryText.getWindowToken(), 0);
                            searchPanel.setOnTouchListener(null);
                        }
                        return false;
                    }
                });
                searchQueryText.requestFocus();
                imm.showSoftInput(searchQueryText, 0);
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A press on non-empty text only empties it, which fires afterTextChanged and
                // restores all channels; a second press, on empty text, closes the panel.
                if (searchQueryText.getText().toString().isEmpty()) {
                    searchPanel.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(searchQueryText.getWindowToken(), 0);
                    searchPanel.setOnTouchListener(null);
                } else {
                    searchQueryText.setText("");
                }
            }
        });

        searchQueryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text brings back the category pages; any other text is searched as one
                // typed, non-voice query, so no channel is picked automatically.
                if (editable.toString().isEmpty()) {
                    showAllChannels();
                } else {
                    showSearchResult(new String[]{editable.toString()}, false);
                }
            }
        });
    }

    /**
     * Binds the title indicator to the pager. A tap on it opens a dialog listing every category
     * title and jumps to the chosen page. Nothing happens in search mode, or when the cached
     * adapter holds just one page with an empty title. Registers this fragment with the channels
     * repository; onDestroyView unregisters it, so each created view registers once.
     */
    private void init(ViewGroup rootView) {
        _titleIndicator = (TitlePageIndicator) rootView.findViewById(R.id.titles);
        _titleIndicator.setViewPager(_viewPager);

        _titleIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSearchMode()) {
                    if (_adapterForAll.getCount() == 1 && _adapterForAll.getPageTitle(0).length() == 0)
                        return;

                    // The dialog is built only while the pager holds a CategoryAdapter; an
                    // empty-result adapter gives no dialog.
                    if (_viewPager.getAdapter() instanceof CategoryAdapter) {
                        CharSequence[] items = new CharSequence[_adapterForAll.getCount()];
                        for (int i = 0; i < items.length; ++i) {
                            items[i] = _adapterForAll.getPageTitle(i);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.select_channel_category);

                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dialog items were filled in page order, so the clicked index is
                                // the page index.
                                _viewPager.setCurrentItem(which);
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });

        MasterController.getInstance().getChannelsRepository().RegisterObserver(this);
    }

    /**
     * Reads back the Bundle written by getSavedState and rebuilds a CategoryAdapter from the saved
     * page items, using an empty list when they are absent. It then selects the first page whose
     * title equals _lastCategory exactly. Outside search mode this adapter becomes the cached one,
     * so showAllChannels reuses it. In search mode the cache stays null and is rebuilt on the next
     * showAllChannels.
     */
    private void restoreState() {
        Bundle bundle = getRestoredState();
        _lastCategory = bundle.getString(ARG_LAST_CATEGORY, "");
        _searchMode = bundle.getBoolean(ARG_IS_SEARCH_MODE, false);

        // The view mode was stored with putSerializable, so it is read back with the untyped get
        // and cast.
        _viewMode = (ViewMode) bundle.get(ARG_LAST_VIEW_MODE);

        if (_searchMode) {
            _curSearchCat = bundle.getString(ARG_SEARCH_CATEGORY);
            _curSearchChannels = bundle.getParcelableArrayList(ARG_SEARCH_CHANNELS);
        }

        ArrayList<CategoryArgs> results = bundle.getParcelableArrayList(ARG_LAST_STATE);

        CategoryAdapter tmp = new CategoryAdapter(getChildFragmentManager(), _viewMode, this);
        if (results == null)
            results = new ArrayList<>();
        tmp.setItems(results);
        _viewPager.setAdapter(tmp);

       for (int i = 0; i < results.size(); ++i) {
            if (results.get(i)._title.equals(_lastCategory)) {
                _viewPager.setCurrentItem(i);
                break;
            }
        }
        if (!_searchMode)
            _adapterForAll = tmp;
    }

    public boolean isSessionMode() {
        return isSessionMode;
    }

    /**
     * Receives channels picked on the pages or chosen by a voice search; while it is null those
     * picks are dropped.
     */
    private OnChannelChangedListener channelChangedListener;

    public void setOnChannelChangedListener(OnChannelChangedListener listener) {
        channelChangedListener = listener;
    }

    @Override
    public void onDestroyView() {
        // State is stored before the repository observer is removed, pairing with the registration
        // made in init.
        Bundle bundle = getSavedState();
        saveState(bundle);
        MasterController.getInstance().getChannelsRepository().UnRegisterObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Adds the query text and current channel, the two values onCreate reads back from
        // savedInstanceState, to the bundle built by getSavedState.
        Bundle bundle = getSavedState();
        bundle.putString(ARG_SEARCH_TEXT, _queryString);
        bundle.putParcelable(ARG_CURRENT_CHANNEL, _currentChannel);
        saveState(bundle);

    }

    /**
     * Builds a fresh snapshot of the pager state. Page items are included only when the pager
     * holds a CategoryAdapter, so an empty-result page leaves them out and restoreState then
     * starts from an empty list. The search title and channels are added only in search mode.
     */
    private Bundle getSavedState() {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_LAST_CATEGORY, _lastCategory);
        bundle.putBoolean(ARG_IS_SEARCH_MODE, _searchMode);

        bundle.putSerializable(ARG_LAST_VIEW_MODE, _viewMode);


        if (_viewPager.getAdapter() instanceof CategoryAdapter) {
            CategoryAdapter cat = (CategoryAdapter) _viewPager.getAdapter();
            bundle.putParcelableArrayList(ARG_LAST_STATE, cat != null ? cat.getItems() :
                    new ArrayList<CategoryArgs>());
        }

        if (_searchMode) {
            bundle.putString(ARG_SEARCH_CATEGORY, _curSearchCat);
            bundle.putParcelableArrayList(ARG_SEARCH_CHANNELS, _curSearchChannels);
        }
        return bundle;
    }

    /**
     * Title of the visible page, used to remember where the user was before a search, a repository
     * change or a view switch.
     */
    public String getCurrentPage() {
        return _viewPager.getAdapter().getPageTitle(_viewPager.getCurrentItem()).toString();
    }

    /**
     * Streamable-channel count below which showAllChannels suggests a channel rescan.
     */
    protected static final int _minChannelCount = 10;

    /**
     * Collects channels from the groups findChannels returns, keeping only the first occurrence of
     * each channel number. For voice queries it also gathers into bigPrior the channels whose name
     * equals their group name, ignoring case. Example: groups yield numbers 5, 7, 5, giving
     * results [5, 7]; if only channel 7 matches its group name exactly, bigPrior is [7] and 7 is
     * chosen directly. A single voice result is also chosen directly. Several exact matches
     * replace the results. An empty query array skips matching and yields the empty-result page.
     */
    public void showSearchResult(String[] QueryRecord, boolean isVoiceQuery) {
        ArrayList<Channel> results = new ArrayList<>();

        if (QueryRecord.length != 0) {
            ArrayList<Channel> bigPrior = new ArrayList<>();

            HashSet<Integer> cache = new HashSet<>();

            for (ChannelVoiceSuggestion.ChannelGroup channelGroup : _voiceSug.findChannels(QueryRecord, isSessionMode)) {
                for (Channel ch2 : channelGroup._elements) {
                    if (!cache.contains(ch2.GetNumber())) {
                        cache.add(ch2.GetNumber());
                        if (isVoiceQuery && ch2.GetName().compareToIgnoreCase(channelGroup._name) == 0) {
                            bigPrior.add(ch2);
                        }

                        results.add(ch2);
                    }
                }
            }

            if (isVoiceQuery) {
                if (results.size() == 1) {
                    // Choosing a channel returns before search mode or the pager is touched, so
                    // the current pages stay as they were.
                    channelChanged(results.get(0));
                    return;
                } else if (bigPrior.size() == 1) {
                    channelChanged(bigPrior.get(0));
                    return;
                } else if (!bigPrior.isEmpty()) {
                    results = bigPrior;
                }
            }
        }

        // The visible category is recorded only when a search begins, so later queries in the same
        // search do not overwrite it with the results page title.
        if (!_searchMode) {
            _lastCategory = getCurrentPage();
            _searchMode = true;
        }


        // With no matches the pager gets an empty-result adapter; a voice query passes an empty
        // search string, a typed query passes its text.
        if (results.isEmpty()) {
            EmptySearchResultAdapter adapter = new EmptySearchResultAdapter(getChildFragmentManager());

            if (isVoiceQuery) {
                adapter.setSearchString("");
            } else {
                adapter.setSearchString(QueryRecord[0]);
            }
            _viewPager.setAdapter(adapter);
        } else {
            String sCategory = getString(R.string.channel_search_results);
            setSearchResults(sCategory, results);
        }
    }


    /**
     * The title and list are kept so recreateView and getSavedState can rebuild the results page;
     * each call makes a new adapter in the current view mode.
     */
    private void setSearchResults(String sCategory, ArrayList<Channel> results) {
        _curSearchCat = sCategory;
        _curSearchChannels = results;

        CategoryAdapter _adapter = new CategoryAdapter(getChildFragmentManager(), _viewMode, this);
        _adapter.addSearchResult(sCategory, results);
        _viewPager.setAdapter(_adapter);
    }

    public boolean isSearchMode() {
        return _searchMode;
    }

    /**
     * Leaves search mode and shows the category pages. The cached adapter is rebuilt only when it
     * is null, and the pager's adapter is reset only when leaving search or after a rebuild, so
     * repeated calls do not reset the pager. After a rebuild the pager jumps to the remembered
     * category when one matched.
     */
    public void showAllChannels() {
        boolean updateAdapter = _searchMode;

        if (_searchMode) {
            _searchMode = false;
        }
        int nCategoryJump = -1;

        if (_adapterForAll == null) {
            nCategoryJump = remakeAdapter();
            updateAdapter = true;
        }

        if (updateAdapter)
            _viewPager.setAdapter(_adapterForAll);

        if (nCategoryJump != -1)
            _viewPager.setCurrentItem(nCategoryJump);

        // Example: with the alert flag on and 4 streamable channels, the dialog shows once and the
        // flag is turned off. With the flag off and 25 channels, it is turned back on. With
        // exactly 10 channels, or with none, nothing changes.
        int channelsCount = MasterController.getInstance().getChannelsRepository().getStreamableCount();
        if (channelsCount > 0 &&  RemoteControlApplication.getInstance().getShowAlertScanChannels()) {
            if (channelsCount < _minChannelCount) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.do_rescan_channels);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
                RemoteControlApplication.getInstance().disableShowAlertScanChannels();
            }
        } else
        if (channelsCount > _minChannelCount) {
            RemoteControlApplication.getInstance().enableShowAlertScanChannels();
        }
    }

    /**
     * Builds a new category adapter in the repository's category order. In session mode each list
     * is reduced to streamable non-radio channels, and categories left empty are skipped. The
     * returned index is the page count just before the category matching _lastCategory (ignoring
     * case) is added, or -1. Example: News empty after filtering, then Sports, then Kids with
     * _lastCategory "kids" gives pages Sports and Kids and returns 1. When no page was added, one
     * placeholder page with null channels is added.
     */
    private int remakeAdapter() {
        _adapterForAll = new CategoryAdapter(getChildFragmentManager(), _viewMode, this);
        int nCategoryJump = -1;
        MasterController app = MasterController.getInstance();
        for (String category :
                app.getChannelsRepository().GetCategories()) {
            ArrayList<Channel> channels = (ArrayList<Channel>) app.getChannelsRepository().GetChannels(category);
            if (channels != null) {
                if (isSessionMode) {
                    ArrayList<Channel> tmp = new ArrayList<>();
                    for (Channel ch : channels) {
                        if (ch.isStreamingEnable() && !ch.isRadio())
                            tmp.add(ch);
                    }
                    channels = tmp;
                }

                if (!channels.isEmpty()) {
                    if (!_lastCategory.isEmpty() && category.compareToIgnoreCase(_lastCategory) == 0) {
                        nCategoryJump = _adapterForAll.getCount();
                    }
                    _adapterForAll.add(category, channels);
                }
            }
        }

        if (_adapterForAll.getCount() == 0) {
            _adapterForAll.add(getString(R.string.empty_string), null);
        }
        return nCategoryJump;
    }

    /**
     * Remembers the visible page, toggles between GRID and LIST, and rebuilds the pages so the new
     * mode takes effect.
     */
    public void switchView() {
        _lastCategory = getCurrentPage();

        _viewMode = _viewMode == ViewMode.GRID ? ViewMode.LIST : ViewMode.GRID;

        recreateView();
    }

    /**
     * The category adapter is always rebuilt so it uses the new view mode. Outside search it is
     * attached and the remembered category selected; -1 from remakeAdapter makes ViewPager show
     * the first page. In search mode the results page is rebuilt from the stored search instead.
     */
    private void recreateView() {
        int currentPage = remakeAdapter();


        if (!_searchMode) {
            _viewPager.setAdapter(_adapterForAll);
            _viewPager.setCurrentItem(currentPage);
        } else {
            setSearchResults(_curSearchCat, _curSearchChannels);
        }
    }

    public ViewMode getViewMode() {
        return _viewMode;
    }

    /**
     * Last search title and results, kept so recreateView and the saved state can rebuild the
     * results page.
     */
    private String _curSearchCat;
    private ArrayList<Channel> _curSearchChannels;

    @Override
    public void channelChanged(Channel ch) {
        if (channelChangedListener != null) {
            channelChangedListener.channelChanged(ch);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case VOICE_RECOGNITION:
                if (resultCode == Activity.RESULT_OK) {
                    String[] results = null;
                    try {
                        if (data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
                            ArrayList<String> tmp = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            results = tmp.toArray(new String[tmp.size()]);
                        }
                    } catch (Exception ex) {
                        results = new String[]{data.getStringExtra(RecognizerIntent.EXTRA_RESULTS)};
                    }

                    if (results == null)
                        results = new String[0];

                    if (results.length == 0) {
                        Toast.makeText(getActivity(), R.string.voice_no_results, Toast.LENGTH_LONG).show();
                    } else {
                        final String[] finalResults = results;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSearchResult(finalResults, true);
                            }
                        });

                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startCursorUpdateThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCursorUpdateThread();
    }

    /**
     * The icon shows the mode the button switches to: grid mode gets the list icon and list mode
     * the grid icon. A null menu is ignored.
     */
    private void setSwitchViewBtn(ViewMode vm, Menu menu) {
        if (menu != null) {
            MenuItem channelViewMode = menu.findItem(R.id.change_channels_view);
            if (vm == ViewMode.GRID) {
                channelViewMode.setIcon(R.drawable.ic_action_list);
            } else {
                channelViewMode.setIcon(R.drawable.ic_action_gride);
            }
        }
    }

    /**
     * The main menu group is visible only when requested and the repository holds at least one
     * channel; before hiding, the search view is collapsed. Before onCreateOptionsMenu has run,
     * _menu is null and nothing happens.
     */
    public void showOptionMenuGroup(boolean show) {
        int channelCount = MasterController.getInstance().getChannelsRepository().getChannelCount();
        if (_menu != null) {
            show = show && channelCount != 0;
            if (!show)
                _search_item.collapseActionView();
            _menu.setGroupVisible(R.id.main_group, show);
        }
    }

    private Menu _menu;

    private MenuItem _search_item;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        _menu = menu;
        inflater.inflate(R.menu.main, _menu);

        setSwitchViewBtn(getViewMode(), _menu);
        _search_item = _menu.findItem(R.id.action_search);
        SearchView _search_view = (SearchView) MenuItemCompat.getActionView(_search_item);
        _search_view.setQueryHint(getResources().getString(R.string.searchview_default_string));

        if (_queryString != null) {
            _search_item.expandActionView();
            _search_view.setQuery(_queryString, false);
            _queryString = null;
        }

        _search_view.setOnQueryTextListener(_searchListener);

        super.onCreateOptionsMenu(_menu, inflater);
        showOptionMenuGroup(true);
    }

    /**
     * _prevText stops the same text from being handled twice in a row, for example after a submit.
     * Text changes are acted on only while the search item is expanded, so changes made while
     * collapsing it are ignored.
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
            if (!newText.equals(_prevText)) {

                if (_search_item.isActionViewExpanded()) {
                    _queryString = newText;
                    if (!newText.isEmpty()) {
                        ShowResults(newText);
                    } else {
                        showAllChannels();
                    }
                    _prevText = newText;
                }
            }
            return false;
        }

        private void ShowResults(String query) {
            String[] ss = new String[]{query};
            showSearchResult(ss, false);
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.change_channels_view:
                if (!checkReceiverStatus())
                    switchChannelView();
                result = true;
                break;
            case R.id.action_voice:
                _search_item.collapseActionView();
                if (!checkReceiverStatus()) {
                    getVoiceCommand();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void getVoiceCommand() {
        // Starts the system recognizer in free-form mode for Russian with a short prompt; when no
        // activity can handle the intent, a toast is shown instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.voice_command_start));
        // Specify how many results you want to receive. The results will be
        // sorted where the first result is the one with higher confidence.
        final int _MAX_RESULTS = 3;
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, _MAX_RESULTS);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
        try {
            startActivityForResult(intent, VOICE_RECOGNITION);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.speechengine_not_available, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Invalidating the options menu reruns onCreateOptionsMenu, which updates the switch icon to
     * the new mode.
     */
    private void switchChannelView() {
        switchView();
        getActivity().invalidateOptionsMenu();

    }



    /**
     * Each pass asks the content helper for the next EPG event time, sleeps until then and
     * notifies observers of EPG_TIME_URI so their cursors reload. Example: an event 90 s ahead
     * gives a 90000 ms sleep; an event already 5 s past gives -5000, replaced by 15000 ms. An
     * interrupt during the sleep ends the loop, and no notice is sent once the fragment has no
     * activity.
     */
    private void startCursorUpdateThread() {
        _cursorUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        long previousEventTime = 0;
                        long nextEvTime = ReceiverContentProviderHelper.getNextEpgEvenTime();
                        if (nextEvTime != previousEventTime) {
                            long currentTime = System.currentTimeMillis();
                            long sleeptime = nextEvTime - currentTime;
                            if (sleeptime < 0)
                                sleeptime = 15000L;
                            Thread.sleep(sleeptime);
                            final Activity activity = getActivity();
                            if (activity != null)
                                activity.getContentResolver().notifyChange(ContentContract.EPG_TIME_URI, null);
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });

        _cursorUpdateThread.start();
    }

    /**
     * Interrupting wakes the thread from its sleep, which ends its loop; onResume then starts a
     * fresh thread.
     */
    private void stopCursorUpdateThread() {
        if (_cursorUpdateThread != null) {
            _cursorUpdateThread.interrupt();
        }
    }

    /**
     * switchView toggles between GRID and LIST, so when the requested mode is one of those two and
     * differs from the current one, the toggle lands on it.
     */
    public void switchChannelView(ViewMode mode) {
        if (mode == getViewMode()) {
            /***
             * Если запрашивается переключение на текущий режим, то ничего не делаем.
             */
            return;
        }
        switchChannelView();
    }

    private boolean checkReceiverStatus() {
        // Returns true, after a toast, when the receiver is not connected or the repository is
        // empty; false lets the caller go on. The connection is checked first, so without a
        // connection only that toast appears.
        boolean toStop = true;

        MasterController controller = MasterController.getInstance();
        /*
          Первая проверка - статус подключения.
         */
        if (!controller.isConnected()) {
            Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            /*
            Ресивер подключен, статус - ок, проверяем репозитарий каналов на пустоту.
             */
        } else if (controller.getChannelsRepository().isEmpty()) {
            Toast.makeText(getActivity(), R.string.onairtv_channels_repo_isempty, Toast.LENGTH_SHORT).show();
            /*
            Репозиторий каналов не пустой, можно идти дальше.
             */
        } else
            toStop = false;// не нужно ничего останавливать - все на месте, продолжаем.

        return toStop;
    }

    /**
     * Listeners are called in the order they were added; adding the same one twice calls it twice.
     */
    private ArrayList<OnCurrentChannelChangedListener> onCurrentChannelChangedListeners = new ArrayList<>();

    void addOnCurrentChannelChangedListener(OnCurrentChannelChangedListener listener) {
        onCurrentChannelChangedListeners.add(listener);
    }

    /**
     * Stores the channel first, so listeners that call getCurrentChannel see the new value, then
     * notifies each listener on the calling thread.
     */
    public void currentChannelChanged(Channel channel) {
        _currentChannel = channel;

        for (OnCurrentChannelChangedListener listener: onCurrentChannelChangedListeners) {
            listener.onCurrentChannelChanged(channel);
        }
    }

    Channel getCurrentChannel() {
        return _currentChannel;
    }

}

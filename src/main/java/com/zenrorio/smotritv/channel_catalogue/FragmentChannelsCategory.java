/*
 * Shows one category's channels as a grid or a list inside a pull-to-refresh layout and passes
 * tapped channels to a listener. The channel list, view mode and category come from the fragment
 * arguments in onCreate, or from saved state in onCreateView. When no channel list was supplied,
 * showChannels fetches one from the channels repository by category. In list mode, refresh runs a
 * cursor loader that queries EPG time data for those channels, and onLoadFinished hands the cursor
 * to the list adapter; grid mode only stops the spinner. When the parent is a
 * FragmentChannelsSelect, the fragment follows that parent's current channel and session mode so
 * the adapter can mark the current channel.
 */
package com.zenrorio.smotritv.channel_catalogue;

import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.provider.ContentContract;
import com.zenrorio.smotritv.provider.ReceiverContentProviderHelper;
import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.MasterController;

import java.util.ArrayList;

public class FragmentChannelsCategory extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The only loader id the callbacks handle; onCreateLoader returns null for any other id.
     */
    private static final int URL_LOADER = 0;
    private final static String TAG = "FRAGMENT_CHANNEL_CATEGORY";

    /**
     * These four keys are used both for the fragment arguments and for the saved instance state,
     * so either source fills the same fields.
     */
    public static final String ARG_CHANNELS = "arg_channels";
    public static final String ARG_VIEW_MODE = "arg_view_mode";
    public static final String ARG_CATEGORY = "arg_category";
    public static final String ARG_SEARCH_RESULT = "arg_search_result";
    /**
     * Must be set before onCreateView, because both onCreateView and refresh switch on it.
     */
    private ViewMode _viewMode;
    /**
     * Read only when _channels is null, to fetch the category's channels from the repository.
     */
    private String _category;
    private boolean _searchMode;
    /**
     * A null list means showChannels loads it from the repository; afterwards it is never null.
     */
    private ArrayList<Channel> _channels;
    private ChannelViewAdapter _adapter;
    private AbsListView _control;
    private SwipeRefreshLayout _root;
    private Channel _currentChannel;
    /**
     * May stay null; item taps are then ignored.
     */
    private OnChannelChangedListener channelChangedListener;


    public enum ViewMode {
        GRID,
        LIST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            ArrayList<Channel> channels = args.getParcelableArrayList(ARG_CHANNELS);
            this.initCategory(channels,
                    (ViewMode) args.get(ARG_VIEW_MODE),
                    args.getString(ARG_CATEGORY));
            // Once the arguments are cleared, a recreated view gets its fields from the bundle
            // written by onSaveInstanceState instead.
            this._searchMode = args.getBoolean(ARG_SEARCH_RESULT);
            args.clear();
        }
    }

    /**
     * Sets the fields without touching the view. A null channel list defers the lookup by category
     * to showChannels.
     */
    public void initCategory(ArrayList<Channel> channels, ViewMode viewMode, String category) {
        this._channels = channels;
        this._viewMode = viewMode;
        this._category = category;
    }

    // create cursor for loader
    // called when a new loader was initiated
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader = null;
        switch (id) {
            case URL_LOADER:
                // Request EPG data for the channels of this category
                String where_clause = ReceiverContentProviderHelper
                        .queryChannels(_channels);
                try {
                    cursorLoader = new CursorLoader(getActivity(), ContentContract.EPG_TIME_URI,
                            null, where_clause, null, null);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case URL_LOADER:
                // Only the list adapter consumes the cursor. A null cursor leaves the one already
                // shown in place.
                if (_adapter instanceof ChannelViewListAdapter
                        && data != null)
                    ((ChannelViewListAdapter) _adapter).changeCursor(data);
                // Stops the spinner whether the load came from a pull gesture or from the initial
                // refresh.
                _root.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case URL_LOADER:
                // Drops the adapter's reference to the old cursor when the loader's data is reset.
                if (_adapter instanceof ChannelViewListAdapter) ((ChannelViewListAdapter) _adapter).changeCursor(null);
                _root.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    public void setChannelChangedListener(OnChannelChangedListener channelChangedListener) {
        this.channelChangedListener = channelChangedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = null;

        // Restore internal saved state
        if (savedInstanceState != null) {
            this._channels = savedInstanceState.getParcelableArrayList(ARG_CHANNELS);
            this._viewMode = (ViewMode) savedInstanceState.get(ARG_VIEW_MODE);
            this._category = savedInstanceState.getString(ARG_CATEGORY);
            this._searchMode = savedInstanceState.getBoolean(ARG_SEARCH_RESULT);
        }

        // Each layout supplies its own control and root ids, so _control and _root are always set
        // together here.
        switch (this._viewMode) {
            case GRID:
                result = inflater.inflate(R.layout.fragment_channels_category_grid, container,
                        false);
                this._control = (GridView) result.findViewById(R.id.channels_grid_view);
                this._root = (SwipeRefreshLayout) result.findViewById(R.id.channels_grid_root);
                break;
            case LIST:
                result = inflater.inflate(R.layout.fragment_channels_category_list, container,
                        false);
                TextView emptyView = (TextView) result.findViewById(R.id.channels_empty_view);
                this._control = (ListView) result.findViewById(R.id.channels_list_view);
                // Only the list layout has an empty-state view.
                this._control.setEmptyView(emptyView);
                this._root = (SwipeRefreshLayout) result.findViewById(R.id.channels_list_root);
                break;
        }

        this._root.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refresh(true);
            }
        });

        this._root.setColorSchemeResources(R.color.button_blue, R.color.button_red);

        this._control.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the adapter; a null channel is not reported.
                Channel ch = _adapter.get(position);
                if (ch != null && channelChangedListener != null) {
                    channelChangedListener.channelChanged(ch);
                }
            }
        });

        this._control.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Empty function
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // An empty view counts as scrolled to the top, with an offset of 0.
                int topRowVerticalPosition =
                        (view == null || view.getChildCount() == 0) ?
                                0 : view.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only at the very top. For example, with the first
                // item visible and its top at -20 px it is disabled; at 0 px it is enabled.
                _root.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        this._control.setSmoothScrollbarEnabled(true);

        if (getParentFragment() instanceof FragmentChannelsSelect) {
            this._currentChannel = ((FragmentChannelsSelect) getParentFragment()).getCurrentChannel();
            ((FragmentChannelsSelect) getParentFragment()).addOnCurrentChannelChangedListener(new FragmentChannelsSelect.OnCurrentChannelChangedListener() {
                @Override
                public void onCurrentChannelChanged(Channel ch) {
                    _currentChannel = ch;
                    if (_adapter != null) {
                        _adapter.setCurrentChannel(_currentChannel);
                        _adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Must run after _control is bound and _currentChannel is read, because it sets the
        // adapter on that control and marks that channel.
        showChannels();

        // The first load skips the network update and only starts or restarts the EPG loader in
        // list mode.
        refresh(false);
        return result;
    }

    /**
     * networkUpdate is true only for a pull gesture, which also asks MasterController to update
     * the channels.
     */
    protected void refresh(boolean networkUpdate) {
        if (networkUpdate) {
            MasterController.getInstance().doChannelsUpdate();
        }
        switch (this._viewMode) {
            case GRID:
                this._root.setRefreshing(false);
                break;
            case LIST:
                // An existing loader is restarted so that it runs the query again; otherwise a new
                // one is created.
                if (getLoaderManager().getLoader(URL_LOADER) != null) {
                    getLoaderManager().restartLoader(URL_LOADER, null, FragmentChannelsCategory.this);
                } else getLoaderManager().initLoader(URL_LOADER, null, FragmentChannelsCategory.this);
                break;
        }
    }

    private void showChannels() {

        if (_channels == null) {
            _channels = (ArrayList<Channel>)
                    MasterController.getInstance().getChannelsRepository()
                            .GetChannels(_category);
            // Falls back to an empty list so that the adapter always receives a list.
            if (_channels == null) {
                _channels = new ArrayList<Channel>();
            }
        }

        // Session mode is false unless the parent is a FragmentChannelsSelect that reports it.
        boolean _sessionMode = getParentFragment() instanceof FragmentChannelsSelect && ((FragmentChannelsSelect) this.getParentFragment()).isSessionMode();
        _adapter = ChannelViewAdapterFactory
                .getChannelViewAdapter(getActivity(),
                        _viewMode, _channels, _sessionMode);
        if (this._currentChannel != null) {
            _adapter.setCurrentChannel(_currentChannel);
        }
        _control.setAdapter(_adapter);

    }

    /**
     * Writes the same keys that onCreateView reads back on recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(ARG_CHANNELS, _channels);
        outState.putSerializable(ARG_VIEW_MODE, _viewMode);
        outState.putString(ARG_CATEGORY, _category);
        outState.putBoolean(ARG_SEARCH_RESULT, _searchMode);
    }
}

/*
 * Shows one channel's program guide as an expandable list that can be refreshed by pulling down.
 * The guide is fetched through MasterController, parsed and sorted by processEpg, and then wrapped
 * in a new ChannelEpgExpAdapter on the UI thread. After a configuration change the saved events
 * and channel are reused, so no new request is made. While resumed, the activity observes the
 * scheduled-events repository so that the adapter redraws its scheduled markers when that list
 * changes.
 */
package com.zenrorio.smotritv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.CommandHandler;
import com.zenrorio.smotritv.receiver.CommandResult;
import com.zenrorio.smotritv.receiver.IScheduledEventsObserver;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelEPGActivity extends ApplicationActivity implements IScheduledEventsObserver {

    /**
     * Extra and bundle keys; the channel key serves both for the launching intent and for saved
     * instance state.
     */
    public static final String EPG_FIRST_EVENT = "EPG_FIRST_EVENT";
    public static final String EPG_CHANNEL = "EPG_CHANNEL";
    public static final String EPG_EVENTS_STORAGE = "EPG_EVENTS_STORAGE";
    private static final String TAG = "CHANNEL_EPG_ACTIVITY";

    private EpgEvent _firstEvent;
    private ChannelEpgExpAdapter _adapter;
    /**
     * Stays null until a guide reply arrives or saved state is restored; onCreateExtension
     * requires it to be non-null.
     */
    private ArrayList<EpgEvent> _events = null;
    private Channel _channel;
    private SwipeRefreshLayout _root;
    /**
     * Index of the only expanded group, or -1 when none has been expanded yet.
     */
    private int _lastExpandedPosition = -1;
    private ProgressDialog _dlgLoading;
    private TextView _header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.epg_layout);

        _root = (SwipeRefreshLayout)findViewById(R.id.epg_root);
        _root.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEpg();
            }
        });
        _root.setColorSchemeResources(R.color.button_blue, R.color.button_red);

        _header = (TextView) findViewById(R.id.epg_header_date);

		Bundle extras = getIntent().getExtras();

        // Restored state takes priority over the intent extras, so a rotation rebuilds the list
        // from the saved events and skips the network request.
        if(savedInstanceState != null) {
            _events = savedInstanceState.getParcelableArrayList(EPG_EVENTS_STORAGE);
            _channel = savedInstanceState.getParcelable(EPG_CHANNEL);
            onCreateExtension();
        } else if (extras != null) {
            _channel = extras.getParcelable(EPG_CHANNEL);
            _firstEvent = extras.getParcelable(EPG_FIRST_EVENT);

            getProgressDlg().show();

            loadEpg();
        }

        // One of the two branches above must have set _channel, because both header views read it.
        ImageView headerImage = (ImageView) findViewById(R.id.epg_header_channel_icon);
        ChannelIconProvider.getInstance().setImageIcon(headerImage, _channel);

        TextView headerChannel = (TextView) findViewById(R.id.epg_header_channel_name);
        headerChannel.setText(_channel.GetName());

        getSupportActionBar().setElevation(0.0f);
    }


    /**
     * Creates a new adapter over _events and wires the list listeners. It runs on every restore
     * and again after each load or pull-to-refresh, so each call replaces the previous adapter.
     */
    private void onCreateExtension() {

        final ExpandableListView listView = (ExpandableListView)findViewById(R.id.list_channel_epg);


        _adapter = new ChannelEpgExpAdapter(_events, this, _channel);
        _adapter.setShareBtnListener(new ChannelEpgExpAdapter.OnShareBtnClickListener() {
            @Override
            public void OnShareBtnClick(EpgEvent event) {
                Intent intent = RemoteControlApplication.getShareTextIntent(_channel, event, false);
                startActivity(intent);
            }
        });
        listView.setAdapter(_adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // A tap on the details row folds it back. Returning false leaves the click
                // unconsumed.
                expandableListView.collapseGroup(groupPosition);
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pull-to-refresh is only allowed when the list is scrolled to the very top
                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                _root.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                // The header shows the date of the first visible group and becomes empty when the
                // list has no rows; the isEmpty check matters because getGroup clamps to size
                // minus one.
                StringBuilder newTitle = new StringBuilder();
                if(!_adapter.isEmpty()){
                    EpgEvent event = (EpgEvent) _adapter.getGroup(firstVisibleItem);
                    newTitle.append(TimeUtil.getDateFromUnixTime(event._startTime));
                }
                _header.setText(newTitle);
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group expanded: opening a different group collapses the
                // previously opened one.
                if(_lastExpandedPosition != -1
                        && _lastExpandedPosition != groupPosition){
                    listView.collapseGroup(_lastExpandedPosition);
                }
                _lastExpandedPosition = groupPosition;
            }
        });
        // A full-screen centered message that the list shows instead of itself when the adapter
        // has no groups.
        TextView v = new TextView(this);

        addContentView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        v.setText(R.string.epg_empty);
        v.setTextAppearance(this, android.R.style.TextAppearance_Large);
        v.setGravity(Gravity.CENTER);

        listView.setEmptyView(v);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Events are saved in full, so the list survives recreation without another fetch.
        outState.putParcelableArrayList(EPG_EVENTS_STORAGE, _events);
        outState.putParcelable(EPG_CHANNEL, _channel);
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is registered only between onResume and onPause, so repository changes made
        // while paused are picked up by the next redraw, not through onListChanged.
        MasterController.getInstance().getScheduledRepository().addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MasterController.getInstance().getScheduledRepository().removeObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The loading dialog is dismissed whenever the activity leaves the screen, so it is not
        // left attached to a window that is going away.
        resetProgressDlg();
    }

    @Override
    public void onListChanged() {
        // onListChanged can be called off the UI thread, so the adapter refresh is posted to the
        // UI thread. Before the first load the adapter is null and the refresh is skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds a new dialog on every call and overwrites _dlgLoading, so resetProgressDlg can
     * dismiss only the most recently created one.
     */
    private ProgressDialog getProgressDlg() {
        _dlgLoading = new ProgressDialog(this);
        _dlgLoading.setMessage(getString(R.string.epg_loading));
        _dlgLoading.setIndeterminate(true);

        return _dlgLoading;
    }

    private void resetProgressDlg() {
        if(_dlgLoading != null) {
            _dlgLoading.hide();
            _dlgLoading.dismiss();
            _dlgLoading = null;
        }
    }

    private void loadEpg() {
        // Both outcomes go through processEpg, and an error is passed on as an empty string.
        MasterController.getInstance().doReadChannelEpg(_channel, new CommandHandler(true) {
            @Override
            public void OnOk(CommandResult result) {
                processEpg((String) result._data);
            }

            @Override
            public void OnError(CommandResult result) {
                processEpg("");
            }
        });
    }

    /**
     * An empty string stands for failure: it yields an empty list and a failure toast. A reply of
     * "[]" is not empty, so it parses to an empty array, no toast is shown, and the empty-view
     * message appears.
     */
    protected void processEpg(final String json){
        if(!json.isEmpty()){
            JSONArray jsonResponse = null;
            try{
                jsonResponse = new JSONArray(json);
            }
            catch(JSONException e){
                // A parse error is only logged, and jsonResponse is then passed on as null.
                Log.d(TAG, "process epg request result", e);
            }

            _events = EpgEvent.JsonArrayToEpgEventList(jsonResponse, _channel.GetName(), this);
            // Sorted by EpgEvent's natural order; the adapter's date headers depend on
            // neighbouring events being in time order.
            Collections.sort(_events);
        }
        else{
           _events = new ArrayList<EpgEvent>();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter rebuild, the dialog reset and stopping the refresh spinner all touch
                // views, so they run on the UI thread after parsing.
                onCreateExtension();

                resetProgressDlg();
                _root.setRefreshing(false);

                if(json.isEmpty()) {
                    Toast.makeText(ChannelEPGActivity.this, R.string.channel_epg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}

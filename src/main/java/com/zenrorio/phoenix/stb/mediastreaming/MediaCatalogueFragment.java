/*
 * Screen that shows the media held by the receiver, grouped by channel. While the screen is
 * resumed, a Timer calls refresh every 5 seconds. Each refresh requests records and movies from
 * MasterController, switching to conditional reads once a Last-Modified value has been stored.
 * Each successful response is parsed and appended to an array shared by both handlers of that
 * poll, and updateAdapter then re-sorts the list and installs a new MediaAdapter. Between onStart
 * and onStop the screen also follows the receiver connection state and leaves when nothing is
 * online.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.MainRouter;
import com.zenrorio.phoenix.MenuItemFragment;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.stb.receiver.CommandHandler;
import com.zenrorio.phoenix.stb.receiver.CommandResult;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MediaCatalogueFragment extends MenuItemFragment
{
    public final static String TAG = "MediaCatalogueFragment";

    Toolbar mToolbar;
    ActionBarDrawerToggle mDrawerToggle;
    private RecyclerView _mediaGrid;
    private GridLayoutManager _layoutManager;
    /**
     * -1 means no custom empty text; keeping the id lets setEmptyText called before onCreateView
     * still take effect there.
     */
    private int emptyTextRes = -1;
    private TextView _emptyText;
    /**
     * Latest merged media list of the current poll; it is replaced whole rather than edited.
     */
    Media[] _medias = new Media[0];
    private CompositeDisposable mConnectionDisposables;
    private Timer updateTimer;
    /**
     * Last-Modified header from the last records response; while it is empty the next read is
     * unconditional.
     */
    private String lastRecordsUpdateTime="";
    /**
     * Same role as lastRecordsUpdateTime, but for movies.
     */
    private String lastMoviesUpdateTime="";

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = setUpToolbarAndDrawer(inflater, R.layout.fragment_media_catalogue, R.id.toolbar, R.string.navigation_records);

        _emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        if (emptyTextRes != -1)
            _emptyText.setText(emptyTextRes);
        _mediaGrid = (RecyclerView) rootView.findViewById(R.id.mediaGrid);

        _mediaGrid.setHasFixedSize(true);
        // Dividers are added only when the smallest screen width is under 600dp.
        if(getResources().getConfiguration().smallestScreenWidthDp < 600) {
            _mediaGrid.addItemDecoration(new DividerItemDecoration(getActivity()));
        }

        return rootView;
    }

    /**
     * Works before or after the view exists: it stores the id for onCreateView and applies it at
     * once if the TextView is already there.
     */
    public void setEmptyText(int emptyTextResId) {
        emptyTextRes = emptyTextResId;
        if (_emptyText != null)
            _emptyText.setText(emptyTextResId);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A fresh container is needed on every start because onStop disposes it, and a disposed
        // CompositeDisposable immediately disposes anything added to it later.
        mConnectionDisposables = new CompositeDisposable();

        // The handler shows a toast and starts routing, so state changes are delivered on the main
        // thread.
        mConnectionDisposables.add(
                MasterController.getInstance()
                .getStbConnectionStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStbConnectionStateChanged)
        );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mDrawerToggle != null) mDrawerToggle.syncState();
        // A new Timer is made on each resume because onPause cancels the previous one, and a
        // cancelled java.util.Timer cannot schedule again; the first refresh runs at once and then
        // every 5000 ms on the timer's own thread.
        updateTimer = new Timer();
        updateTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                refresh();
            }
        }, 0, 5000);


        // The screen-view hit is sent only when the app provides a tracker.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        Tracker tracker = App.getInstance().getDefaultTracker();
        if( tracker != null )
        {
            tracker.setScreenName("Zapisi");
            tracker.send(builder.build());
        }

        // Narrow screens are held in sensor portrait while resumed; onPause restores the
        // unspecified orientation.
        if(getResources().getConfiguration().smallestScreenWidthDp < 600) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops future polls; a refresh that is already running still completes.
        updateTimer.cancel();

        if(getResources().getConfiguration().smallestScreenWidthDp < 600) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Ends the connection-state subscription started in onStart.
        mConnectionDisposables.dispose();
    }

    private void refresh()
    {
        // When media is unavailable, refresh sends no requests and the current list stays on
        // screen.
        if( MasterController.getInstance().isMediaAvailable() )
        {
            // A one-element array lets both anonymous handlers replace the shared accumulator,
            // since captured locals must be effectively final. Each poll starts empty, so _medias
            // reflects only this poll's responses. Example: 3 records arrive, then 2 movies;
            // medias[0] grows from 0 to 3 to 5, and the adapter is rebuilt after each step.
            final Media[][] medias = new Media[][]{new Media[0]};
            CommandHandler recordsUploadedHandler =new CommandHandler()
            {
                @Override
                public void OnOk(CommandResult commandResult)
                {
                    super.OnOk(commandResult);
                    Media[] records = null;
                    try
                    {
                        // A JSON parse failure is only logged and counts as zero records, so that
                        // poll still publishes whatever movies it receives.
                        records = MediaRecord.fromMedia12ApiJSON(commandResult._data, true);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (records == null)
                        records = new Media[0];


                    // Copies the existing items first and the new records after them, into a new
                    // array sized for both.
                    Media[] localMedias = medias[0];
                    medias[0] = new Media[localMedias.length + records.length];
                    System.arraycopy(localMedias, 0, medias[0], 0, localMedias.length);
                    System.arraycopy(records, 0, medias[0], localMedias.length, records.length);
                    _medias = medias[0];

                    updateAdapter();

                    // Stores the first Last-Modified value for the next conditional read; a
                    // response without the header keeps the previous value.
                    List<String> headerValues = commandResult._headers.get("Last-Modified");
                    if( headerValues != null ) {
                        lastRecordsUpdateTime = headerValues.get(0);
                    }

                }
            };

            // The first poll reads everything; later polls pass the stored time to the conditional
            // read.
            if( lastRecordsUpdateTime.isEmpty() ) {
                MasterController.getInstance().doReadMediaRecords(recordsUploadedHandler);
            }else{
                MasterController.getInstance().doConditionalReadMediaRecords(recordsUploadedHandler, lastRecordsUpdateTime);
            }



            CommandHandler moviesUploadedHandler =new CommandHandler()
            {
                @Override
                public void OnOk(CommandResult commandResult)
                {
                    super.OnOk(commandResult);
                    Media[] movies = null;
                    try
                    {
                        // Movies are parsed the same way as records: a parse error logs and yields
                        // an empty array.
                        movies = MediaMovie.fromMedia12ApiJSON(commandResult._data );
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if (movies == null)
                        movies = new Media[0];

                    // Movies are appended after whatever this poll already holds, so arrival order
                    // decides the raw order; updateAdapter sorts it anyway.
                    Media[] localMedias = medias[0];
                    medias[0] = new Media[localMedias.length + movies.length];
                    System.arraycopy(localMedias, 0, medias[0], 0, localMedias.length);
                    System.arraycopy(movies, 0, medias[0], localMedias.length, movies.length);
                    _medias = medias[0];

                    updateAdapter();

                    List<String> headerValues = commandResult._headers.get("Last-Modified");
                    if( headerValues != null ) {
                        lastMoviesUpdateTime = headerValues.get(0);
                    }
                }
            };

            if( lastMoviesUpdateTime.isEmpty() ){
                MasterController.getInstance().doReadMediaMovies(moviesUploadedHandler);
            }else {
                MasterController.getInstance().doConditionalReadMediaMovies(moviesUploadedHandler, lastMoviesUpdateTime );
            }
        }
    }

    /**
     * Shows the empty text when there is no media, sorts in place by Name, and replaces the grid's
     * adapter with a new MediaAdapter. Because _medias and medias[0] are the same array, the sort
     * also reorders the array the other handler will copy from.
     */
    private void updateAdapter()
    {
        // INVISIBLE hides the empty text but keeps its layout space.
        if (_medias == null || _medias.length == 0)
            _emptyText.setVisibility(View.VISIBLE);
        else
            _emptyText.setVisibility(View.INVISIBLE);

        Arrays.sort(_medias, new Comparator<Media>() {
            @Override
            public int compare(Media lhs, Media rhs)
            {
                return lhs.Name.compareTo(rhs.Name);
            }
        });

        int layoutId = R.layout.media_record_channel_item;

        MediaAdapter adapter = new MediaAdapter(layoutId, _medias);
        _mediaGrid.setAdapter(adapter);
    }

    /**
     * The screen stays open while either MDS or the receiver is online; it leaves only when both
     * are offline.
     */
    private void onStbConnectionStateChanged(@NonNull ReceiverState receiverState)
    {
        MdsConnectionState mdsState = MDSInteractor.getInstance().getConnectionState();

        if ((mdsState != MdsConnectionState.ONLINE) && (receiverState != ReceiverState.ONLINE) )
        {
            //not connected - switch to main scene
            Toast.makeText(getActivity(),
                    R.string.err_nothing_connected_note,
                    Toast.LENGTH_LONG).show();
            MainRouter.getInstance().start(getActivity());
        }
    }
}

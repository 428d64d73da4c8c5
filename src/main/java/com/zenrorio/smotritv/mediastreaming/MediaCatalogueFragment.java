/*
 * Displays the receiver's recordings and movies in one name-sorted catalogue whose column count
 * follows the window width. While the fragment is resumed, a timer polls every five seconds, and
 * each pass requests records and movies, switching to a conditional read once a Last-Modified
 * value is stored. Each reply is appended to an array shared by that pass, which becomes _medias.
 * updateAdapter then sorts it, toggles the empty message and installs a fresh adapter whose card
 * layout depends on whether the grid has one column.
 */
package com.zenrorio.smotritv.mediastreaming;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.receiver.CommandHandler;
import com.zenrorio.smotritv.receiver.CommandResult;
import com.zenrorio.smotritv.receiver.MasterController;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MediaCatalogueFragment extends Fragment {

    public static final String TAG = "MediaCatalogueFragment";
    /**
     * Replaced wholesale by each reply, and updateAdapter sorts this same array in place.
     */
    Media[] _medias = new Media[0];
    private RecyclerView _mediaGrid;
    private GridLayoutManager _layoutManager;
    private TextView _emptyText;
    /**
     * -1 means no text was chosen. This lets setEmptyText be called before the view exists, with
     * the text applied in onCreateView.
     */
    private int emptyTextRes = -1;
    private String lastRecordsUpdateTime=""; //last modification time in http-date format. Empty when unknown
    private String lastMoviesUpdateTime=""; //last modification time in http-date format. Empty when unknown

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media_catalogue, null);

        _emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        if (emptyTextRes != -1) {
            _emptyText.setText(emptyTextRes);
        }

        _mediaGrid = (RecyclerView) rootView.findViewById(R.id.mediaGrid);
        _mediaGrid.setHasFixedSize(true);


        // Starts with one column, which selects the list layout, until the global layout listener
        // measures the window.
        _layoutManager = new GridLayoutManager(getActivity(), 1);
        _mediaGrid.setLayoutManager(_layoutManager);

        _mediaGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the same right margin, including the last one in each row.
                outRect.right = getResources().getDimensionPixelSize(R.dimen.media_catalog_column_spacing);
            }
        });
        setGlobalLayoutListener();

        return rootView;
    }

    private void setGlobalLayoutListener() {
        _mediaGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {


                        // Columns are the window width divided by the card width in float
                        // arithmetic, rounded down, so 1080 px over 300 px cards gives 3.6, which
                        // becomes 3; a result of 0 on a narrow window becomes 1. The listener
                        // fires on every layout pass, so the change check stops it from
                        // relayouting and rebuilding each time. updateAdapter is needed because
                        // one column switches to the list card layout.
                        int viewWidth = getActivity().getWindow().getDecorView().getMeasuredWidth();
                        float cardViewWidth = getActivity().getResources().getDimension(R.dimen.media_catalog_card_width);
                        int newSpanCount = (int) Math.floor(viewWidth / cardViewWidth);
                        if (newSpanCount == 0) {
                            newSpanCount = 1;
                        }
                        if (newSpanCount != _layoutManager.getSpanCount()) {
                            _layoutManager.setSpanCount(newSpanCount);
                            _layoutManager.requestLayout();
                            updateAdapter();
                        }

                    }
                });

    }

    /**
     * Stores the id for a later onCreateView and applies it at once if the view already exists.
     */
    public void setEmptyText(int emptyTextResId) {
        emptyTextRes = emptyTextResId;
        if (_emptyText != null) {
            _emptyText.setText(emptyTextResId);
        }
    }

    public MediaCatalogueFragment() {
        super();
    }

    private Timer updateTimer;

    @Override
    public void onResume() {
        super.onResume();

        // A new Timer is created each time because onPause cancels the previous one, and a
        // cancelled Timer cannot schedule again. The first refresh runs at once and then every 5
        // s, on the timer's background thread.
        updateTimer = new Timer();
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refresh();
            }
        }, 0, 5000);


    }

    @Override
    public void onPause() {
        super.onPause();

        updateTimer.cancel();
    }


    private void refresh() {
        // Nothing is requested while media is unavailable, so the catalogue keeps its last
        // contents.
        if (MasterController.getInstance().isMediaAvailable()) {
            // A one-element array lets both handlers, which can capture only effectively final
            // locals, replace the accumulated array. Each pass starts empty, so if 3 records
            // arrive before 2 movies, the grid first shows 3 items and then 5.
            final Media[][] medias = new Media[][]{new Media[0]};

            CommandHandler recordsUploadedHandler = new CommandHandler() {
                @Override
                public void OnOk(CommandResult result) {
                    super.OnOk(result);
                    Media[] records = null;

                    try {
                        // A parse failure is printed and treated as an empty reply.
                        records = MediaRecord.fromMedia12ApiJSON(result._data, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (records == null) {
                        records = new Media[0];
                    }
                    // Appends this reply after whatever the other handler already added in this
                    // pass.
                    Media[] oldMedias = medias[0];
                    medias[0] = new Media[oldMedias.length + records.length];
                    System.arraycopy(oldMedias,0,medias[0],0, oldMedias.length);
                    System.arraycopy(records,0,medias[0],oldMedias.length, records.length);
                    _medias = medias[0];
                    updateAdapter();

                    //get Last-Modified header
                    List<String> headersValues =  result._headers.get("Last-Modified");
                    if ( headersValues != null){
                        lastRecordsUpdateTime = headersValues.get(0);
                    }
                }
            };
            // if we already have last modified time we test for new data
            if ( lastRecordsUpdateTime.isEmpty() ) {
                MasterController.getInstance().doReadMediaRecords(recordsUploadedHandler);
            } else {
                MasterController.getInstance().doConditionalReadMediaRecords(recordsUploadedHandler, lastRecordsUpdateTime);
            }

            CommandHandler moviesUploadedHandler = new CommandHandler() {
                @Override
                public void OnOk(CommandResult result) {
                    super.OnOk(result);
                    Media[] movies = null;
                    try {
                        movies = MediaMovie.fromMedia12ApiJSON(result._data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (movies == null) {
                        movies = new Media[0];
                    }

                    Media[] oldMedias = medias[0];
                    medias[0] = new Media[oldMedias.length + movies.length];
                    System.arraycopy(oldMedias, 0, medias[0], 0, oldMedias.length);
                    System.arraycopy(movies, 0, medias[0], oldMedias.length, movies.length);

                    _medias = medias[0];
                    updateAdapter();

                    //get Last-Modified header
                    List<String> headerValues =  result._headers.get("Last-Modified");
                    if ( headerValues != null){
                        lastMoviesUpdateTime = headerValues.get(0);
                    }
                }
            };
            // if we already have last modified time we test for new data
            if ( lastMoviesUpdateTime.isEmpty()) {
                MasterController.getInstance().doReadMediaMovies(moviesUploadedHandler);
            } else {
                MasterController.getInstance().doConditionalReadMediaMovies(moviesUploadedHandler, lastMoviesUpdateTime);
            }

        }

    }

    /**
     * Uses _emptyText and _mediaGrid directly, so it needs the view created. Sorting compares Name
     * with String order, so every item needs a non-null name. A new adapter replaces the old one
     * on every call, so all cards are rebound.
     */
    private void updateAdapter() {
        if (_medias == null || _medias.length == 0) {
            _emptyText.setVisibility(View.VISIBLE);
        } else {
            _emptyText.setVisibility(View.INVISIBLE);
        }
        Arrays.sort(_medias, new Comparator<Media>() {
            @Override
            public int compare(Media lhs, Media rhs) {
                return lhs.Name.compareTo(rhs.Name);
            }
        });
        // One column selects the list card layout, and more columns use the grid card layout.
        boolean isList = ((GridLayoutManager) _mediaGrid.getLayoutManager()).getSpanCount() == 1;
        int layoutId = isList ? R.layout.media_record_list_item : R.layout.media_record_grid_item;
        _mediaGrid.setAdapter(new MediaAdapter(layoutId, _medias));
    }
}

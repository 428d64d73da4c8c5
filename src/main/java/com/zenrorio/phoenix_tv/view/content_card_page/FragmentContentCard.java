/*
 * Shows a detail card for one programme guide event: the title with its start time, the
 * description, progress and elapsed/remaining time, the poster, genres, country and year, staff,
 * and a second button that either starts playback or toggles a reminder. The event, and optionally
 * its channel, arrive as fragment arguments from newInstance. onCreate reads them and fixes the
 * start, end and current time. onViewCreated fills the text and, for MDS events, asks the
 * presenter for details, which come back through the FragmentContentCardView callbacks. While the
 * fragment is resumed, a shared interval timer re-runs the button, progress and time updates until
 * onDestroy releases it.
 */
package com.zenrorio.phoenix_tv.view.content_card_page;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.bumptech.glide.Glide;
import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.helpers.room.AppDatabase;
import com.zenrorio.helpers.room.MdsProgram;
import com.zenrorio.helpers.room.NotificationWithProgramm;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.mds_api.Models.Country;
import com.zenrorio.phoenix.mds_api.Models.Genres;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.Staff;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.presenter.contentcard_page.FragmentContentCardPresenter;
import com.zenrorio.phoenix_tv.utils.IntervalUpdateUtils;
import com.zenrorio.phoenix_tv.utils.TimeTitleSpannableUtils;
import com.zenrorio.phoenix_tv.utils.TimeUtils;
import com.zenrorio.phoenix_tv.view.BaseView;
import com.zenrorio.phoenix_tv.view.content_card_page.interfaces.FragmentContentCardView;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FragmentContentCard extends BaseView implements FragmentContentCardView {
    public final static String TAG = FragmentContentCard.class.getSimpleName();
    private static final String CHANNEL = "channel";
    public static final String EPG = "epg";

    private FragmentContentCard.ViewHolder viewHolder;
    /**
     * Checked by the second button's click handler before it acts; updateActiveState sets it to
     * true.
     */
    private boolean isActiveSeconAction = true;

    //strings
    private String[] btnTexts;
    /**
     * Filled from resources by initDimens in onCreate; imageWidth and imageHeight below size the
     * Glide poster load.
     */
    private float btnTextSize;
    private String programTimeFormat;
    private String[] programTimeStatus;
    //images
    private int imageWidth;
    private int imageHeight;
    //timer
    private Disposable disposable;
    //time
    private long currentTimeMillis;
    /**
     * Start and end of the event in epoch milliseconds, copied in onCreate. They are boxed, so
     * they must be set before any time arithmetic unboxes them.
     */
    private Long startTime;
    private Long endTime;

    //reciever status
    private Boolean isReceiverOnline = true;
    /**
     * Set only by the two-argument newInstance; otherwise it stays null and updateButtons skips
     * updateActiveState.
     */
    private Channel channel;
    private EpgEvent epgEvent;
    private boolean isMdsOnline = true;

    /**
     * Filled by the MVP library through FragmentContentCard$$PresentersBinder, which assigns a new
     * FragmentContentCardPresenter to this field.
     */
    @InjectPresenter
    FragmentContentCardPresenter fragmentContentCardPresenter;

    /**
     * Public no-argument constructor, kept so the framework can recreate the fragment; data
     * travels through the argument Bundle instead.
     */
    public FragmentContentCard() {

    }

    /**
     * Stores only the event under EPG, so channel stays null and the second action's signal check
     * never runs.
     */
    public static FragmentContentCard newInstance(EpgEvent epgEvent) {
        Bundle args = new Bundle();
        args.putParcelable(EPG, epgEvent);

        FragmentContentCard fragment = new FragmentContentCard();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores the channel under CHANNEL; onCreate reads it back so that updateButtons can run
     * updateActiveState.
     */
    public static FragmentContentCard newInstance(EpgEvent epgEvent, Channel channel) {
        Bundle args = new Bundle();
        args.putParcelable(CHANNEL, channel);
        args.putParcelable(EPG, epgEvent);

        FragmentContentCard fragment = new FragmentContentCard();
        fragment.setArguments(args);
        return fragment;


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentContentCard = inflater.inflate(R.layout.fragment_tv_card, container, false);
        viewHolder = new FragmentContentCard.ViewHolder(fragmentContentCard);
        viewHolder.scrollView.getHolder().setView(viewHolder.btnSeconAction, View.FOCUS_UP);
        return viewHolder.view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            epgEvent = argument.getParcelable(EPG);
            channel = argument.getParcelable(CHANNEL);
        }
        initDimens();
        // Precondition: the arguments must carry an EPG event; if epgEvent is null, this line
        // fails.
        startTime = epgEvent.getStartTime();
        endTime = epgEvent.getEndTime();
        // The clock is read only here. Progress, time text and the button icon measure against
        // this instant on every tick, while the button label and click handler read the live
        // clock.
        currentTimeMillis = System.currentTimeMillis();

    }

    /**
     * Called from updateButtons on each refresh when a channel is present; it runs the signal
     * check and marks the second action active.
     */
    void updateActiveState(Channel channel) {
        isLostMainSignal(channel);
        isActiveSeconAction = true;


    }


    /**
     * Loads button labels, text size, the time format, status strings and poster size through
     * ResourceHelper.
     */
    void initDimens() {
        btnTexts = ResourceHelper.getStringArray(R.array.content_card_btns);
        btnTextSize = ResourceHelper.getPixeDimension(R.dimen.content_card_btn_text_size);
        programTimeFormat = ResourceHelper.getString(R.string.tv_page_program_item_program_time_format);
        programTimeStatus = ResourceHelper.getStringArray(R.array.program_time_status);
        imageWidth = ResourceHelper.getPixeDimension(R.dimen.content_card_image_width);
        imageHeight = ResourceHelper.getPixeDimension(R.dimen.content_card_image_height);
        Log.d(TAG, "initDimens: " + btnTextSize);
    }

    /**
     * Loads the drawable from the application context and sets its bounds to its intrinsic width
     * and height.
     */
    private Drawable getLeftDrawable(int id) {
        Drawable info = ContextCompat.getDrawable(App.getContext(), id);
        info.setBounds(0, 0, info.getIntrinsicWidth(), info.getIntrinsicHeight());
        return info;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        freeTimer();
    }

    /**
     * Unregisters the subscription from IntervalUpdateUtils and then disposes it. This is skipped
     * when no subscription exists or it is already disposed, so repeated calls do nothing extra.
     */
    private void freeTimer() {
        if (disposable != null && !disposable.isDisposed()) {
            IntervalUpdateUtils.getInstance().removeUpdateListener(disposable);
            disposable.dispose();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        viewHolder.btnBack.requestFocus();
        freeTimer();
        updateCommon();
        disposable = IntervalUpdateUtils.getInstance().addUpdateListener(o -> {
            Log.d(TAG, "onCreate: timer " + o);
            updateCommon();
        });
    }

    /**
     * Refreshes the time-dependent parts in this order: the button label and click action, then
     * the progress bar, then the elapsed/remaining text.
     */
    private void updateCommon() {
        updateButtons();
        updateProgressBar();
        updateTimeText();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        setData();

    }

    /**
     * The title gets the formatted start time added as a span. Only MDS events go to the presenter
     * for details, so other events show the title, description and timing only.
     */
    private void setData() {
        viewHolder.programName.setText(TimeTitleSpannableUtils.addSpannableTimeToTitle(epgEvent.getName(), TimeUtils.formatDateMilis(null, startTime)));
        viewHolder.programDesrcription.setText(epgEvent.getDescription());

        if (epgEvent instanceof MdsEpgEvent) {
            fragmentContentCardPresenter.updateShow((MdsEpgEvent) epgEvent);
        }

    }

    private void updateStaff() {

        fragmentContentCardPresenter.updateStaff();
    }

    /**
     * Loads the poster only for MDS events with a non-null, non-empty URL, scaled to the
     * dimensions from initDimens. The default banner shows while loading and a different default
     * banner on failure.
     */
    private void updateImage() {
        if (epgEvent instanceof MdsEpgEvent) {
            String imageUrl = epgEvent.getPosterUrl();
            if (imageUrl != null && !imageUrl.equals(""))
                Glide.with(this).load(imageUrl)
                        .placeholder(R.drawable.default_banner)
                        .error(R.drawable.default_banner_320x180)
                        .override(imageWidth, imageHeight)
                        .into(viewHolder.programImage);
        }
    }


    @Override
    public void updateYearCountry(String year, List<Country> countries) {
        StringBuilder resultCountry = new StringBuilder("");

        for (Country country : countries)
            if (resultCountry.length() == 0)
                resultCountry.append(country.getName());
            else
                resultCountry.append(", " + country.getName());


        viewHolder.programCountryYear.setVisibility(View.VISIBLE);
        viewHolder.programCountryYear.setText(year + ", " + resultCountry.toString());
    }

    @Override
    public void updateGenres(List<Genres> genres) {
        StringBuilder result = new StringBuilder("");
        if (genres != null) {
            for (Genres genre : genres) {
                if (genre == null) {
                    continue;
                }
                result.append(result.toString().equals("") ? genre.name : String.format(", %s", genre.name));
            }
            viewHolder.programGenres.setVisibility(View.VISIBLE);
            viewHolder.programGenres.setText(result);
        }
    }


    @SuppressLint("NewApi")
    private void updateButtons() {

            // Back just delegates to the host activity's back handling.
            viewHolder.btnBack.setOnClickListener(v -> getActivity().onBackPressed());

            AppDatabase.Companion.getInstance(App.getContext()).notificationDao().getAll()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(notificationWithProgramms -> {
                        List<MdsEpgEvent> mdsEpgEvents = new ArrayList<>();
                        for (NotificationWithProgramm notificationWithProgramm : notificationWithProgramms) {
                            List<MdsProgram> events = notificationWithProgramm.getMdsProgram();
                            // Notifications without a programme list contribute nothing.
                            if (events != null) {
                                mdsEpgEvents.addAll(events);
                            }

                        }
                        return mdsEpgEvents;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mdsEpgEvents -> {
                        // Uses the snapshot time: the remember icon before the start, the watch
                        // icon from then on.
                        viewHolder.btnSeconAction.setCompoundDrawablesRelativeWithIntrinsicBounds(getLeftDrawable((currentTimeMillis < startTime)
                                ? R.drawable.ic_btn_remember
                                : R.drawable.ic_btn_watch), null, null, null);
                        // Chosen by the live clock. A started event reads watch; an upcoming one
                        // reads remove-reminder if the stored list contains it (by equals) and
                        // remind otherwise. For example, an event ten minutes away with a saved
                        // reminder shows the remove text.
                        viewHolder.btnSeconAction.setText(
                                (epgEvent.getStartTime() < System.currentTimeMillis())
                                        ? ResourceHelper.getString(R.string.action_watch)
                                        : (mdsEpgEvents.contains(epgEvent))
                                        ? ResourceHelper.getString(R.string.tv_reminder_remove)
                                        : ResourceHelper.getString(R.string.tv_action_remind)

                        );

                        if (channel != null) {
                            updateActiveState(channel);
                        }

                        // The clock is checked again at click time. Started events open playback
                        // through LeanbackMainActivity, so the host must be that activity.
                        // Upcoming ones toggle membership in this refresh's list, swap the label
                        // and ask the activity to add or remove the notification; the next tick
                        // reloads the list from the database.
                        viewHolder.btnSeconAction.setOnClickListener(v -> {
                            if (isActiveSeconAction) {
                                if (epgEvent.getStartTime() < System.currentTimeMillis()) {
                                    ((LeanbackMainActivity) getActivity()).startVideoPlaybackFragment(epgEvent);
                                    viewHolder.btnSeconAction.setText(ResourceHelper.getString(R.string.action_watch));
                                } else {
                                    if (mdsEpgEvents.contains(epgEvent)) {
                                        mdsEpgEvents.remove(epgEvent);
                                        viewHolder.btnSeconAction.setText(ResourceHelper.getString(R.string.tv_action_remind));
                                        ((LeanbackMainActivity) getActivity()).removeNotification(epgEvent);
                                    } else {
                                        // This cast requires any upcoming event shown here to be
                                        // an MdsEpgEvent.
                                        mdsEpgEvents.add((MdsEpgEvent) epgEvent);
                                        viewHolder.btnSeconAction.setText(ResourceHelper.getString(R.string.tv_reminder_remove));
                                        ((LeanbackMainActivity) getActivity()).addNotification(epgEvent);
                                    }
                                }
                            }
                        });
            }

        );



    }

    /**
     * Passes the total duration and the time elapsed since the start, both measured from the
     * onCreate snapshot; elapsed is negative for an upcoming event. For example, a start at 10:00,
     * an end at 11:00 and a snapshot at 10:15 give 3,600,000 total and 900,000 elapsed.
     */
    private void updateTimeText() {
        long time = currentTimeMillis - startTime;
        long allTime = endTime - startTime;

        viewHolder.programTime.setText(TimeUtils.formatDateMilisPastLeftUTC(allTime, time));
    }

    /**
     * The bar is shown only once the snapshot is past the start, with max and progress set to the
     * duration and elapsed milliseconds cast to int. For example, a 60-minute show 15 minutes in
     * gives max 3,600,000 and progress 900,000. Before the start, the bar keeps its layout
     * visibility.
     */
    private void updateProgressBar() {
        if (currentTimeMillis > startTime) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setMax((int) (endTime - startTime));
            viewHolder.progressBar.setProgress((int) (currentTimeMillis - startTime));
        }
    }

    @Override
    public void updateView() {
        updateProgressBar();
        updateTimeText();
        updateButtons();
        fragmentContentCardPresenter.updateGenres();
        fragmentContentCardPresenter.updateYearCountry();
        fragmentContentCardPresenter.updateStaff();
        updateImage();

    }

    /**
     * The item must be a Channel. Both sources offline means the signal is lost with no image
     * (-1). A channel with only the independent mode is lost when the receiver is offline
     * (ic_no_stb), and one with only OTT when MDS is offline (ic_no_ott). Channels with both modes
     * or neither are lost only in the first case.
     */
    protected Pair<Boolean, Integer> isLostMainSignal(Object item) {

        Channel channel = (Channel) item;
        boolean resultState = false;
        int errorSignalImage = -1;
        // isReceiverOnline is boxed, so it must not be null when it is unboxed here.
        if (!isReceiverOnline && !isMdsOnline) {
            resultState = true;
        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT) && !channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) {
            if (!isReceiverOnline) {
                resultState = true;
                errorSignalImage = R.drawable.ic_no_stb;
            }
        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT) && !channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {
            if (!isMdsOnline) {
                resultState = true;
                errorSignalImage = R.drawable.ic_no_ott;
            }

        }


        return new Pair<>(resultState, errorSignalImage);
    }


    /**
     * Stores both flags, then runs updateView, which also repeats the presenter detail requests
     * and the notification reload.
     */
    public void updateConnectionStatus(Boolean isReceiverOnline, boolean isMdsOnline) {

        this.isReceiverOnline = isReceiverOnline;
        this.isMdsOnline = isMdsOnline;
        updateView();
    }

    @Override
    public void updateStaffPerson(Staff staff) {
        Log.d(TAG, "updateStaffPerson: " + staff.getPerson());

        String post = staff.post.toLowerCase();

        if (post.equals(Staff.StaffPost.PRODUCER.getPostName()))
            updateCastRow(staff, viewHolder.producerName, viewHolder.tableRowProducer);
        else if (post.equals(Staff.StaffPost.ACTOR.getPostName()))
            updateCastRow(staff, viewHolder.actorName, viewHolder.tableRowActor);
        else if (post.equals(Staff.StaffPost.SCREENWRITER.getPostName()))
            updateCastRow(staff, viewHolder.screenWriterName, viewHolder.tableRowScreenWriterName);


    }

    @Override
    public void updateStaffPerson(List<Staff> list) {

        for (Staff staff : list) {

            Log.d(TAG, "updateStaffPerson: " + staff.getPerson());

            String post = staff.post.toLowerCase();

            if (post.equals(Staff.StaffPost.PRODUCER.getPostName()))
                updateCastRow(staff, viewHolder.producerName, viewHolder.tableRowProducer);
            else if (post.equals(Staff.StaffPost.ACTOR.getPostName()))
                updateCastRow(staff, viewHolder.actorName, viewHolder.tableRowActor);
            else if (post.equals(Staff.StaffPost.SCREENWRITER.getPostName()))
                updateCastRow(staff, viewHolder.screenWriterName, viewHolder.tableRowScreenWriterName);

        }
    }

    /**
     * Shows the row and appends the person's name to the text already in the view. For example,
     * existing "A" plus person B gives "A, B", while an empty view gets just the name.
     */
    private void updateCastRow(Staff staff, TextView personName, TableRow castRow) {
        castRow.setVisibility(View.VISIBLE);
        String name = personName.getText().toString();
        if (name.isEmpty())
            name = staff.getPerson().name;
        else
            name += ", " + staff.getPerson().name;

        personName.setText(name);
    }


    /**
     * Looks up each card view once from the inflated layout, so the fragment works with fields
     * rather than repeated findViewById calls.
     */
    class ViewHolder {
        private final View view;
        private final ScrollViewWithoutClosestFocus scrollView;
        private final TextView programName;
        private final TextView programDesrcription;
        private final ViewGroup mainInfoContainer;
        private final ConstraintLayout btnContainer;
        private final Button btnSeconAction;
        private final Button btnBack;
        private final ProgressBar progressBar;
        private final TextView programTime;
        private final TextView programGenres;
        private final TextView programCountryYear;
        private final ImageView programImage;
        private final TableLayout staffTable;
        private final TableRow tableRowProducer;
        private final TableRow tableRowActor;
        private final TableRow tableRowScreenWriterName;
        private final TextView producerName;
        private final TextView actorName;
        private final TextView screenWriterName;


        public ViewHolder(View view) {
            this.view = view;

            scrollView = view.findViewById(R.id.content_card_scroll_view);
            programName = view.findViewById(R.id.tv_tv_card_program_name);
            programDesrcription = view.findViewById(R.id.tv_tv_card_program_description);
            mainInfoContainer = view.findViewById(R.id.content_card_main_info);
            btnContainer = view.findViewById(R.id.ll_tv_card_btn_container);

            // On any focus change in the window, the button row stays fully opaque only while one
            // of its direct children has focus. Otherwise the buttons drop to 0.6 alpha and the
            // info block to 0.8.
            btnContainer.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
                btnContainer.setAlpha((btnContainer.indexOfChild(newFocus) == -1) ? 0.6f : 1f);
                mainInfoContainer.setAlpha((btnContainer.indexOfChild(newFocus) == -1) ? 0.8f : 1f);
            });
            btnSeconAction = view.findViewById(R.id.content_page_btn_second_action);
            btnBack = view.findViewById(R.id.content_page_btn_back);
            // Sets the initial focus; onResume requests it again.
            btnBack.requestFocus();
            progressBar = view.findViewById(R.id.progress_bar);
            programTime = view.findViewById(R.id.tv_tv_card_program_time);

            programGenres = view.findViewById(R.id.tv_tv_card_program_genres);
            programCountryYear = view.findViewById(R.id.tv_tv_card_program_country);
            programImage = view.findViewById(R.id.iv_tv_card_icon);

            staffTable = view.findViewById(R.id.tl_tv_card_info_decription_additional);
            tableRowProducer = view.findViewById(R.id.table_row_producer);
            tableRowActor = view.findViewById(R.id.table_row_cast);
            tableRowScreenWriterName = view.findViewById(R.id.table_row_screenwriter);

            producerName = view.findViewById(R.id.tv_tv_card_program_producer_name);
            actorName = view.findViewById(R.id.tv_tv_card_program_cast);
            screenWriterName = view.findViewById(R.id.tv_tv_card_program_screenwriter);


        }
    }


}

/*
 * Binds a mixed list of EPG events and Calendar date headers to a RecyclerView, choosing the row
 * type by the runtime class of each entry. For each event it fills in time, progress, title,
 * poster and the second action button. For an event that has started, it subscribes the holder to
 * IntervalUpdateUtils, so updateTimers refreshes the progress on each tick and drops the row once
 * the event ends. Clicks go to OnTvGridClickListener with payloads that differ by button and by
 * whether the event has started. The reminder list mdsEpgEvents is shared with the caller: the
 * second button toggles entries in it and setNotifyEvents replaces its contents.
 */
package com.zenrorio.phoenix_tv.view.tv_page.adapters;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix_tv.LeanbackMainActivity;
import com.zenrorio.phoenix_tv.utils.IntervalUpdateUtils;
import com.zenrorio.phoenix_tv.utils.TimeTitleSpannableUtils;
import com.zenrorio.phoenix_tv.utils.TimeUtils;
import com.zenrorio.phoenix_tv.view.tv_page.decorators.item.ProgramItemViewDecorator;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnTvGridClickListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.OnTvGridFocusChangeListener;
import com.zenrorio.phoenix_tv.view.tv_page.interfaces.TvGridClass;
import com.zenrorio.smotritv.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

@SuppressLint("NewApi")
public class ProgramAdapter extends RecyclerView.Adapter<ProgramItemViewDecorator.ViewHolder>
        implements TvAdapter {

    public static final String TAG = ProgramAdapter.class.getSimpleName();

    /**
     * View types returned by getItemViewType: TYPE_ITEM for an EpgEvent entry and TYPE_DATE for
     * any other entry, which onBindViewHolder then casts to Calendar.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_DATE = 1;

    /**
     * Rows in display order, each an EpgEvent or a Calendar date header; the list passed to the
     * constructor is used and modified directly, not copied.
     */
    private List<Object> epgEvents = new ArrayList<>();
    /**
     * Events the user has a reminder for; the second action button toggles entries, updateButton
     * reads it, and setNotifyEvents replaces its contents in place.
     */
    private final List<EpgEvent> mdsEpgEvents;
    private final OnTvGridFocusChangeListener onTvGridFocusChangeListener;
    private final OnTvGridClickListener onTvGridClickListener;
    /**
     * Holds the timer subscription most recently created by setTimer; onDetachedFromRecyclerView
     * and updateInvalidateSubscription dispose it.
     */
    private Disposable disposable;
    private String[] programButtonsText;
    private String programTimeFormat;
    private String[] programTimeStatus;
    /**
     * Starts true and changes only through updateCurrentMode; each bind passes it to
     * setActiveMode, and setTime makes the progress views visible only while it is false.
     */
    private boolean isNotActive;
    private ProgramItemViewDecorator programItemViewDecorator;
    /**
     * Unboxed in the item click handler, so setChannelNotActive needs to have run before the first
     * item click.
     */
    private Boolean channelNotActive;
    private View lastFocused;

    public ProgramAdapter(List<Object> epgEvents,
                          List<EpgEvent> mdsEpgEvents,
                          OnTvGridFocusChangeListener onTvGridFocusChangeListener,
                          OnTvGridClickListener onTvGridClickListener) {
        this.epgEvents = epgEvents;
        this.mdsEpgEvents = mdsEpgEvents;
        this.onTvGridFocusChangeListener = onTvGridFocusChangeListener;
        this.onTvGridClickListener = onTvGridClickListener;
        this.isNotActive = true;
        this.programItemViewDecorator = new ProgramItemViewDecorator();
        // Resource strings and arrays are loaded once here; setTime indexes into the arrays by
        // position.
        initDimens();
    }

    @Override
    public ProgramItemViewDecorator.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        ProgramItemViewDecorator.ViewHolder viewHolder;
        if (viewType == TYPE_ITEM) {
            View viewOfLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tv_fragment_rv_program_item, parent, false);
            viewHolder = (ProgramItemViewDecorator.ViewHolder) this.programItemViewDecorator.getViewHolder(viewOfLayout);


            // Listeners are attached once per holder and look up the entry with getAdapterPosition
            // at click time, so they follow whichever item the holder is bound to now.
            programItemViewDecorator.setOnFocusChangeListener(viewHolder, (v, hasFocus) -> onTvGridFocusChangeListener.onFocusChange(TvGridClass.PROGRAMS));

            //Touch inside
            viewHolder.buttonFirstAction.setOnClickListener(v ->
                    onTvGridClickListener.onClick(TvGridClass.PROGRAMS, new Pair<>(viewHolder.itemView, epgEvents.get(viewHolder.getAdapterPosition()))));
            // Toggles the reminder first, then sends a Pair of the removal flag and the event; for
            // an event that has already started, the flag is false and the reminder list is
            // unchanged.
            viewHolder.buttonSecondAction.setOnClickListener(v ->
            {
                EpgEvent epgEvent = (EpgEvent) epgEvents.get(viewHolder.getAdapterPosition());
                onTvGridClickListener.onClick(TvGridClass.PROGRAMS, new Pair<Boolean, EpgEvent>(isNeedRemoveNotification(epgEvent), epgEvent));
            });

            //Touch program item
            setClickListener(viewHolder);

            viewHolder.isDate = false;
        } else {
            View viewOfLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_fragment_rv_program_item_date, parent, false);
            viewHolder = (ProgramItemViewDecorator.ViewHolder) this.programItemViewDecorator.getViewHolder(viewOfLayout);
            viewHolder.isDate = true;
        }
        return viewHolder;
    }

    /**
     * For an event that has not started, removes it and returns true if it is present, otherwise
     * adds it and returns false; a started event leaves the list alone and returns false.
     */
    private boolean isNeedRemoveNotification(EpgEvent epgEvent) {
        boolean isReminderRemove = false;
        if (epgEvent.getStartTime() >= System.currentTimeMillis()) {
            if (mdsEpgEvents.contains(epgEvent)) {
                mdsEpgEvents.remove(epgEvent);
                isReminderRemove = true;
            } else {
                mdsEpgEvents.add(epgEvent);
            }
        }
        return isReminderRemove;
    }

    /**
     * Sends a Pair of item view and event when the channel is inactive and the activity flag
     * allows opening the card, or when the event is still in the future. A started event on an
     * active channel is sent as the bare event, so the listener can tell the cases apart by
     * payload type.
     */
    private void setClickListener(ProgramItemViewDecorator.ViewHolder viewHolder) {
        viewHolder.itemContainer.setOnClickListener(v -> {
            EpgEvent epgEvent = (EpgEvent) epgEvents.get(viewHolder.getAdapterPosition());
            if (channelNotActive && LeanbackMainActivity.OPEN_CONTENT_CARD_WHEN_SIGNAL_LOST) {
                onTvGridClickListener.onClick(TvGridClass.PROGRAMS, new Pair<>(viewHolder.itemView, epgEvents.get(viewHolder.getAdapterPosition())));
            } else {
                if (epgEvent.getStartTime() <= System.currentTimeMillis()) {
                    onTvGridClickListener.onClick(TvGridClass.PROGRAMS, epgEvents.get(viewHolder.getAdapterPosition()));
                } else {
                    onTvGridClickListener.onClick(TvGridClass.PROGRAMS, new Pair<>(viewHolder.itemView, epgEvents.get(viewHolder.getAdapterPosition())));
                }
            }
        });
    }

    void initDimens() {
        programTimeFormat = ResourceHelper.getString(R.string.tv_page_program_item_program_time_format);
        this.programTimeStatus = ResourceHelper.getStringArray(R.array.program_time_status);
        this.programButtonsText = ResourceHelper.getStringArray(R.array.program_btns);
    }

    @Override
    public int getItemViewType(int position) {
        return epgEvents.get(position) instanceof EpgEvent ? TYPE_ITEM : TYPE_DATE;
    }

    @Override
    public void onBindViewHolder(ProgramItemViewDecorator.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            EpgEvent epgEvent = (EpgEvent) epgEvents.get(position);

            // In debug mode, event times are rewritten before binding so that items start and end
            // within seconds.
            if (LeanbackMainActivity.currentMode == (LeanbackMainActivity.Mode.type.DEBUG)) {
                initTestData(position);
            }

            // setTime also writes the button text and icon, but updateButton runs after it, so its
            // text and icon are the ones that remain.
            setTime(epgEvent, viewHolder);
            setTitle(epgEvent, viewHolder);
            setTimer(epgEvent, viewHolder);
            if (epgEvent instanceof MdsEpgEvent) {
                setImage((MdsEpgEvent) epgEvent, viewHolder);
            }

            updateButton(epgEvent, viewHolder);

            programItemViewDecorator.setActiveMode(viewHolder, isNotActive);
        } else {
            // Compares the header's day of year with today's: today 100 and header 101 gives the
            // tomorrow pattern. Any other difference uses the pattern with day of month, month
            // name and weekday name in the default locale.
            Calendar today = Calendar.getInstance();
            Calendar epgEventDate = (Calendar) epgEvents.get(position);
            if ((epgEventDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR)) == 1) {
                viewHolder.dateItemText.setText(String.format(ResourceHelper.getString(R.string.tv_page_date_item_pattern_tomorrow),
                        ResourceHelper.getString(R.string.tomorrow),
                        epgEventDate.get(Calendar.DAY_OF_MONTH),
                        epgEventDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
            } else {
                viewHolder.dateItemText.setText(String.format(ResourceHelper.getString(R.string.tv_page_date_item_pattern),
                        epgEventDate.get(Calendar.DAY_OF_MONTH),
                        epgEventDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                        epgEventDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
            }
        }
    }

    private void updateButton(EpgEvent epgEvent, ProgramItemViewDecorator.ViewHolder viewHolder) {

        // A future event gets the remember icon, with the remove-reminder text if it is in
        // mdsEpgEvents or the remind text otherwise; a started event gets the watch icon and the
        // watch text.
        int btnPlayImage = R.drawable.ic_btn_remember;
        if (System.currentTimeMillis()

                >= epgEvent.getStartTime()) {
            btnPlayImage = R.drawable.ic_btn_watch;
        }
        viewHolder.buttonSecondAction.setCompoundDrawablesRelativeWithIntrinsicBounds(getLeftDrawable(btnPlayImage), null, null, null);

        String secondActionButtonText = epgEvent.getStartTime() >= System.currentTimeMillis()
                && mdsEpgEvents.contains(epgEvent) ? ResourceHelper.getString(R.string.tv_reminder_remove)
                : ResourceHelper.getString(R.string.tv_action_remind);
        secondActionButtonText = epgEvent.getStartTime()

                >= System.currentTimeMillis()
                ? secondActionButtonText

                :
                ResourceHelper.getString(R.string.action_watch);

        viewHolder.buttonSecondAction.setText(secondActionButtonText);

    }

    private void setSecondActionButtonNotificationText(Button buttonSecondAction, String string) {
        buttonSecondAction.setText(string);
        buttonSecondAction.requestLayout();
    }

    /**
     * Only started events get a ticking subscription; any previous one on the holder is disposed
     * first so a rebound holder does not stack listeners. Future events get no timer and are
     * refreshed only when rebound.
     */
    private void setTimer(EpgEvent mdsEpgEvent, ProgramItemViewDecorator.ViewHolder viewHolder) {
        long curTime = System.currentTimeMillis();
        long startTime = mdsEpgEvent.getStartTime();
        if (curTime >= startTime) {
            freeTimerDisposable(viewHolder);
            viewHolder.disposable = IntervalUpdateUtils.getInstance().addUpdateListener(o -> updateTimers(viewHolder));
            disposable = viewHolder.disposable;
        }
    }

    private void freeTimerDisposable(ProgramItemViewDecorator.ViewHolder holder) {
        if (holder.disposable != null && !holder.disposable.isDisposed()) {
            holder.disposable.dispose();
        }
    }

    /**
     * Debug rewrite of times: position 0 starts now, each later item starts 10 s after the
     * previous item's start, and each lasts 10 s. With now = T and item 0 already bound, item 0
     * spans T to T+10000 and item 1 spans T+10000 to T+20000.
     */
    void initTestData(int position) {
        int startPosition = 0;
        MdsEpgEvent startEpg = ((MdsEpgEvent) this.epgEvents.get(position == startPosition ? startPosition : position - 1));
        MdsEpgEvent currentEpg = ((MdsEpgEvent) this.epgEvents.get(position));
        if (position != startPosition) {
            currentEpg.setStartTime(startEpg.getStartTime() + 10000);
        } else {
            currentEpg.setStartTime(System.currentTimeMillis());
        }
        currentEpg.setEndTime(currentEpg.getStartTime() + 10000);
    }


    /**
     * Loads the poster at 320x180 and shows the default banner if the load fails.
     */
    private void setImage(MdsEpgEvent mdsEpgEvent, ProgramItemViewDecorator.ViewHolder viewHolder) {
        Glide.with(App.getContext())
                .load(mdsEpgEvent.getPosterUrl())
                .override(320, 180)
                .error(R.drawable.default_banner_320x180)
                .into(viewHolder.programImage);
    }

    private void setTitle(EpgEvent epgEvent, ProgramItemViewDecorator.ViewHolder viewHolder) {
        viewHolder.programName.setText(TimeTitleSpannableUtils.addSpannableTimeToTitle(epgEvent.getName(), TimeUtils.formatDateMilis(null, epgEvent.getStartTime())));
    }

    private void setTime(EpgEvent mdsEpgEvent, ProgramItemViewDecorator.ViewHolder viewHolder) {
        long curTime = System.currentTimeMillis();
        long startTime = mdsEpgEvent.getStartTime();
        long endTime = mdsEpgEvent.getEndTime();
        // Times are in milliseconds, cast to int for the progress bar. Start 10:00, end 11:00 and
        // now 10:15 give max 3,600,000 and progress 900,000, a quarter full.
        int progress = (int) (curTime - startTime);
        int fullDuration = (int) (endTime - startTime);
        if (curTime >= startTime) {
            if (!this.isNotActive)
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setMax(fullDuration);
            viewHolder.progressBar.setProgress(progress);
            viewHolder.progresBarTime.setText(TimeUtils.formatDateMilisPastLeftUTC(fullDuration, progress));
            viewHolder.buttonSecondAction.setText(programButtonsText[0]);
            viewHolder.buttonSecondAction.setCompoundDrawablesRelativeWithIntrinsicBounds(getLeftDrawable(R.drawable.ic_btn_watch), null, null, null);
        } else {
            // For a future event the bar is hidden, and the text shows programTimeStatus[2] with
            // the event's duration in the resource format.
            viewHolder.progressBar.setVisibility(View.GONE);
            if (!this.isNotActive)
                viewHolder.progresBarTime.setVisibility(View.VISIBLE);
            viewHolder.progresBarTime.setText(String.format(
                    Locale.getDefault(),
                    programTimeFormat,
                    programTimeStatus[2],
                    TimeUtils.formatDateMilisUTC(null, mdsEpgEvent.getEndTime() - startTime)));
            viewHolder.buttonSecondAction.setText(programButtonsText[1
                    ]);
            viewHolder.buttonSecondAction.setCompoundDrawablesRelativeWithIntrinsicBounds(getLeftDrawable(R.drawable.ic_btn_remember), null, null, null);
        }
        viewHolder.programDescription.setText(mdsEpgEvent.getDescription());
    }

    @SuppressLint("NewApi")
    private Drawable getLeftDrawable(int btnPlayImage) {
        Drawable drawable = ContextCompat.getDrawable(App.getContext(), btnPlayImage);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Rebinds every row so the new flag reaches setActiveMode and the visibility checks in
     * setTime.
     */
    public void updateCurrentMode(boolean isNotActive) {
        Log.d(TAG, "updateCurrentMode is not active " + isNotActive);
        this.isNotActive = isNotActive;
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public void onViewRecycled(ProgramItemViewDecorator.ViewHolder holder) {
        super.onViewRecycled(holder);
        holder.setSelected(false);
        freeTimerDisposable(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Runs on each interval tick for a holder whose event has started. A position of -1 means the
     * holder is no longer bound to a row, and the tick is ignored. Once the end time passes, the
     * event is removed and row 0 is rebound; otherwise only the time and progress views are
     * refreshed.
     */
    void updateTimers(ProgramItemViewDecorator.ViewHolder holder) {
        if (holder.getAdapterPosition() != -1) {
            EpgEvent epgEvent = (EpgEvent) epgEvents.get(holder.getAdapterPosition());
            long curTime = System.currentTimeMillis();
            if (curTime >= epgEvent.getEndTime()) {
                epgEvents.remove(epgEvent);
                notifyItemRemoved(holder.getAdapterPosition());
                notifyItemChanged(0);
            } else {
                setTime(epgEvent, holder);
            }

        }

    }

    @Override
    public int getItemCount() {
        return epgEvents.size();
    }

    /**
     * Drops every row, date headers included, and rebinds the whole list.
     */
    public void clear() {
        this.epgEvents.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes every event whose end time has passed, keeps date headers, and reports the count as
     * a removal from the start of the list; two ended events give notifyItemRangeRemoved(0, 2).
     */
    public void clearEvents() {
        long currentMilis = System.currentTimeMillis();
        int rangeDelete = 0;
        for (ListIterator<Object> iterator = this.epgEvents.listIterator(); iterator.hasNext(); ) {
            Object epgEvent = iterator.next();
            if (epgEvent instanceof EpgEvent && ((EpgEvent) epgEvent).getEndTime() < currentMilis) {
                iterator.remove();
                rangeDelete++;
            }
        }
        notifyItemRangeRemoved(0, rangeDelete);
    }

    @Override
    public void updateInvalidateSubscription() {
        Log.d(TAG, "updateInvalidateSubscription: ");
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        clearEvents();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Replaces the contents while keeping the same list object that was passed to the constructor.
     */
    public void setNotifyEvents(List<MdsEpgEvent> epgEvents) {
        this.mdsEpgEvents.clear();
        this.mdsEpgEvents.addAll(epgEvents);
    }

    public void setChannelNotActive(Boolean channelNotActive) {
        this.channelNotActive = channelNotActive;
    }
}

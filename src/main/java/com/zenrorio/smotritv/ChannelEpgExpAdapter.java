/*
 * Flattens a time-ordered guide into the groups of an expandable list and inserts a synthetic
 * date-header group wherever the day changes. Each event group has at most one child, a details
 * row with a description, text and action buttons. Group 0 is treated as the program now on air:
 * it gets a progress bar, and its button switches to the channel. Later groups offer buttons to
 * schedule viewing or recording, and on success the event is added to the shared scheduled
 * repository and the list is redrawn. Group rows look up the repository to show a
 * scheduled-viewing or scheduled-recording icon.
 */
package com.zenrorio.smotritv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.CommandHandler;
import com.zenrorio.smotritv.receiver.CommandResult;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ScheduleEvent;
import com.zenrorio.smotritv.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ChannelEpgExpAdapter extends BaseExpandableListAdapter {

    /**
     * Holds both the real events and the blank header events, in display order.
     */
    private ArrayList<EpgEvent> _epgEvents = new ArrayList<EpgEvent>();
    /**
     * Positions in _epgEvents that hold header entries; contains is a linear scan, repeated for
     * each group lookup.
     */
    private ArrayList<Integer> _dateHeaders = new ArrayList<Integer>();
    /**
     * Shared scratch calendar that every isSameDates call overwrites.
     */
    private Calendar _calendar = Calendar.getInstance();
    protected Channel _channel;
    private Context _context;
    private static final int EVENT_ITEM = 0;
    private static final int DATE_HEADER = 1;
    protected OnShareBtnClickListener _shareBtnListener;

    /**
     * Example: start times on day 5 at 10:00, day 5 at 22:00 and day 6 at 01:00 produce [e0, e1,
     * header(day 6 01:00), e2] with _dateHeaders [2]. No header is ever placed before the first
     * event, so group 0 is always a real event. events must not be null.
     */
    public ChannelEpgExpAdapter(ArrayList<EpgEvent> events, Context context, Channel ch){
        _channel = ch;
        // a date header item is inserted before the first event of every new day
        for(int i = 0; i < events.size(); i++) {
            if(i > 0 && !isSameDates(events.get(i - 1), events.get(i))) {
                // A header is a blank EpgEvent that carries only the start time of the first event
                // of its day.
                EpgEvent e = new EpgEvent();
                e._startTime = events.get(i)._startTime;
                _epgEvents.add(e);
                _dateHeaders.add(_epgEvents.size() - 1);
            }
            _epgEvents.add(events.get(i));
        }
        _context = context;
    }

    public void setShareBtnListener(OnShareBtnClickListener listener){
        _shareBtnListener = listener;
    }

    /**
     * Each group has at most one child, so the child is the group's own event and childPosition is
     * ignored.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return _epgEvents.get(groupPosition);
    }

    @Override
    public int getGroupType(int groupPosition) {
        return _dateHeaders.contains(groupPosition) ? DATE_HEADER : EVENT_ITEM;
    }

    /**
     * Must equal the number of distinct values getGroupType returns, so that the list keeps
     * recycled header and event views apart.
     */
    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Group 0 gets an immediate channel switch. Any other position gets a request to schedule a
     * viewing; its success handler records the event in the repository and calls
     * notifyDataSetChanged so the timer icon appears.
     */
    private View.OnClickListener getViewSwitchListner(final EpgEvent event, final int position){
        if(position != 0) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ScheduleEvent scheduleViewing = ScheduleEvent.fromEpgEvent(_channel,
                            event, ScheduleEvent.ScheduleEventType.VIEWING);
                    MasterController.getInstance().doScheduleViewing(scheduleViewing, new CommandHandler() {
                        @Override
                        public void OnError(CommandResult result) {
                            Toast.makeText(_context, R.string.scheduling_failure, Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void OnOk(CommandResult result) {
                            Toast.makeText(_context, R.string.scheduling_succes, Toast.LENGTH_SHORT).show();
                            MasterController.getInstance().getScheduledRepository().addEvent(scheduleViewing);
                            notifyDataSetChanged();
                        }
                    });
                }
            };
        }
        else{
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MasterController.getInstance().doSwitchChannel(_channel);
                }
            };
        }
    }

    /**
     * Same flow as scheduling a viewing, but with the RECORD type; the resulting RECORD entry
     * selects the record icon in getGroupView.
     */
    private View.OnClickListener getScheduleRecListener(final EpgEvent event){
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ScheduleEvent scheduleRecord = ScheduleEvent.fromEpgEvent(_channel, event, ScheduleEvent.ScheduleEventType.RECORD);
                    MasterController.getInstance().doScheduleRecord(scheduleRecord, new CommandHandler() {
                        @Override
                        public void OnError(CommandResult result) {
                            Toast.makeText(_context, R.string.scheduling_failure, Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void OnOk(CommandResult result) {
                            Toast.makeText(_context, R.string.scheduling_succes, Toast.LENGTH_SHORT).show();
                            MasterController.getInstance().getScheduledRepository().addEvent(scheduleRecord);
                            notifyDataSetChanged();
                        }
                    });
                }
            };
    }

    /**
     * Must match the position test in getViewSwitchListner, so that the label describes what the
     * button actually does. The record button is hidden for the program now on air.
     */
    private void adjustSwitchViewButton(TextView switchViewBtn, TextView recordBtn, int position){
        if(position == 0) {
            switchViewBtn.setText(_context.getString(R.string.switchfrom_epg));
            recordBtn.setVisibility(View.GONE);
        }
        else {
            switchViewBtn.setText(_context.getString(R.string.schedule_viewings));
            recordBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        EpgEvent event = _epgEvents.get(groupPosition);


        // A recycled view is reused as is, so every field below is set on each call to clear the
        // previous event's state.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.channel_epg_child, null);
        }

        TextView epgEventDescription = (TextView) convertView.findViewById(R.id.epg_list_item_description);
        epgEventDescription.setText(event._description);


        TextView epgEventText = (TextView) convertView.findViewById(R.id.epg_list_item_text);

        if(event._text.isEmpty()) {
            epgEventText.setVisibility(View.GONE);

        } else {
            epgEventText.setVisibility(View.VISIBLE);
            epgEventText.setText(event._text);
        }

        TextView watchSwitchBtn = (TextView) convertView.findViewById(R.id.view_switch_btn);
        watchSwitchBtn.setOnClickListener(getViewSwitchListner(event, groupPosition));

        TextView recordBtn = (TextView) convertView.findViewById(R.id.record_btn);
        recordBtn.setOnClickListener(getScheduleRecListener(event));

        adjustSwitchViewButton(watchSwitchBtn, recordBtn, groupPosition);


        return convertView;
    }



    @Override
    public int getChildrenCount(int groupPosition) {
        // Headers have no child, and neither does an event whose description and text are both
        // empty. For example, an event with only a program name cannot be expanded.
        return _dateHeaders.contains(groupPosition) ? 0 : (_epgEvents.get(groupPosition)._description.isEmpty() && _epgEvents.get(groupPosition)._text.isEmpty() ? 0 : 1);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Clamps the index to the last group; with an empty list this becomes get(-1), so callers
        // check isEmpty first.
        return _epgEvents.get(Math.min(groupPosition, _epgEvents.size() - 1));
    }

    @Override
    public int getGroupCount() {
        return _epgEvents.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Compares only Calendar.DATE, the day of the month, in the default time zone, and reads
     * _startTime as milliseconds.
     */
    private boolean isSameDates(EpgEvent first, EpgEvent second){
        _calendar.setTimeInMillis(first._startTime);
        int aDate = _calendar.get(Calendar.DATE);
        _calendar.setTimeInMillis(second._startTime);
        int bDate = _calendar.get(Calendar.DATE);

        return aDate == bDate;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The context must be a ChannelEPGActivity for the inflater cast. A new view is inflated
        // on every call and convertView is ignored, so no stale progress bar or icon carries over
        // from a recycled row.
        int itemType = getGroupType(groupPosition);
        LayoutInflater inflater = ((ChannelEPGActivity) _context).getLayoutInflater();
        EpgEvent event = _epgEvents.get(groupPosition);

        // The repository lookup runs for every row, header rows included, although only event rows
        // use the result.
        final ScheduleEvent.ScheduleEventType eventType = MasterController.getInstance()
                .getScheduledRepository().checkIfScheduled(event);
        switch(itemType) {
            case EVENT_ITEM : {
                convertView = inflater.inflate(R.layout.channel_epg_group, parent, false);

                TextView epgEventTime = (TextView) convertView.findViewById(R.id.epg_list_item_time);

                epgEventTime.setText(TimeUtil.getTimeFromUnixTime(event._startTime));

                TextView epgEventName = (TextView) convertView.findViewById(R.id.epg_list_item_name);
                epgEventName.setText(event._programName);

                // Both the range and the position of the progress bar are in seconds: the maximum
                // is the event's duration and the progress is the time already passed.
                if (groupPosition == 0) {
                    ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.current_progress_bar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(event.getDurationTimeSec());
                    progressBar.setProgress(event.getPassedTimeSec());
                }

                ImageView scheduledIndicator = (ImageView) convertView.findViewById(R.id.epg_shceduled_item_indicator);

                // An event with neither type keeps the layout's default indicator, since the view
                // was just inflated.
                if(eventType == ScheduleEvent.ScheduleEventType.RECORD){
                    scheduledIndicator.setBackground(_context.getResources().getDrawable(R.drawable.ic_timer_record));
                } else if(eventType == ScheduleEvent.ScheduleEventType.VIEWING) {
                    scheduledIndicator.setBackground(_context.getResources().getDrawable(R.drawable.ic_timer));
                }



                break;
            }
            case DATE_HEADER : {
                convertView = inflater.inflate(R.layout.channel_epg_date_header, parent, false);
                TextView epgEventDate = (TextView) convertView.findViewById(R.id.epg_list_item_date);
                epgEventDate.setText(TimeUtil.getDateFromUnixTime(event._startTime) + " ");
                // Header rows are disabled, and areAllItemsEnabled must therefore return false.
                convertView.setEnabled(false);
                break;
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever headers are inserted, so they are not
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Receives the event to share; ChannelEPGActivity supplies a listener that starts a
     * text-sharing intent for it.
     */
    public interface OnShareBtnClickListener{
        void OnShareBtnClick(EpgEvent event);
    }

}

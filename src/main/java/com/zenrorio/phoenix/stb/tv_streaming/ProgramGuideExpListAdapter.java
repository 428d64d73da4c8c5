/*
 * Builds an expandable program guide where each group is one calendar day of EPG events and each
 * child is one event. setEvents splits a time-ordered list wherever the day of year changes
 * between neighbours. Group headers are labelled from the group's first event relative to today,
 * and child rows show start time and name. One Calendar instance is shared as scratch by every
 * method, so each use sets its time first.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.smotritv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProgramGuideExpListAdapter extends BaseExpandableListAdapter {
    /**
     * Outer list is days in input order, inner list is that day's events in input order.
     */
    ArrayList<ArrayList<EpgEvent>> _events = new ArrayList<>();
    /**
     * Reused by setEvents, getGroupView and getGroupDate; every read is preceded by
     * setTimeInMillis, so no value survives between calls.
     */
    private Calendar _calendar = Calendar.getInstance();

    private int textPadding;

    public ProgramGuideExpListAdapter(Context context) {
        textPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Starts a new group each time an event's day of year differs from the previous event's. For
     * example, starts on day 100 at 22:00 and 23:30 and on day 101 at 00:30 give groups of 2 and
     * 1. An empty list leaves zero groups. Only adjacent events are compared, so the input should
     * already be sorted by start time.
     */
    public void setEvents(List<EpgEvent> events) {
        _events.clear();
        if (events.size() == 0) return;
        ArrayList<EpgEvent> currentList = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            if (i == 0) {
                currentList.add(events.get(i));
            } else {
                _calendar.setTimeInMillis(events.get(i - 1).getStartTime());
                int lastDate = _calendar.get(Calendar.DAY_OF_YEAR);

                _calendar.setTimeInMillis(events.get(i).getStartTime());
                int currentDate = _calendar.get(Calendar.DAY_OF_YEAR);
                if (lastDate != currentDate) {
                    _events.add(currentList);
                    currentList = new ArrayList<>();
                }
                currentList.add(events.get(i));
            }
        }
        // The last group is only added after the loop, because groups are closed only when the
        // next day starts.
        _events.add(currentList);
    }

    @Override
    public int getGroupCount() {
        return _events.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions past the end report no children instead of throwing.
        return _events.size() <= groupPosition ? 0 : _events.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _events.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _events.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are always 0 and hasStableIds is false, so the list cannot tell rows apart by id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private class GroupViewHolder{
        TextView groupTitle;
        ImageView expandIndicator;

        public GroupViewHolder(TextView groupTitle, ImageView expandIndicator) {
            this.groupTitle = groupTitle;
            this.expandIndicator = expandIndicator;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it carries a group holder; otherwise a fresh group
        // layout is inflated.
        if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_group_view, parent, false);
            TextView groupTitle = (TextView) convertView.findViewById(R.id.group_name);
            ImageView expandIndicator = (ImageView) convertView.findViewById(R.id.ivGroupIndicator);
            convertView.setTag(new GroupViewHolder(groupTitle, expandIndicator));
        }

        String text = "Далее";

        // Today's day of year, month and day of month are read before the calendar is moved to the
        // event's start.
        _calendar.setTimeInMillis(System.currentTimeMillis());
        int currentDayOfYear = _calendar.get(Calendar.DAY_OF_YEAR);
        int currentMonthOfYear = _calendar.get(Calendar.MONTH);
        int currentDayOfMonth = _calendar.get(Calendar.DAY_OF_MONTH);

        EpgEvent epgEvent = _events.get(groupPosition).get(0);
        _calendar.setTimeInMillis(epgEvent.getStartTime());
        int currentEventDayOfYear = _calendar.get(Calendar.DAY_OF_YEAR);

        // A difference of one day means tomorrow; the second test covers the year wrap, e.g. today
        // is 31 December (day 365) and the event is on day 1. Tomorrow shows a short date, today
        // keeps the default label, and any other day shows the date with the weekday.
        if (currentEventDayOfYear-currentDayOfYear==1 || (currentMonthOfYear==Calendar.DECEMBER && currentDayOfMonth==31 && currentEventDayOfYear==1)){
            text = "Завтра, ";
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            text += sdf.format(new Date(epgEvent.getStartTime()));
        }else if (currentDayOfYear==currentEventDayOfYear){
            text = "Далее";
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, EEEE", Locale.getDefault());
            text = sdf.format(new Date(epgEvent.getStartTime()));
        }


        try {
            // For the first group only, the first event is dropped once its start time has passed
            // and the list is told to redraw. At most one event goes per call, and the header text
            // above was already built from it.
            if (groupPosition == 0 && _events.get(groupPosition).size() > 0 && _events.get(groupPosition).get(0).getStartTime() < new Date().getTime()) {
                _events.get(groupPosition).remove(0);
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
        holder.groupTitle.setText(text);
        if (isExpanded)
            holder.expandIndicator.setImageResource(R.drawable.arrow_down);
        else
            holder.expandIndicator.setImageResource(R.drawable.arrow_up);

        return convertView;
    }

    /**
     * Returns the day of year of the group's first event; an empty group makes get(0) throw.
     */
    public int getGroupDate(int groupPosition) {
        EpgEvent epgEvent = _events.get(groupPosition).get(0);
        _calendar.setTimeInMillis(epgEvent.getStartTime());
        return _calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_guide_item, parent, false);
            ChildViewHolder childViewHolder = new ChildViewHolder();
            childViewHolder.time = (TextView) convertView.findViewById(R.id.start_time);
            childViewHolder.eventName = (TextView) convertView.findViewById(R.id.event_name);
            convertView.setTag(childViewHolder);
        }

        EpgEvent event = (EpgEvent) getChild(groupPosition, childPosition);

        ChildViewHolder childViewHolder = (ChildViewHolder) convertView.getTag();
        // A new formatter per row gives the event start as 24-hour hours and minutes in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        childViewHolder.time.setText(sdf.format(new Date(event.getStartTime())));
        childViewHolder.eventName.setText(event.getName());

        return convertView;
    }

    private class ChildViewHolder {
        TextView time;
        TextView eventName;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

/*
 * Groups program guide events into one expandable section per calendar day, with a date heading
 * over each section and a start time and name on each event row. setEvents parses each event's
 * start and end strings into milliseconds. It then splits the ordered list whenever the day of
 * year changes between neighbours, and the view methods read those groups. One Calendar instance
 * is shared by setEvents, getGroupView and getGroupDate, and each sets its time before reading
 * from it.
 */
package com.zenrorio.phoenix.mds_api;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenrorio.phoenix.mds_api.Models.MdsEpgEvent;
import com.zenrorio.phoenix.mds_api.Models.RestMdsEpgEvent;
import com.zenrorio.smotritv.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MDSProgramGuideExpListAdapter extends BaseExpandableListAdapter {

    /**
     * One list per day, in input order; every list holds at least one event because a new list is
     * only started just before an event is added to it.
     */
    ArrayList<ArrayList<MdsEpgEvent>> _events = new ArrayList<>();
    private Calendar _calendar = Calendar.getInstance();
    private int paddingPx;

    public MDSProgramGuideExpListAdapter(Context context) {
        // 14 dp of padding for the day headings, converted once for the screen density.
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
    }

    public void setEvents(ArrayList<MdsEpgEvent> events) {
        _events.clear();
        // Empty input leaves no groups, so getGroupCount returns 0.
        if (events.size() == 0) {
            return;
        }
        ArrayList<MdsEpgEvent> currentList = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            RestMdsEpgEvent event = (RestMdsEpgEvent) events.get(i);

            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
                event._startTime = format.parse(event._startTimeString).getTime();
            } catch (ParseException e) {
                // On a parse failure the event keeps its earlier time value and grouping goes on.
                e.printStackTrace();
            }
            try {
                event._endTime = format.parse(event._endTimeString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (i == 0) {
                currentList.add(event);
            } else {
                _calendar.setTimeInMillis(events.get(i - 1).getStartTime());
                int lastDate = _calendar.get(Calendar.DAY_OF_YEAR);
                _calendar.setTimeInMillis(events.get(i).getStartTime());
                int currentDate = _calendar.get(Calendar.DAY_OF_YEAR);

                // Groups split only between adjacent events, so events of one day form one group
                // only when they are next to each other in the input. For example, starts on day
                // 100 at 23:00 and day 101 at 01:00 close one group and open the next.
                if (lastDate != currentDate) {
                    _events.add(currentList);
                    currentList = new ArrayList<>();
                }
                currentList.add(event);
            }
        }
        // The last run is never closed inside the loop, so it is added here.
        _events.add(currentList);
    }

    @Override
    public int getGroupCount() {
        return _events.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reports no children for a position past the last group instead of throwing.
        if (_events.size() <= groupPosition) {
            return 0;
        }
        return _events.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _events.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _events.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0 and hasStableIds is false, so the list can't track items by id.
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Views are told apart by their tag, so a recycled child row is never reused as a heading.
        if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(20);
            textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            textView.setTextColor(textView.getResources().getColor(R.color.our_text_disabled));
            convertView = textView;
            convertView.setTag(new GroupViewHolder(textView));
        }

        String text = "Далее";
        _calendar.setTimeInMillis(System.currentTimeMillis());
        int currentDayOfYear = _calendar.get(Calendar.DAY_OF_YEAR);
        int currentMonth = _calendar.get(Calendar.MONTH);
        int currentDayOfMonth = _calendar.get(Calendar.DAY_OF_MONTH);


        RestMdsEpgEvent firstEvent = (RestMdsEpgEvent) _events.get(groupPosition).get(0);

        _calendar.setTimeInMillis(firstEvent._startTime);
        // A heading shows the default label for today's events. It shows the tomorrow label with
        // day and month when the event's day of year is one more than today's (day 45 today, day
        // 46 event). Any other day gets day, month and weekday.
        int eventDayOfYear = _calendar.get(Calendar.DAY_OF_YEAR);

        // Если последний день в году, и наступает новый год, он тоже успешно прокатит
        if (eventDayOfYear - currentDayOfYear == 1 || (currentMonth == 11 && currentDayOfMonth == 31 && eventDayOfYear == 1)) {
            text = "Завтра, " + new SimpleDateFormat("dd MMMM", Locale.getDefault()).format(new Date(firstEvent._startTime));
        } else if (currentDayOfYear != eventDayOfYear) {
            text = new SimpleDateFormat("dd MMMM, EEEE", Locale.getDefault()).format(new Date(firstEvent._startTime));
        }

        GroupViewHolder viewHolder = (GroupViewHolder) convertView.getTag();
        viewHolder.groupTitle.setText(text);

        return convertView;
    }

    public int getGroupDate(int groupPosition) {
        // Uses the first event, which every group has, as the group's day.
        RestMdsEpgEvent firstEvent = (RestMdsEpgEvent) _events.get(groupPosition).get(0);

        _calendar.setTimeInMillis(firstEvent._startTime);
        // Returns a day of year from 1 to 366, which carries no year.
        return _calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.program_guide_item, parent, false);

            holder = new ChildViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.start_time);
            holder.eventName = (TextView) convertView.findViewById(R.id.event_name);

            convertView.setTag(holder);
        }

        final RestMdsEpgEvent event = (RestMdsEpgEvent) getChild(groupPosition, childPosition);

        final ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
        // Start time as hours and minutes, formatted in the device's default locale.
        viewHolder.time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(event._startTime)));
        viewHolder.eventName.setText(event._programName);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView groupTitle;

        public GroupViewHolder(TextView groupTitle) {
            this.groupTitle = groupTitle;
        }
    }

    private class ChildViewHolder {
        TextView time;
        TextView eventName;
    }
}

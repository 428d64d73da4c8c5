/*
 * Lists one channel's timers in a nested RecyclerView, sorted by alarm time. Each row shows the
 * program's formatted start time and name, with a delete button. Delete clicks are only forwarded
 * to the listener passed in by TimerEventAdapter; this adapter never removes items itself.
 */
package com.zenrorio.phoenix.timers;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class TimerEventItemAdapter extends RecyclerView.Adapter<TimerEventItemAdapter.ViewHolder> {

    private int _layoutId;
    ArrayList<TimerEvent> items = new ArrayList<TimerEvent>();
    private TimerEventAdapter.OnDeleteTimerClickListener listener;

    public TimerEventItemAdapter(int layoutId, ArrayList<TimerEvent> timerEvents, TimerEventAdapter.OnDeleteTimerClickListener listener) {
        items = timerEvents;
        _layoutId = layoutId;
        // Collections.sort reorders the caller's list itself, so the group list held in
        // TimerEventAdapter's map is reordered too. Example: alarm times 300, 100, 200 become 100,
        // 200, 300.
        Collections.sort(items, new Comparator<TimerEvent>() {
            @Override
            public int compare(TimerEvent lhs, TimerEvent rhs) {
                return Long.compare(lhs.alarmTimeInMillis, rhs.alarmTimeInMillis);
            }
        });
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(_layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final TimerEvent timerEvent = items.get(position);

        if (timerEvent.type == TimerType.EPG_EVENT){

            EpgTimerEntityObject entityObject = (EpgTimerEntityObject)timerEvent.eventEntityObject;



            // A new formatter is built on each bind. The pattern gives the day and the full month
            // name in the default locale, then a literal word and the 24-hour time, such as 14:05.
            DateFormat df = new SimpleDateFormat("dd MMMM в HH:mm");
            String dateTimeString = df.format(new Date(entityObject.startTime));


            viewHolder.dateTime.setText(dateTimeString);
            viewHolder.name.setText(entityObject.programName);
            viewHolder.itemView.setVisibility(View.VISIBLE);

        }else {

            // A non-EPG timer keeps its position but is collapsed with GONE, yet its delete
            // listener is still set below.
            viewHolder.itemView.setVisibility(View.GONE);
        }

        // The listener is set again on every bind because holders are reused. The closure captures
        // the event for this position.
        viewHolder.deleteTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null){

                    listener.onDeleteTimerClick(timerEvent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView dateTime;
        ImageButton deleteTimerButton;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvName);
            dateTime = (TextView)itemView.findViewById(R.id.tvDateTime);
            deleteTimerButton = (ImageButton)itemView.findViewById(R.id.delete_timer);

        }
    }

}

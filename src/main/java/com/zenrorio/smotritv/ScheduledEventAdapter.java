/*
 * Feeds a ListView from a list of scheduled events, which setEvents sorts with the event
 * comparator. Each row shows a channel icon, an icon for the event type, a title, the channel name
 * and the start time. The row's delete button asks MasterController to remove that event. On
 * success it triggers updateRepository(false) on the scheduled repository; on failure it shows a
 * toast.
 */
package com.zenrorio.smotritv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.smotritv.receiver.Channel;
import com.zenrorio.smotritv.receiver.CommandHandler;
import com.zenrorio.smotritv.receiver.CommandResult;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ScheduleEvent;
import com.zenrorio.smotritv.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ScheduledEventAdapter extends BaseAdapter {
	private static final String TAG = ScheduledEventAdapter.class.getSimpleName();
	
	ArrayList<ScheduleEvent> _events = new ArrayList<ScheduleEvent>();
	/**
	 * Must be an Activity, because getView casts it to get a layout inflater.
	 */
	Context _context;
	
	public ScheduledEventAdapter(Context context) {
		_context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.scheduled_event_adapter_layout, null, false);
		}
		
		// The position is captured for the delete listener. Recycled rows get a new listener each
		// time, so the index always matches the current row.
		final int elementId = position;
		ScheduleEvent event = (ScheduleEvent) getEvent(position);
		Log.d(TAG, "channel " + event.getChannel());
				
		ImageView channelImage = (ImageView) convertView.findViewById(R.id.channel_image);
        ScheduleEvent.ScheduleEventType eventType = event.getType();
        ImageView typeImage = (ImageView) convertView.findViewById(R.id.event_type_ico);
        // Only RECORD and VIEWING set a background; any other type keeps whatever the recycled row
        // showed before.
        if (eventType == ScheduleEvent.ScheduleEventType.RECORD) {
        	typeImage.setBackground(_context.getResources().getDrawable(R.drawable.ic_timer_record));
        } else if (eventType == ScheduleEvent.ScheduleEventType.VIEWING) {
        	typeImage.setBackground(_context.getResources().getDrawable(R.drawable.ic_timer));
        }
        Channel ch = event.getChannel();
		ChannelIconProvider.getInstance().setImageIcon(channelImage, ch);
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(event.getTitle());
		
		TextView channelName = (TextView) convertView.findViewById(R.id.channel_name);
		channelName.setText(ch.GetName());
		
		String format = "dd.MM.yyyy, HH:mm";
		String startTime = TimeUtil.convertTimeToFormat(event.getStartTime(), format);
		TextView startTimeText = (TextView) convertView.findViewById(R.id.start_time);
		startTimeText.setText(startTime);
		
		ImageButton popupMenuBtn = (ImageButton) convertView.findViewById(R.id.delete_btn);
		popupMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteScheduledEvent(elementId);
			}
		});
	    
		return convertView;
	}
	
	private void deleteScheduledEvent(int position) {
		// The position is resolved against _events when the click happens, not when the row was
		// drawn.
		MasterController.getInstance().doRemoveScheduledEvent(getEvent(position), new CommandHandler() {
			@Override
			public void OnOk(CommandResult result) {
				MasterController.getInstance().getScheduledRepository().updateRepository(false);
			}

			@Override
			public void OnError(CommandResult result) {
				Toast.makeText(_context, R.string.remove_failure, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private ScheduleEvent getEvent(int postion) {
		return _events.get(postion);
	}
	
	@Override
	public int getCount() {
		return _events.size();
	}

	@Override
	public Object getItem(int arg0) {
		return _events.get(arg0);
	}

	@Override
	public long getItemId(int id) {
		// The position doubles as the id, so ids are not stable across re-sorting.
		return id;
	}

	/**
	 * Sorts the caller's list in place and keeps that same list. The caller must call
	 * notifyDataSetChanged afterwards, as ScheduledEventsFragment does.
	 */
	public void setEvents(ArrayList<ScheduleEvent> events) {
		Collections.sort(events, new ScheduleEvent.ScheduledEventComparator());
		_events = events;
	}
	
}

/*
 * Shows the scheduled events adapter in a list with an empty view. On resume it reloads events
 * from the scheduled repository and registers as its observer, and on pause it unregisters. List
 * changes are therefore only applied while the fragment is resumed, and onResume catches up on any
 * missed while paused.
 */
package com.zenrorio.smotritv;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenrorio.smotritv.receiver.IScheduledEventsObserver;
import com.zenrorio.smotritv.receiver.MasterController;

public class ScheduledEventsFragment extends Fragment implements IScheduledEventsObserver {
	
	ScheduledEventAdapter _scheduledEventsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the hosting activity, because the adapter casts its context to Activity when
		// inflating rows.
		_scheduledEventsAdapter = new ScheduledEventAdapter(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.scheduledeventsfragment, container, false);
		ListView eventsListView = (ListView)root.findViewById(R.id.scheduled_events_list);
		eventsListView.setEmptyView(root.findViewById(R.id.empty_view));
		eventsListView.setAdapter(_scheduledEventsAdapter);
		return root;
	}
	
	@Override
	public void onListChanged() {
		// Reloads the full event list from the repository instead of applying a diff, then
		// redraws.
		_scheduledEventsAdapter.setEvents(MasterController.getInstance().getScheduledRepository().getEvents());
		_scheduledEventsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		_scheduledEventsAdapter.setEvents(MasterController.getInstance().getScheduledRepository().getEvents());
		_scheduledEventsAdapter.notifyDataSetChanged();
		// Registered after the first load, so the list is filled even if no change notification
		// arrives.
		MasterController.getInstance().getScheduledRepository().addObserver(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MasterController.getInstance().getScheduledRepository().removeObserver(this);
	}
	
}

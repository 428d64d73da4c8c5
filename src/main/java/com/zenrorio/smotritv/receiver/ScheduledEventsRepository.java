/*
 * Holds the receiver's scheduled recordings and viewings in one shared instance, guarded by its
 * own lock, and tells observers about changes. Readers get copies, so they can iterate without
 * holding the lock. A background thread asks the MasterController for each list the receiver
 * supports every 30 seconds. parseEventsFromJSON swaps in a parsed list of one type.
 */
package com.zenrorio.smotritv.receiver;

import android.util.Log;

import com.zenrorio.smotritv.EpgEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduledEventsRepository {

	private static final String TAG = ScheduledEventsRepository.class.getSimpleName();
	private static final long UPDATE_PERIOD = 30 * 1000;
	private static final ScheduledEventsRepository _instance = new ScheduledEventsRepository();

	private final ArrayList<ScheduleEvent> _events = new ArrayList<ScheduleEvent>();
	/**
	 * Copy-on-write, so observers may add or remove themselves while notifyObservers is iterating.
	 */
	private final List<IScheduledEventsObserver> _observers = new CopyOnWriteArrayList<IScheduledEventsObserver>();
	private Thread _updater;

	public static ScheduledEventsRepository getInstance() {
		return _instance;
	}

	public synchronized ArrayList<ScheduleEvent> getEvents() {
		return new ArrayList<ScheduleEvent>(_events);
	}

	public void addEvent(ScheduleEvent event) {
		synchronized (this) {
			_events.add(event);
		}
		// Observers are called after the lock is released, so a slow observer does not hold up
		// other callers.
		notifyObservers();
	}

	public ScheduleEvent.ScheduleEventType checkIfScheduled(EpgEvent event) {
		for (ScheduleEvent se : getEvents()) {
			if (se.isFor(event)) {
				return se.getType();
			}
		}
		// null means the EPG event is in neither list.
		return null;
	}

	// the receiver's list of one type replaces the events of that type
	public void parseEventsFromJSON(ScheduleEvent.ScheduleEventType type, String data) {
		ArrayList<ScheduleEvent> parsed = new ArrayList<ScheduleEvent>();
		try {
			ReceiverParams params = MasterController.getInstance()._receiverParams;
			String listUrl = type == ScheduleEvent.ScheduleEventType.RECORD
					? params.getUrlScheduleRecords() : params.getUrlScheduleViewings();
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); ++i) {
				parsed.add(ScheduleEvent.fromJson(type, array.getJSONObject(i), listUrl));
			}
		} catch (JSONException | UndefinedInCurrentProtocolVersionException e) {
			Log.d(TAG, "parseEventsFromJSON", e);
			return;
		}
		// Parsing runs without the lock. Only the swap, which removes every event of this type and
		// adds the parsed ones, happens under it.
		synchronized (this) {
			Iterator<ScheduleEvent> it = _events.iterator();
			while (it.hasNext()) {
				if (it.next().getType() == type) {
					it.remove();
				}
			}
			_events.addAll(parsed);
		}
	}

	public void addObserver(IScheduledEventsObserver observer) {
		_observers.add(observer);
	}

	public void removeObserver(IScheduledEventsObserver observer) {
		_observers.remove(observer);
	}

	public void notifyObservers() {
		for (IScheduledEventsObserver observer : _observers) {
			observer.onListChanged();
		}
	}

	public void updateRepository(boolean conditional) {
		MasterController controller = MasterController.getInstance();
		if (controller.isScheduledViewingsAvalible()) {
			controller.getScheduledViewings(conditional);
		}
		if (controller.isScheduledRecordsAvalible()) {
			controller.getScheduledRecords(conditional);
		}
	}

	public synchronized void startRepositoryUpdater() {
		stopRepositoryUpdater();
		_updater = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first pass asks with conditional false, and every later pass with true.
				boolean conditional = false;
				while (!Thread.currentThread().isInterrupted()) {
					updateRepository(conditional);
					conditional = true;
					try {
						// An interrupt during the sleep ends the loop. One that arrives during
						// updateRepository is seen at the next loop test, unless that call clears
						// it.
						Thread.sleep(UPDATE_PERIOD);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "ScheduledEventsUpdate");
		_updater.start();
	}

	public synchronized void stopRepositoryUpdater() {
		if (_updater != null) {
			_updater.interrupt();
			// Only interrupts the thread, so the old thread may finish its current update after a
			// new thread has started.
			_updater = null;
		}
	}

	public void clearState() {
		stopRepositoryUpdater();
		synchronized (this) {
			_events.clear();
		}
	}
}

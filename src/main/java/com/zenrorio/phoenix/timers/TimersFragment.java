/*
 * Shows the scheduled timer events from TimerManager in a RecyclerView, with an empty-state label
 * and a menu toggle that limits the list to favorites. Work is paired with the lifecycle. The
 * list-change listener and the adapter's favorites callback are registered in onResume and removed
 * in onPause. The connection subscription is made in onStart and disposed in onStop. A delete
 * action on an item opens a confirmation dialog. When neither the MDS connection nor the set-top
 * box is online, the fragment shows a toast and hands control back to MainRouter.
 */
package com.zenrorio.phoenix.timers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.MainRouter;
import com.zenrorio.phoenix.MenuItemFragment;
import com.zenrorio.phoenix.ViewUtils;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.stb.mediastreaming.DividerItemDecoration;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class TimersFragment extends com.zenrorio.phoenix.MenuItemFragment implements TimerManager.OnTimersListChangedListener, TimerEventAdapter.OnFavoriteTimersDisplayListener {

	public static final String TAG = "TimersFragment";
	private static final String GA_SCREEN_NAME = "Taimery";
	private static final String TAG_DELETE_TIMER = "TIMER_DELETE";


	private TimerEventAdapter mAdapter;

	private TextView mEmptyText;
	private RecyclerView mTimersGrid;

	/**
	 * Created anew on every onStart because a disposed CompositeDisposable disposes anything added
	 * later, so the one disposed in onStop cannot be reused.
	 */
	private CompositeDisposable mConnectionDisposables;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView =
				setUpToolbarAndDrawer(
						inflater,
						R.layout.fragment_timers,
						R.id.toolbar,
						R.string.navigation_timers);

		mEmptyText = (TextView) rootView.findViewById(R.id.empty_text);

		mTimersGrid = (RecyclerView) rootView.findViewById(R.id.timersGrid);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTimersGrid.setHasFixedSize(true);

		// Dividers are added only on phone layouts.
		if (ViewUtils.isPhoneDevice(getActivity())){
			mTimersGrid.addItemDecoration(new DividerItemDecoration(getActivity()));
		}

		// The adapter's delete callback passes the chosen event to a confirmation dialog tagged
		// TAG_DELETE_TIMER.
		mAdapter = new TimerEventAdapter(R.layout.timers_channel_item, event ->
				TimerDeleteDialogFragment.showDialog(getFragmentManager(),TAG_DELETE_TIMER, event)
		);

		mTimersGrid.setAdapter(mAdapter);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu for the favorites toggle.
		setHasOptionsMenu(true);
	}

	@Override
    public void onStart() {
		super.onStart();
		mConnectionDisposables = new CompositeDisposable();
		mConnectionDisposables.add(
				MasterController.getInstance()
						.getStbConnectionStateObservable()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(this::onStbConnectionStateChanged));
	}

    @Override
	public void onResume() {
		super.onResume();
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}

		// The listener is removed while paused, so this refresh picks up any timer changes made in
		// the meantime before listening resumes.
		refresh();
		TimerManager.getInstance().addOnTimersListChangedListener(this);

		Tracker tracker = App.getInstance().getDefaultTracker();
		if (null != tracker) {
			tracker.setScreenName(GA_SCREEN_NAME);
			HitBuilders.ScreenViewBuilder viewBuilder = new HitBuilders.ScreenViewBuilder();
			tracker.send(viewBuilder.build());
		}

		// Phones are locked to portrait while this screen is resumed; onPause releases the lock.
		if (ViewUtils.isPhoneDevice(getActivity())) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// The adapter reports the outcome of favorites filtering back through
		// onFavoriteTimersDisplay, which updates the empty-state label.
		mAdapter.setOnFavoriteTimersDisplayListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();


		TimerManager.getInstance().removeOnTimersListChangedListener(this);

		if (ViewUtils.isPhoneDevice(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		mAdapter.setOnFavoriteTimersDisplayListener(null);
	}

	@Override
	public void onStop() {
		super.onStop();
		mConnectionDisposables.dispose();
	}

	private void refresh(){

		// A null list is treated the same as an empty one, so the empty label is shown in both
		// cases.
		ArrayList<TimerEvent> timerEvents = TimerManager.getInstance().getEvents();
		setUpEmptyText(timerEvents != null && !timerEvents.isEmpty());

		// The localized timers_list_others string is handed to the adapter together with the
		// events.
		mAdapter.setItems(timerEvents,
				getString(R.string.timers_list_others));
	}

	private void setUpEmptyText(boolean hasTimers) {

		// INVISIBLE hides the label but keeps its layout space, so the list does not shift.
		mEmptyText.setVisibility(hasTimers ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onTimersListChanged() {
		refresh();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.timers_catalogue_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
			case R.id.menuLikeAction:
				// Flips the current checked state, for example from unchecked to checked, and the
				// icon below follows it.
				boolean checked = item.isChecked() ? false : true;
				item.setChecked(checked);
				item.setIcon(checked ?
						R.drawable.ic_action_likebox_selected :
						R.drawable.ic_action_likebox);
				// The adapter refilters, then calls back onFavoriteTimersDisplay while this
				// fragment is its listener.
				mAdapter.setShowOnlyFavorites(checked);
				break;

			default:
				// Items not handled here go to the superclass, and its result is returned.
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	private void onStbConnectionStateChanged(@NonNull ReceiverState state){
		MdsConnectionState mdsConnectionState = MDSInteractor.getInstance().getConnectionState();
		// Navigates away only when both connections are offline; if either the MDS or the receiver
		// is ONLINE, the user stays on this screen.
		if(mdsConnectionState!= MdsConnectionState.ONLINE && state!= ReceiverState.ONLINE) {
			Toast.makeText(getActivity(), R.string.err_nothing_connected_note, Toast.LENGTH_LONG).show();
			MainRouter.getInstance().start(getActivity());
		}
	}

	@Override
	public void onFavoriteTimersDisplay(boolean hasTimers, boolean showOnlyFavorites) {
		// Only hasTimers is used; the favorites flag does not change the label.
		setUpEmptyText(hasTimers);
	}
}

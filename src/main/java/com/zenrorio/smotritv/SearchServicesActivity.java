/*
 * Lets the user choose a receiver found by the discovery service, one from the recent list, or an
 * address typed into a dialog; each route calls connectTo. Status broadcasts then reach
 * onReceiverState, which reports a failure and returns to the search panel, or saves the receiver
 * and opens MainActivity. The broadcast receiver, the repository observer and the service binding
 * are set up in onStart and released in onStop.
 */
package com.zenrorio.smotritv;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceScreen;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.smotritv.discovery.ServicesListHolder;
import com.zenrorio.smotritv.mdns.DiscoveryService;
import com.zenrorio.smotritv.mdns.ServiceInfo;
import com.zenrorio.smotritv.mdns.ServicesRepository;
import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ReceiverState;

import java.util.Observable;
import java.util.Observer;

// The receiver search, where the program starts: the receivers found on the network, the recent ones and an
// address typed in. Once a receiver answers it opens the main screen; the screens come back here when it is lost.
public class SearchServicesActivity extends AppCompatActivity implements Observer {

	private static final String TAG_RECENT = "recent_receivers";
	private static final String TAG_MANUAL = "manual_search";

	private FoundReceiversAdapter _found;
	private View _connecting;
	/**
	 * Non-null only while a connection attempt is in progress; status broadcasts are ignored while
	 * it is null.
	 */
	private ServiceInfo _connectingTo;
	private BroadcastReceiver _br;

	/**
	 * Disconnects, clears the task so this activity starts as the only one in a new task, and
	 * finishes the caller.
	 */
	public static void disconnectAndStartSearch(Activity activity) {
		MasterController.getInstance().Disconnect();
		Intent intent = new Intent(activity, SearchServicesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public static class RecentReceivers extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
			PrefReceiverList list = new PrefReceiverList(getActivity());
			list.setTitle(R.string.recent_receivers);
			// A click connects to a copy of the clicked info through the owning activity, so the
			// fragment must be attached to a SearchServicesActivity.
			list.setClickListener(new PrefReceiverList.OnRecentItemClickListener() {
				@Override
				public void OnItemClick(ServiceInfo info, boolean isConnected) {
					((SearchServicesActivity) getActivity()).connectTo(new ServiceInfo(info));
				}
			});
			list.refresh();
			screen.addPreference(list);
			setPreferenceScreen(screen);
		}
	}

	public static class ManualSearch extends ManualServiceSearch {
		@Override
		public void checkConnection() {
			// The typed address is passed as both ServiceInfo arguments, and the dialog closes
			// once the attempt starts.
			String ip = getIP();
			hideKeyboard();
			((SearchServicesActivity) getActivity()).connectTo(new ServiceInfo(ip, ip));
			dismiss();
		}
	}

	class FoundReceiversAdapter extends BaseServiceAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView; the third text field shows the receiver's model.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchServicesActivity.this).inflate(R.layout.recent_receiver_item, parent, false);
			}
			ServiceInfo info = get(position);
			((TextView) convertView.findViewById(R.id.recent_receiver_name)).setText(info.getUiName());
			((TextView) convertView.findViewById(R.id.recent_receiver_ip)).setText(info.getIpAddress());
			((TextView) convertView.findViewById(R.id.recent_receiver_is_connected)).setText(info.getModel());
			return convertView;
		}
	}

	private final ServiceConnection _discovery = new ServiceConnection() {
		// The discovery service is told through its binder once the binding is made.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((DiscoveryService.DiscoveryServiceBinder) service).onBinded();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_services);

		ListView list = (ListView) findViewById(R.id.found_receivers);
		list.setEmptyView(findViewById(R.id.found_receivers_empty));
		_found = new FoundReceiversAdapter();
		list.setAdapter(_found);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connectTo(new ServiceInfo(_found.get(position)));
			}
		});

		findViewById(R.id.manual_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ManualSearch().show(getFragmentManager(), TAG_MANUAL);
			}
		});

		_connecting = findViewById(R.id.connecting_container);
		// Fragments are added only on a fresh start; after re-creation the fragment managers
		// restore them, and adding them again would duplicate them.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.recent_receivers_container, new RecentReceivers(), TAG_RECENT).commit();
			getSupportFragmentManager().beginTransaction().add(R.id.connecting_container, new FragmentConnection()).commit();
		}
		showConnecting(false);

		// the receiver of the last run, if any
		RemoteControlApplication app = RemoteControlApplication.getInstance();
		// A receiver saved by an earlier connectTo is resumed only when validateMasterController
		// returns true; Connect is not called here, and the activity waits for the next status
		// broadcast.
		if (app.loadReceiverInfo() != null && app.validateMasterController()) {
			_connectingTo = app.loadReceiverInfo();
			showConnecting(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new broadcast receiver is made on each start and hands the state extra of each status
		// broadcast to onReceiverState.
		_br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiverState((ReceiverState) intent.getSerializableExtra("arg_status_state"));
			}
		};
		registerReceiver(_br, new IntentFilter("com.zenrorio.smotritv.receiver.NEW_STATUS"));
		ServicesRepository.getInstance().addObserver(this);
		bindService(new Intent(this, DiscoveryService.class), _discovery, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		unbindService(_discovery);
		ServicesRepository.getInstance().deleteObserver(this);
		unregisterReceiver(_br);
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
		// The repository may notify from another thread, so the list update is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_found.setReceivers(ServicesRepository.getInstance().getServicesList());
				_found.notifyDataSetChanged();
			}
		});
	}

	void connectTo(ServiceInfo info) {
		_connectingTo = info;
		showConnecting(true);
		// The receiver is saved before connecting, so onCreate can find it on a later start.
		RemoteControlApplication.getInstance().saveReceiverInfo(info);
		MasterController.getInstance().Connect(info);
	}

	private void onReceiverState(ReceiverState state) {
		if (_connectingTo == null) {
			return;
		}
		// Only NA and OFFLINE count as failure; any other state means the receiver answered, so it
		// is added to the saved services list and MainActivity opens with the first-run flag while
		// this activity finishes.
		if (state == ReceiverState.NA || state == ReceiverState.OFFLINE) {
			Toast.makeText(this, String.format(getString(R.string.connection_failed), _connectingTo.getIpAddress()), Toast.LENGTH_LONG).show();
			_connectingTo = null;
			MasterController.getInstance().Disconnect();
			showConnecting(false);
		} else {
			ServicesListHolder.Instance.AddService(_connectingTo);
			ServicesListHolder.Instance.SaveServicesList();
			_connectingTo = null;
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.ARG_FIRST_RUN, true);
			startActivity(intent);
			finish();
		}
	}

	private void showConnecting(boolean connecting) {
		_connecting.setVisibility(connecting ? View.VISIBLE : View.GONE);
		findViewById(R.id.search_panel).setVisibility(connecting ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back during an attempt cancels it and returns to the search panel instead of leaving the
		// activity.
		if (_connectingTo != null) {
			_connectingTo = null;
			MasterController.getInstance().Disconnect();
			showConnecting(false);
		} else {
			super.onBackPressed();
		}
	}
}

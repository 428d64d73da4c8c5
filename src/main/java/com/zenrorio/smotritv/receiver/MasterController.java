/*
 * Coordinates one receiver connection on top of Controller and reports what happens to the app
 * through broadcast intents. When receiver metadata is ready, it fetches the full channel list,
 * starts a background checker that asks for conditional updates, and broadcasts that the receiver
 * is configured. When the state drops to NA or OFFLINE, it stops the push clients and the checker.
 * It then starts a thread that keeps binding the discovery service to find the receiver at a new
 * address. Last-modified time strings from response headers are kept per query and cleared
 * together in clearState.
 */
package com.zenrorio.smotritv.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zenrorio.smotritv.RemoteControlApplication;
import com.zenrorio.smotritv.mdns.DiscoveryService;
import com.zenrorio.smotritv.mdns.ServiceInfo;
import com.zenrorio.smotritv.mdns.ServicesRepository;
import com.zenrorio.smotritv.provider.DBInsertService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MasterController extends Controller {
	
	private ChannelsRepository _channelRepository = new ChannelsRepository();
	private ScheduledEventsRepository _scheduledRepository = ScheduledEventsRepository.getInstance();
	/**
	 * Stays true until the first channel list change has been broadcast, and decides the
	 * arg_channel_list_updated extra. It is set back to true whenever the checker thread stops or
	 * clearState runs.
	 */
	private boolean _channelUpdateFirstTime = true;
	private OnServiceUpdateObserver _servicesChangeObserver;

	/**
	 * Holder idiom: the instance is created when this nested class is first loaded, which
	 * getInstance triggers, and JVM class initialisation runs that creation once.
	 */
	public static class MCSingleton {
		public static final MasterController HOLDER_INSTANCE = new MasterController();
	}

	public static MasterController getInstance() {
		return MCSingleton.HOLDER_INSTANCE;
	}

	private MasterController() {

	    // Goes through super because this class overrides setStateListener to throw. Only NA and
	    // OFFLINE do any work here; every other state is ignored.
	    super.setStateListener(new ConnectionStateListener() {
            @Override
            public void stateChanged(ReceiverState state) {
                switch (state) {
                    case NA:
                    case OFFLINE:
                        // Teardown order: stop the push clients and the DB insert binding,
                        // broadcast the new state (skipped if unchanged), interrupt the
                        // conditional checker, start discovery polling to relocate the receiver,
                        // then stop the scheduled-events updater.
                        stopPushNotification();
                        broadcastReceiverState();
                        stopChannelListUpdateCheckerThread();
                        startUpdateIdToIpMap();
                        _scheduledRepository.stopRepositoryUpdater();
                        break;

                    default:
                        break;
                }
            }
        });
	    
		// A list change becomes CHANNEL_LIST_CHANGED through onChannelsChanged. A new current
		// channel becomes CHANNEL_CHANGED carrying its number, list id and name.
		_channelRepository.RegisterObserver(new OnChannelsRepositoryChanged() {
			
			@Override
			public void onChanged() {
				onChannelsChanged();
			}

            @Override
            public void onNewCurrentChannel(Channel ch) {
                Intent intent = new Intent("com.zenrorio.smotritv.receiver.CHANNEL_CHANGED");
                intent.putExtra("arg_channel_number", ch.GetNumber());
                intent.putExtra("arg_channel_list", ch.GetList());
                intent.putExtra("arg_channel_name", ch.GetName());
                RemoteControlApplication.getContext().sendBroadcast(intent);
                
            }
		});
		// Each doRequest from the checker is a conditional channel list query, and that query
		// falls back to a full fetch when no time is stored.
		_channelUpdateChecker = new ChannelsUpdateChecker() {
			
			@Override
			public void doRequest() {
				doChannelsConditionUpdate();
			}
		};
	}
	
	/**
	 * Synchronized with the resets in stopChannelListUpdateCheckerThread and clearState. After a
	 * reset the first broadcast carries false and every later one carries true. For example, the
	 * initial load sends false and a later auto-update sends true.
	 */
	private synchronized void onChannelsChanged() {
		Log.d("Controller", "Channels changed event");
		Intent intent = new Intent("com.zenrorio.smotritv.receiver.CHANNEL_LIST_CHANGED");
		intent.putExtra("arg_channel_list_updated", !_channelUpdateFirstTime);
		RemoteControlApplication.getContext().sendBroadcast(intent);

		if (_channelUpdateFirstTime) {
			_channelUpdateFirstTime = false;
		}
	}
	
	/**
	 * Last state sent in NEW_STATUS. Null means nothing has been sent since clearState, so the
	 * next call always broadcasts.
	 */
	private ReceiverState _lastBroadcastState = null;
	private synchronized void broadcastReceiverState() {
		ReceiverState state = getState();
		
		// Drops the broadcast when the state equals the last one sent, so repeated OFFLINE events
		// or repeated OnChannelsDone calls do not resend the same status.
		if ((_lastBroadcastState == null) || (state != _lastBroadcastState)) {
			_lastBroadcastState = state;
		} else {
			return;
		}
		
		Intent intent = new Intent("com.zenrorio.smotritv.receiver.NEW_STATUS");
		intent.putExtra("arg_status_state", state);
		
		// Name, host URL and protocol version are added only when service info exists; otherwise
		// the intent carries just the state.
		if (getServiceInfo() != null) {
			intent.putExtra("arg_status_name", getServiceInfo().getName());
			intent.putExtra("arg_status_ip", getHostUrl());
			intent.putExtra("arg_status_version", _receiverParams.getProtocolVersion());
		}
		
		RemoteControlApplication.getContext().sendBroadcast(intent);
	}
	
	private void broadcastReciverConfigured() {
		Intent intent = new Intent("com.zenrorio.smortitv.receiver.RECEIVER_CONFIGURED");
		intent.putExtra("arg_receiver_configured_version", _receiverParams.getProtocolVersion());
		RemoteControlApplication.getContext().sendBroadcast(intent);
	}
	
	@Override
	protected void refresh() {
		// After the base refresh, discovery polling is interrupted and the protocol version is
		// requested from the receiver.
		super.refresh();
		stopUpdateIdToIpMap();
		getProtocolVersionFromReceiver();
	}

	public ChannelsRepository getChannelsRepository() {
		return _channelRepository;
	}
	
	/**
	 * Full channel list fetch. On success the repository parses the body, and the first value of
	 * the conditional time header is stored if the protocol uses update times. OnChannelsDone then
	 * broadcasts state and starts the scheduled updater. On error the method calls itself again,
	 * so it keeps retrying while isConnected holds.
	 */
	public void doChannelsUpdate() {
		if (!isConnected()) {
			handleNotConnected();
			return;
		}
		
		enqueueCommand(_receiverParams.getChannelsUpdate(new CommandHandler(true) {
			
			@Override
			public void OnOk(CommandResult result) {
				_channelRepository.parseResponse(result._data);
				if (_receiverParams.isUpdateChannelsTime()) {
					List<String> list = result._headers.get(_receiverParams.conditionalGetTimeHeaderStr());
					if (list != null) {
						_lastChannelListUpdateTime = result._headers.get(_receiverParams.conditionalGetTimeHeaderStr()).get(0);
					}
				}
				OnChannelsDone();
			}
			
			@Override
			public void OnError(CommandResult result) {
				doChannelsUpdate();
			}
		}));
	}
	/**
	 * Empty means no conditional time is known yet; clearConditionalTimes sets it back to empty.
	 */
	protected String _lastChannelListUpdateTime = "";
	protected void doChannelsConditionUpdate() {
		if (!isConnected()) {
			handleNotConnected();
			return;
		}
		// A conditional request needs a stored time, so without one a full fetch is done instead.
		if (_lastChannelListUpdateTime.isEmpty()) {
			doChannelsUpdate();
			return;
		}

		enqueueCommand(_receiverParams.getChannelsConditionUpdate(new CommandHandler(true) {

			@Override
			public void OnOk(CommandResult result) {
				Log.d("Controller", "Channel list auto update result " + result._code + " " + result._data);
				
				// parseResponse reports whether the list changed, and only a change schedules a
				// delayed notification. The header time is stored even when the list is unchanged.
				boolean updated = _channelRepository.parseResponse(result._data);
				List<String> list = result._headers.get(_receiverParams.conditionalGetTimeHeaderStr());
				if (list != null) {
					_lastChannelListUpdateTime = list.get(0);
				}
				
				Log.d("Controller", "Channel list is " + (updated ? "updated" : "not updated") + " time: " + _lastChannelListUpdateTime);
				
				if (updated) {
                    _channelRepository.delayNotifyChannelList();
                }
			}

			@Override
			public void OnError(CommandResult result) {
				Log.d("Controller", "Channel list auto update error " + result._code);
			}
		}, _lastChannelListUpdateTime));
	}
	
	private Thread _channelsUpdateThread;
	private ChannelsUpdateChecker _channelUpdateChecker;
	/**
	 * Replaces any live checker thread with a new thread running the same _channelUpdateChecker
	 * runnable.
	 */
	private void startNewChannelListUpdateCheckerThread() {
		Log.d("Controller", "startNewChannelListUpdateCheckerThread");
		
		if ((_channelsUpdateThread != null) && (_channelsUpdateThread.isAlive())) {
			stopChannelListUpdateCheckerThread();
		}
		
		_channelsUpdateThread = new Thread(_channelUpdateChecker, "ChannelListUpdate");
		_channelsUpdateThread.start();
	}
	
	private void stopChannelListUpdateCheckerThread() {
		// Only interrupts the thread; it stops only if the runnable reacts to interruption.
		// Resetting the flag afterwards makes the next list broadcast report not-updated.
		if ((_channelsUpdateThread != null) && (_channelsUpdateThread.isAlive())) {
			Log.d("Controller", "stopNewChannelListUpdateCheckerThread");
			_channelsUpdateThread.interrupt();
			_channelsUpdateThread = null;
		} 
		
		synchronized (this) {
			_channelUpdateFirstTime = true;
		}
	}

	@Override
	protected void clearState() {
		super.clearState();
		synchronized (this) {
			_channelUpdateFirstTime = true;
			_lastBroadcastState = null;
		}
		clearConditionalTimes();
		_channelRepository.parseResponse("");
		_scheduledRepository.clearState();
		stopPushNotification();
	}

	protected void clearConditionalTimes() {
		_lastChannelListUpdateTime = "";
		_lastMediaUpdatedTime = "";
		_lastRecordsUpdatedTime = "";
		_lastViewingsUpdatedTime = "";
	}
	
	private DBInsertService _insertService;
	private ServiceConnection _dbInsertServiceConnection;
	private boolean _isDBInsertServiceBound = false;
	/**
	 * Binding is asynchronous, so _insertService stays null until onServiceConnected runs. EPG
	 * notifications that arrive before then are dropped by the null check in the listener.
	 */
	private void startDBInsertService() {
		_dbInsertServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				DBInsertService.DBInsertServiceBinder binder = (DBInsertService.DBInsertServiceBinder) service;
		        _insertService = binder.getService();
			}
		};
		
		Intent intent = new Intent(RemoteControlApplication.getContext(), DBInsertService.class);
		_isDBInsertServiceBound = RemoteControlApplication.getContext().bindService(intent, _dbInsertServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void stopDBInsertService() {
		// Unbinds only if bindService reported success; the flag and the connection are cleared
		// either way.
		if (_isDBInsertServiceBound)
			RemoteControlApplication.getContext().unbindService(_dbInsertServiceConnection);

		 _isDBInsertServiceBound = false;
		_dbInsertServiceConnection = null;
	}
	
	private PushNotificationClient _currentChannelNotificationClient;
	private PushNotificationClient _epgNotificationClient;
	
	protected void stopPushNotification() {
		// Also called at the start of startPushNotification, so the clients are replaced rather
		// than duplicated.
		stopDBInsertService();
		
		if (_currentChannelNotificationClient != null) {
			_currentChannelNotificationClient.stop();
			_currentChannelNotificationClient = null;
		}
		
	    if (_epgNotificationClient != null) {
	    	_epgNotificationClient.stop();
	        _epgNotificationClient = null;
	    }
	}
	
	/**
	 * Builds two long-polling clients. The EPG client forwards each JSON object to the insert
	 * service. The current-channel client reads channelListId and channelNumber and updates the
	 * repository, logging and skipping objects that fail to parse.
	 */
	public void startPushNotification() {
		stopPushNotification();

		startDBInsertService();
		
	    _epgNotificationClient = new PushNotificationClient(getEPGURL(), new PushNotificationClient.Listener() {
			
			@Override
			public void onNotification(JSONObject data) {
				if (_insertService != null) {
					_insertService.insert(data);
				}
			}
			
			@Override
			public void onError(int code) {
			}
		}, "PushEPG");

		_currentChannelNotificationClient = new PushNotificationClient(getCurrentChannelURL(), new PushNotificationClient.Listener() {

			@Override
			public void onNotification(JSONObject data) {
			    try {
			        newCurrentChannel(data.getString("channelListId"), data.getInt("channelNumber"));
			    }
			    catch (Exception ex) {
			        Log.d("Controller", "Failed to parse channel change", ex);
			    }
			}

			@Override
			public void onError(int code) {
			}
		}, "PushCurrentChannel");
		
		_epgNotificationClient.start();
		_currentChannelNotificationClient.start();
	}
	
	protected ServiceConnection _discoveryServiceConnection;
    private boolean _isDiscoveryServiceBound = false;
    private void bindDiscoveryService() {
        // If already bound, the earlier binding is released first, and that also runs the
        // relocation check in unbindDiscoveryService. Nothing is read from the binder;
        // BIND_AUTO_CREATE creates DiscoveryService if needed.
        if (_isDiscoveryServiceBound) {
            unbindDiscoveryService();
        }

        _discoveryServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
            }
        };
        
        Intent intent = new Intent(RemoteControlApplication.getContext(), DiscoveryService.class);
        _isDiscoveryServiceBound = RemoteControlApplication.getContext().bindService(intent, _discoveryServiceConnection, Context.BIND_AUTO_CREATE);
    }
    private void unbindDiscoveryService() {
        try {
            if (_isDiscoveryServiceBound) {
                _isDiscoveryServiceBound = false;
                RemoteControlApplication.getContext().unbindService(_discoveryServiceConnection);
                _discoveryServiceConnection = null;
            }
        }
        catch (Exception ex) {
            Log.d("Controller", "stopupdate Failed to unbind discovery service", ex);
        }

        // Reconnect if the receiver was found at a different address
        ServiceInfo info = getServiceInfo();
        if (info != null) {
            String new_ip;
            String old_ip = info.getIpAddress();

            new_ip = translateIdToIp(info.getName());
            if (!new_ip.isEmpty() && !new_ip.equals(old_ip)) {
                ServiceInfo newConnect = new ServiceInfo(info);
                newConnect.setIpAddress(new_ip);
                clearState();
                Connect(newConnect);
            }
        }
    }
    
    private Thread _idToIpUpdateThread; 
    private void startUpdateIdToIpMap() {
        stopUpdateIdToIpMap();
        
        // Each cycle binds for 5 s, unbinds (which may reconnect), then waits 15 s, so one lookup
        // happens every 20 s. An interrupt during a sleep throws, and the catch unbinds before the
        // thread ends.
        _idToIpUpdateThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        bindDiscoveryService();
                        Thread.sleep(5*1000);
                        unbindDiscoveryService();
                        Thread.sleep(15*1000);
                    }
                }
                catch (Exception ex) {
                    unbindDiscoveryService();
                }
            }
        });
        _idToIpUpdateThread.start();
    }
    
    private void stopUpdateIdToIpMap() {
        // Only interrupts; the thread reference is kept, and the loop exits at its next check or
        // sleep.
        if ((_idToIpUpdateThread != null) && !_idToIpUpdateThread.isInterrupted())
            _idToIpUpdateThread.interrupt();
    }

	protected String _lastMediaUpdatedTime = "";

	protected HashMap<String, String> _idToIpMap = new HashMap<String, String>();

    /**
     * Delegates to the shared ServicesRepository; unbindDiscoveryService treats an empty result as
     * not found.
     */
    public String translateIdToIp(String id) {
        return ServicesRepository.getInstance().translateIdToIp(id);
    }
	
	protected void newCurrentChannel(String listID, int number) {
		Log.d("Controller", "Current channel is " + listID + " # " + number);
		
		getChannelsRepository().setCurrentChannel(listID, number);
	}
	
	@Override
	public void setStateListener(ConnectionStateListener listener) throws UnsupportedOperationException {
		// Always throws, so the listener installed in the constructor cannot be replaced.
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected void OnReceiverMetaDone() {
		// Sequence once metadata is known: send the push-notification start query, do a full
		// channel fetch, start the checker thread, then broadcast RECEIVER_CONFIGURED with the
		// protocol version.
		super.OnReceiverMetaDone();
		_receiverParams.pushNotificationStartQuery();
		doChannelsUpdate();
		startNewChannelListUpdateCheckerThread();
		broadcastReciverConfigured();
	}

	/**
	 * Runs after each successful full channel fetch.
	 */
	protected void OnChannelsDone() {
		broadcastReceiverState();
		_scheduledRepository.startRepositoryUpdater();
		_channelRepository.delayNotifyChannelList();
	}
	
	protected String _lastViewingsUpdatedTime = "";
    /**
     * The handler parses viewings, stores the first value of the conditional time header, and
     * notifies repository observers even if nothing changed.
     */
    public void getScheduledViewings(boolean conditional) {

        class ScheduledViewingHandler extends CommandHandler {

            @Override
            public void OnError(CommandResult result) {
                Log.d("Controller", "get schedule viewing error");
            }

            @Override
            public void OnOk(CommandResult result) {
                _scheduledRepository.parseEventsFromJSON(
                        ScheduleEvent.ScheduleEventType.VIEWING, result._data);
                List<String> list = result._headers.get(_receiverParams
                                .conditionalGetTimeHeaderStr());
                if (list != null) {
                    _lastViewingsUpdatedTime = list.get(0);
                }
                _scheduledRepository.notifyObservers();
            }
        }
        doQueryScheduledViewings(new ScheduledViewingHandler(), conditional);
    }

    /**
     * With conditional true the stored _lastViewingsUpdatedTime is sent. A protocol version
     * without this query throws UndefinedInCurrentProtocolVersionException, which is logged, and
     * nothing is enqueued.
     */
    public void doQueryScheduledViewings(CommandHandler handler,
            boolean conditional) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }
        try {
            enqueueCommand(conditional ? _receiverParams
                    .getScheduledViewingsConditional(handler,
                            _lastViewingsUpdatedTime) : _receiverParams
                    .getScheduledViewings(handler));
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d("Controller", "doQueryScheduledViewings", e);
        }
    }


    protected String _lastRecordsUpdatedTime = "";
	/**
	 * Same flow as getScheduledViewings, but for RECORD events and the _lastRecordsUpdatedTime
	 * value.
	 */
	public void getScheduledRecords(boolean conditional) {

        class ScheduledRecordHandler extends CommandHandler {

            @Override
            public void OnError(CommandResult result) {
                Log.d("Controller", "get schedule viewing error");
            }

            @Override
            public void OnOk(CommandResult result) {
                _scheduledRepository.parseEventsFromJSON(
                        ScheduleEvent.ScheduleEventType.RECORD, result._data);
                List<String> list = result._headers.get(_receiverParams
                                .conditionalGetTimeHeaderStr());
                if (list != null) {
                    _lastRecordsUpdatedTime = list.get(0);
                }
                _scheduledRepository.notifyObservers();
            }
        }
        doQueryScheduledRecords(new ScheduledRecordHandler(), conditional);
    }

    /**
     * With conditional true the stored _lastRecordsUpdatedTime is sent. An unsupported protocol
     * version is logged, and no command is enqueued.
     */
    public void doQueryScheduledRecords(CommandHandler handler,
            boolean conditional) {
        if (!isConnected()) {
            handleNotConnected();
            return;
        }
        try {
            enqueueCommand(conditional ? _receiverParams
                    .getScheduledrecordsConditional(handler,
                            _lastRecordsUpdatedTime) : _receiverParams
                    .getScheduledRecords(handler));
        } catch (UndefinedInCurrentProtocolVersionException e) {
            Log.d("Controller", "doQueryScheduledRecords", e);
        }
    }
	
	public ScheduledEventsRepository getScheduledRepository() {
		return _scheduledRepository;
	}
}

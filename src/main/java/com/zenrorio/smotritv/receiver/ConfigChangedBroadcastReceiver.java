/*
 * Forwards the ProtocolVersion carried in a broadcast's "arg_receiver_configured_version" extra to
 * the registered listener; the value is null when the extra is absent. Broadcasts arriving before
 * setListener are logged and otherwise dropped.
 */
package com.zenrorio.smotritv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConfigChangedBroadcastReceiver extends BroadcastReceiver {

  private static final String TAG = ConfigChangedBroadcastReceiver.class.getSimpleName();
  
  ConfigChangedListener _listener;

  @Override
  public void onReceive(Context context, Intent intent) {

      Log.d(TAG, intent.getAction());
      
      ProtocolVersion protocolVersion = (ProtocolVersion) intent.getSerializableExtra("arg_receiver_configured_version");

      if ( _listener != null ) {
        
        _listener.stateChanged(protocolVersion);
      }
  }
  
  public interface ConfigChangedListener {
    void stateChanged(ProtocolVersion state);
  }
  
  public void setListener(ConfigChangedListener listener) {
    
    _listener = listener;
  }
}

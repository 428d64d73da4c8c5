/*
 * Base activity for the receiver-dependent screens: it sends the user back to service search when
 * the receiver connection is gone. onCreate builds a broadcast receiver, which is registered in
 * onStart and unregistered in onStop, so status broadcasts are heard only while the activity is
 * visible. A NA or OFFLINE state triggers a toast and a new search. onResume also checks the
 * shared MasterController, which catches a connection lost while no receiver was registered.
 */
package com.zenrorio.smotritv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ReceiverState;

public class ApplicationActivity extends AppCompatActivity {

    private BroadcastReceiver _br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ReceiverState receiverState = (ReceiverState)intent.
                        getSerializableExtra("arg_status_state");
                // Any other state, including a missing extra that casts to null, is ignored.
                if(receiverState == ReceiverState.NA || receiverState == ReceiverState.OFFLINE){
                    Toast.makeText(ApplicationActivity.this, R.string.connection_lost, Toast.LENGTH_SHORT).show();
                    SearchServicesActivity.disconnectAndStartSearch(ApplicationActivity.this);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("com.zenrorio.smotritv.receiver.NEW_STATUS");
        // Must stay paired with unregisterReceiver in onStop; registering twice without
        // unregistering would deliver each broadcast twice.
        registerReceiver(_br, intFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!MasterController.getInstance().isConnected()) {
            SearchServicesActivity.disconnectAndStartSearch(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(_br);
    }

}

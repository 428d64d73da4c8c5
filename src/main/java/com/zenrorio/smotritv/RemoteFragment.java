/*
 * Inflates a remote-control layout and binds fourteen buttons, each to a fixed RemoteButton code
 * sent through MasterController when clicked. The buttons are enabled or disabled only as a group.
 * The enabled flag is restored from saved state in onCreate, overridden by the REMOTE_STATE
 * argument in onCreateView and saved again in onSaveInstanceState. newReceiverState maps a
 * receiver state onto that flag.
 */
package com.zenrorio.smotritv;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.smotritv.receiver.MasterController;
import com.zenrorio.smotritv.receiver.ReceiverState;
import com.zenrorio.smotritv.receiver.RemoteButton;

import java.util.ArrayList;

/**
 * Displays remote control buttons, to which events can be bound 
 */
public class RemoteFragment extends Fragment {

    /**
     * Starts as true and always holds the value last applied to the buttons.
     */
    private boolean _enabled = true;
    public static final String REMOTE_STATE = "REMOTE_STATE";
    
	/**
	 * Filled by initButton during onCreateView; it holds the views that enableButtons toggles.
	 */
	private ArrayList<View> _buttons = new ArrayList<View>();
	public final static String TAG_REMOTE_FRAGMENT = RemoteFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_remote, container, false);
		
		initButton(root, R.id.remote_button_up			, RemoteButton.NavUp);
		initButton(root, R.id.remote_button_down		, RemoteButton.NavDown);
		initButton(root, R.id.remote_button_left		, RemoteButton.NavLeft);
		initButton(root, R.id.remote_button_right		, RemoteButton.NavRight);
		initButton(root, R.id.remote_button_ok			, RemoteButton.NavSelect);
		initButton(root, R.id.remote_button_menu		, RemoteButton.Menu);
		initButton(root, R.id.remote_button_mute		, RemoteButton.VolMute);
		initButton(root, R.id.remote_button_exit		, RemoteButton.Back);

		initButton(root, R.id.remote_button_re_left		, RemoteButton.RecRewind);
		initButton(root, R.id.remote_button_rec			, RemoteButton.RecRecord);
		initButton(root, R.id.remote_button_play		, RemoteButton.RecPlay);
		initButton(root, R.id.remote_button_stop		, RemoteButton.Stop);
		initButton(root, R.id.remote_button_re_right	, RemoteButton.RecFastForward);
		initButton(root, R.id.remote_button_standby		, RemoteButton.Power);

		// Read after onCreate, so a fragment argument wins over restored state. An argument bundle
		// without the key yields false, which disables the buttons.
		Bundle args = getArguments();
        if (args != null) {
            _enabled = args.getBoolean(REMOTE_STATE);
        }

		enableButtons(_enabled);		

		return root;
	}
	
	public void onCreate(Bundle inst) {
	    super.onCreate(inst);
	    
	    // inst is null on first creation, which keeps the default or current value.
	    if (inst != null) {
	        _enabled = inst.getBoolean(REMOTE_STATE);
	    }
	}
	
	public void onSaveInstanceState(Bundle savedInstance) {
	    savedInstance.putBoolean(REMOTE_STATE, _enabled);
	    super.onSaveInstanceState(savedInstance);
	}
	
	private void initButton(ViewGroup root, int id,
			RemoteButton btn) {
		
			// The result is used without a null check, so every id passed here must exist in
			// fragment_remote.
			View button = root.findViewById(id);
			
			button.setOnClickListener(new ButtonOnClickListener(btn));
			
			_buttons.add(button);
	}
	
	/**
	 * Updates remote control button states, based on device state
	 * @param receiverState
	 */
	public void newReceiverState(ReceiverState receiverState) {
        // NA and OFFLINE disable the buttons and ONLINE enables them. STANDBY enables them and
        // also makes the standby button visible. getView is null while no view exists, so that
        // step is skipped then.
        switch (receiverState) {
        case NA:
        case OFFLINE:
            enableButtons(false);
            break;
        case ONLINE:
            enableButtons(true);
            break;
        case STANDBY:
            enableButtons(true);
            
            View v = getView();
            if (v != null) {
                v.findViewById(R.id.remote_button_standby).setVisibility(View.VISIBLE);
            }
            break;
        }
	}
	
	private void enableButtons(boolean enabled) {
        for (View btn : _buttons) {
            btn.setEnabled(enabled);
        }
        
        // Stored so that onSaveInstanceState records the state the buttons actually show.
        _enabled = enabled;
	}
	
    /**
     * Click listener for remote control buttons. Sends key command onClick
     */
    class ButtonOnClickListener implements View.OnClickListener {
    	private RemoteButton _btn;
    	
    	public ButtonOnClickListener(RemoteButton btn) {
    		this._btn = btn;
    	}
    	
        @Override
        public void onClick(View v) {
        		// Each listener sends the single code it was built with.
        		MasterController.getInstance().doSendKey(_btn);
        }
        
    }
}

/*
 * Base activity that reacts to receiver and server connectivity while it is started. onStart
 * subscribes to the receiver connection-state stream on the main thread and to receiver-search
 * messages, and onStop disposes both. Losing the receiver shows a toast, plus a services-not-found
 * dialog if the MDS connection is also down. A FOUND message may offer a new receiver through
 * FoundNewReceiverDialog. A main-looper handler holding the activity weakly delivers
 * DISCONNECT_AND_START_SEARCH to an overridable hook, and onStop removes any pending messages.
 */
package com.zenrorio.phoenix;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Toast;

import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.stb.ReceiverSearchingMessage;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.views.ServicesNotFoundErrorDialog;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public class ApplicationActivity extends AppCompatActivity {
    /**
     * Message code handled by MyHandler and cleared from the queue in onStop.
     */
    private static final int DISCONNECT_AND_START_SEARCH = 0x3;

    private Handler mHandler = new MyHandler(this, Looper.getMainLooper());
    /**
     * Recreated in every onStart because a disposed CompositeDisposable immediately disposes
     * anything added to it later.
     */
    CompositeDisposable connectionDisposables;

    ProgressDialog pd;

    /**
     * This subscription has no observeOn, so it runs on whichever thread emits the message.
     */
    public void onReceiverRepositoryMessage(ReceiverSearchingMessage msg) {
        if (msg.getMessage() == ReceiverSearchingMessage.Type.FOUND) {
            // The dialog is considered only when MasterController reports that this is not a
            // server receiver.
            if (!MasterController.getInstance().isServerReceiver()) {
                DialogFragment frame
                        = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FoundNewReceiverDialog.TAG);
                // Skips showing the dialog again while one with the same tag is already resumed.
                if (frame == null || !frame.isResumed()) {
                    Receiver bestReceiver = StbRepInteractor.getBestReceiver();
                    // Only a best receiver that supports independent streaming triggers the
                    // dialog.
                    if (bestReceiver.isIndependentStreaming()) {
                        FoundNewReceiverDialog.showDialog(getSupportFragmentManager());
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectionDisposables = new CompositeDisposable();
        // Subscribe receiver status
        connectionDisposables.add(MasterController.getInstance().getStbConnectionStateObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onStbConnectionStateChanged));

        // Subscribe receiver found message
        connectionDisposables.add(StbRepInteractor.getReceiverSearchingObservable()
            .subscribe(this::onReceiverRepositoryMessage));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the subscriptions made in onStart, so no callbacks reach a stopped activity.
        connectionDisposables.dispose();
        mHandler.removeMessages(DISCONNECT_AND_START_SEARCH);
    }

    /**
     * Empty in this class; subclasses override it, and MyHandler calls it for
     * DISCONNECT_AND_START_SEARCH.
     */
    protected void disconnectAndStartSearch() {
    }


    protected void onStbConnectionStateChanged(ReceiverState connectionStatus) {
        // NA and OFFLINE count as a lost connection; states other than these and ONLINE show
        // nothing.
        if (connectionStatus == ReceiverState.NA || connectionStatus == ReceiverState.OFFLINE) {
            MdsConnectionState mdsState = MDSInteractor.getInstance().getConnectionState();
            if (mdsState == MdsConnectionState.NO_INTERNET || mdsState == MdsConnectionState.NO_MDS) {
                ServicesNotFoundErrorDialog.showDialog(getSupportFragmentManager());
            }
            Toast.makeText(this, R.string.err_connection_lost, Toast.LENGTH_LONG).show();
        } else if (connectionStatus == ReceiverState.ONLINE) {
            Toast.makeText(this, R.string.msg_stb_connected, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the receiver handler, this shows the dialog only when the receiver is also not
     * connected.
     */
    private void onMdsConnectionStateChanged(MdsConnectionState mdsState) {
        if (mdsState == MdsConnectionState.NO_INTERNET || mdsState == MdsConnectionState.NO_MDS) {
            if (!MasterController.getInstance().isConnected()) {
                ServicesNotFoundErrorDialog.showDialog(getSupportFragmentManager());
            }
            Toast.makeText(this, R.string.err_gsop_connection_lost, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.msg_server_connected, Toast.LENGTH_LONG).show();
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<ApplicationActivity> mOwner;

        public MyHandler(ApplicationActivity owner, Looper looper) {
            super(looper);
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ApplicationActivity activity = mOwner.get();
            // The activity has already been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case DISCONNECT_AND_START_SEARCH:
                    activity.disconnectAndStartSearch();
                    break;
            }
        }
    }
}

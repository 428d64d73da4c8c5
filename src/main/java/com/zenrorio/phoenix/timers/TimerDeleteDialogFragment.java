/*
 * Asks the user to confirm deleting one timer. showDialog stores the TimerEvent as a Parcelable in
 * the fragment's arguments, and onCreateDialog reads it back. OK hands the event to the
 * TimerManager singleton; Cancel only dismisses the dialog.
 */
package com.zenrorio.phoenix.timers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;

import com.zenrorio.smotritv.R;

public class TimerDeleteDialogFragment extends DialogFragment {

    public static final String ARG_TIMER_EVENT = "DialogFragment.ARG_EVENT";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The event is read from the arguments rather than a field, so it is still available when
        // the framework recreates the fragment. The arguments exist only if setArguments was
        // called, as showDialog does.
        final TimerEvent event = getArguments().getParcelable(ARG_TIMER_EVENT);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.timer_dialog_confirm_delete)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // TimerManager removes the event, saves the list, cancels its alarm and
                        // notifies its listeners.
                        TimerManager.getInstance().deleteTimer(event);
                    }
                })
                .setNeutralButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        TimerDeleteDialogFragment.this.dismiss();
                    }
                });


        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * setArguments must run before show so that onCreateDialog finds the event. The tag is passed
     * on to the FragmentManager to identify the dialog.
     */
    public static void showDialog(FragmentManager fm,
                                  String tag,
                                  TimerEvent event) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_TIMER_EVENT, event);

        TimerDeleteDialogFragment fragment = new TimerDeleteDialogFragment();
        fragment.setArguments(arguments);
        fragment.show(fm, tag);
    }
}

/*
 * Shows a non-cancelable error dialog whose message is a string resource, and reports the user's
 * choice back to a target fragment through onActivityResult with its request code. The static
 * showDialog packs the message id into the arguments, sets the target and shows the dialog, and
 * onCreate reads the id back before the dialog is built. The positive button reports RESULT_OK,
 * while the negative button and a cancellation both report RESULT_CANCELED with no data.
 */
package com.zenrorio.smotritv.tv_streaming;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;

import com.zenrorio.smotritv.R;

/**
 * Диалог отображает ошибки и предлагает сменить канал или выйти
 * 
 */
public class ChangeChannelOrExitDialogFragment extends DialogFragment {

    /**
     * Argument key for the message resource id; it carries the class name so it does not clash
     * with other keys in the same bundle.
     */
    private static final String MESSAGE_ID_ARG = "ChangeChannelOrExitDialogFragment.MESSAGE_ID_ARG";

    private int messageId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Falls back to the vout timeout message when the key is absent; getArguments must not be
        // null, which showDialog ensures by always setting arguments.
        messageId = getArguments().getInt(MESSAGE_ID_ARG, R.string.onairtv_error_vout_timeout);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // setup dialog window
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(R.string.onairtv_error_dlg);

        // Back presses and outside taps do not dismiss the dialog, so the target normally gets its
        // answer from one of the two buttons.
        dlgAlert.setCancelable(false);
        dlgAlert.setMessage(messageId);

        // setup buttons
        dlgAlert.setPositiveButton(R.string.onairtv_yes, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target fragment and request code come from setTargetFragment in showDialog,
                // so a dialog created without it has no target to report to.
                getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                dialog.dismiss();
            }
        });
        dlgAlert.setNegativeButton(R.string.onairtv_exit, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dialog.dismiss();
            }
        });
        return dlgAlert.create();
    }

    /**
     * Runs when the dialog is cancelled rather than dismissed by a button, and reports the same
     * result as the exit button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

    /**
     * Returns the shown fragment so the caller can keep or dismiss it; show commits a fragment
     * transaction, so the dialog appears asynchronously.
     */
    public static DialogFragment showDialog(int messageId, Fragment targetFragment, int targetRequestCode,
                                            FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        args.putInt(MESSAGE_ID_ARG, messageId);
        DialogFragment dialog = new ChangeChannelOrExitDialogFragment();
        dialog.setArguments(args);
        dialog.setTargetFragment(targetFragment, targetRequestCode);
        dialog.show(fragmentManager, "ChangeChannelOrExitDialogFragment");
        return dialog;
    }
}

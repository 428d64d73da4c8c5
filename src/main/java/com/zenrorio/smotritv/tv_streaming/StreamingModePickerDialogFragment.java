/*
 * Lets the user pick a streaming session mode from the names given by
 * TVStreamingFragment.SessionMode.getNames, with the current mode pre-selected, and returns the
 * choice to a target fragment. showDialog stores the current mode's ordinal under
 * CURRENT_MODE_ARG, and onCreateDialog reads it back as the checked index. Tapping an item sends
 * RESULT_OK with an Intent whose CURRENT_MODE_ARG extra holds the tapped index, while cancelling
 * sends RESULT_CANCELED with no data.
 */
package com.zenrorio.smotritv.tv_streaming;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;

import com.zenrorio.smotritv.R;

/**
 * Диалог отображает список режимов стриминга и позволяет переключиться на один из них.
 * 
 */
public class StreamingModePickerDialogFragment extends DialogFragment {

    /**
     * Public because the same key serves both as the argument and as the result Intent extra that
     * the target reads.
     */
    public static final String CURRENT_MODE_ARG = "StreamingModePickerDialogFragment.CURRENT_MODE_ARG";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // setup dialog window
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setTitle(R.string.onairtv_error_dlg);
        // A value of -1 leaves no item checked when the argument is missing.
        int checkedItem = -1;
        if (getArguments().containsKey(CURRENT_MODE_ARG)) {
            // The stored ordinal is used directly as the list position; for example, ordinal 1
            // checks the second name.
            checkedItem = getArguments().getInt(CURRENT_MODE_ARG);
        }

        // Cancelable, so a back press or an outside tap ends up in onCancel below.
        dlgAlert.setCancelable(true);
        dlgAlert.setSingleChoiceItems(TVStreamingFragment.SessionMode.getNames(), checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent dataIntent = new Intent();
                // which is the zero-based position of the tapped name, on the same scale as the
                // ordinal passed in.
                dataIntent.putExtra(CURRENT_MODE_ARG, which);
                getTargetFragment()
                        .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, dataIntent);
                dialog.dismiss();
            }
        });
        return dlgAlert.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

    /**
     * currentMode must not be null, because its ordinal is read.
     */
    public static DialogFragment showDialog(TVStreamingFragment.SessionMode currentMode, Fragment targetFragment, int targetRequestCode,
                                            FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        args.putInt(CURRENT_MODE_ARG, currentMode.ordinal());
        DialogFragment dialog = new StreamingModePickerDialogFragment();
        dialog.setArguments(args);
        dialog.setTargetFragment(targetFragment, targetRequestCode);
        dialog.show(fragmentManager, "ChangeChannelOrExitDialogFragment");
        return dialog;
    }
}

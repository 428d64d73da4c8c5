/*
 * A cancelable alert that asks the user to confirm streaming over mobile internet. Continue tells
 * a TV or radio streaming host that mobile internet is allowed; cancel only dismisses the dialog.
 * showDialog creates and shows it, then returns the fragment so the caller can keep a handle to
 * it.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioStreamingActivity;
import com.zenrorio.smotritv.R;

public class MobileInternetNotAllowedDialog extends DialogFragment {
    public static final String TAG = MobileInternetNotAllowedDialog.class.getSimpleName();

    /**
     * Returns the shown fragment so the caller can dismiss it or check whether it is still shown.
     */
    public static DialogFragment showDialog(FragmentManager fm, String tag) {
        DialogFragment nFrag = new MobileInternetNotAllowedDialog();
        nFrag.setCancelable(true);
        nFrag.show(fm, tag);

        return nFrag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.onairtv_info_ott_mobilecast)
                .setPositiveButton(R.string.onairtv_ott_mobilecast_action_continue, new
                        DialogInterface.OnClickListener() {
                            // For hosts that are neither TV nor radio streaming activities,
                            // continue only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                Activity activity = getActivity();
                                if (activity instanceof TVStreamingActivity) {
                                    ((TVStreamingActivity) activity)
                                            .mobileInternetAllowed();
                                } else if (getActivity() instanceof RadioStreamingActivity) {
                                    ((RadioStreamingActivity) activity)
                                            .mobileInternetAllowed();
                                }
                            }
                        })
                .setNeutralButton(R.string.action_cancel, null);

        // A null listener on the neutral button only dismisses the dialog, the same as a back
        // press, since it is cancelable.
        return builder.create();
    }

}

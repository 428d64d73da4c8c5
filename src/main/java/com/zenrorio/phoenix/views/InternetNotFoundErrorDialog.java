/*
 * A non-cancelable alert that says no internet was found. Its positive button opens the system
 * Wi-Fi settings. Its neutral button tells the host activity to continue without authorization,
 * but only if that activity implements Listener. Callers show it through showDialog.
 */
package com.zenrorio.phoenix.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;

import com.zenrorio.smotritv.R;

public class InternetNotFoundErrorDialog extends DialogFragment{

    /**
     * The fragment tag used by showDialog when adding the dialog to the fragment manager.
     */
    public static final String TAG = InternetNotFoundErrorDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.internet_not_found_dialog_text);
        builder.setPositiveButton(R.string.start_err_btn_nogsop_nostb_tosettings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // open Wi-Fi settings
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // NEW_TASK starts Wi-Fi settings in a separate task from the host activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });


        builder.setNeutralButton(R.string.auth_continue_unauthorized, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If the host activity does not implement Listener, the click only dismisses the
                // dialog.
                if(getActivity() instanceof Listener)
                    ((Listener)getActivity()).onContinueWithoutAuthorizationClick();
            }
        });

        return builder.create();
    }

    public static void showDialog(FragmentManager fm)
    {
        DialogFragment newFragment = new InternetNotFoundErrorDialog();
        // Not cancelable, so back and outside taps do not close it; only a button does.
        newFragment.setCancelable(false);
        newFragment.show(fm, InternetNotFoundErrorDialog.TAG);
    }

    public interface Listener
    {
        void onContinueWithoutAuthorizationClick();
    }
}

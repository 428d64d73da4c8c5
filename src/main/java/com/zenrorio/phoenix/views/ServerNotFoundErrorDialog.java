/*
 * A cancelable alert with a title and a message saying the server was not found. Its only button
 * is neutral and tells the host activity to continue without authorization, but only if that
 * activity implements Listener.
 */
package com.zenrorio.phoenix.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;

import com.zenrorio.smotritv.R;

public class ServerNotFoundErrorDialog extends DialogFragment{

    /**
     * The fragment tag used by showDialog when adding the dialog.
     */
    public static final String TAG = ServerNotFoundErrorDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.server_not_found_dialog_text).setTitle(R.string.server_not_found_dialog_title);

        builder.setNeutralButton(R.string.auth_continue_unauthorized, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A host activity that does not implement this Listener gets no callback; the
                // dialog just closes.
                if(getActivity() instanceof Listener)
                    ((Listener)getActivity()).onContinueWithoutAuthorizationClick();
            }
        });

        return builder.create();
    }

    public static void showDialog(FragmentManager fm)
    {
        DialogFragment newFragment = new ServerNotFoundErrorDialog();
        // Cancelable, so back or an outside tap closes it without calling the listener.
        newFragment.setCancelable(true);
        newFragment.show(fm, ServerNotFoundErrorDialog.TAG);
    }

    /**
     * A separate type from InternetNotFoundErrorDialog.Listener even though the method name is the
     * same. The host must implement this interface to get clicks from this dialog.
     */
    public interface Listener
    {
        void onContinueWithoutAuthorizationClick();
    }
}

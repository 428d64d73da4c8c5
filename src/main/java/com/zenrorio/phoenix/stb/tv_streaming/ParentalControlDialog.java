/*
 * Shows a PIN entry dialog for parental control and passes the entered PIN back to the host
 * player. The positive button stores a PinCode in MasterController and calls the host activity's
 * pinIsEntered, then waits with a spinner while the dialog stays open. The host later either
 * dismisses the dialog or calls showError, which clears the input for another try. An active
 * PinCode still stored when the dialog is built is taken to mean the last attempt failed, so it is
 * cleared and the error text is shown at once.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.PinCode;
import com.zenrorio.phoenix.stb.tv_streaming.radio.RadioStreamingActivity;
import com.zenrorio.phoenix.views.PinEntryView;
import com.zenrorio.smotritv.R;

public class ParentalControlDialog extends DialogFragment {
    public static final String TAG = ParentalControlDialog.class.getSimpleName();
    /**
     * The views are found in onCreateDialog and read later by the button handler, onResume and
     * showError, so none of those may run before the dialog is created.
     */
    private PinEntryView input;
    private View errorView;
    private ProgressBar spinner;

    public ParentalControlDialog() {
    }

    /**
     * The host activity looks the dialog up by this tag before showing it, which keeps a second
     * copy from opening.
     */
    public static DialogFragment showDialog(FragmentManager manager, String tag) {
        ParentalControlDialog dialog = new ParentalControlDialog();
        dialog.setCancelable(true);
        dialog.show(manager, tag);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.parental_dialog_view, null);
        input = (PinEntryView) view.findViewById(R.id.pinView);
        errorView = view.findViewById(R.id.errorText);
        spinner = (ProgressBar)view.findViewById(R.id.progressBar);

        // A PIN that is still stored and active when the dialog opens is dropped, so a stale value
        // is not resent, and the error text is shown.
        PinCode pin = MasterController.getInstance().getPinCode();
        if (pin!=null && pin.isActive()){
            MasterController.getInstance().setPinCode(null);
            errorView.setVisibility(View.VISIBLE);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.onairtv_unauthorized_dialog)
                .setView(view)
                .setPositiveButton(R.string.action_ok, null)
                .setNeutralButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ParentalControlDialog.this.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        // Taps outside are ignored so a stray touch cannot drop the PIN prompt; the dialog can
        // still be closed with back or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button only exists once the dialog is shown. Replacing its View listener
                // skips AlertDialog's automatic dismiss, so the dialog stays up until the host
                // reacts.
                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = input.getText().toString();
                        if (text.isEmpty()){
                            // An empty field is sent as "0" so a PinCode is always built from a
                            // non-empty string.
                            text = "0";
                        }
                        MasterController.getInstance().setPinCode(new PinCode(text));
                        Activity activity = getActivity();
                        // Only the two streaming activities are notified; any other host gets the
                        // stored PIN but no callback.
                        if (activity instanceof TVStreamingActivity){
                            ((TVStreamingActivity)activity).pinIsEntered();
                        }else if (getActivity() instanceof RadioStreamingActivity){
                            ((RadioStreamingActivity)activity).pinIsEntered();
                        }

                        // The spinner is tinted black and shown while the host checks the PIN, and
                        // any old error text is hidden.
                        spinner.getIndeterminateDrawable().setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_IN);
                        spinner.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);


                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker defaultTracker = App.getInstance().getDefaultTracker();
        if (defaultTracker != null) {
            defaultTracker.setScreenName("Dialog Roditel'skiy kontrol'");
            defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Focus goes to the PIN field on every resume so typing or remote keys land there at once.
        input.requestFocus();
    }

    /**
     * Called by the host when the PIN is rejected; it resets the dialog so the user can enter
     * another PIN.
     */
    public void showError(){
        errorView.setVisibility(View.VISIBLE);
        input.clearText();
        spinner.setVisibility(View.GONE);
    }
}

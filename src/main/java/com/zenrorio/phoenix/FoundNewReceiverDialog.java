/*
 * Offers, in an alert dialog, to connect to a receiver. The positive button asks StbRepInteractor
 * for its best receiver and hands it to the MasterController singleton, and cancel only closes the
 * dialog. Callers open it through showDialog, which shows the fragment under TAG so the fragment
 * manager can find it by that tag.
 */
package com.zenrorio.phoenix;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.smotritv.R;

/**
 * A receiver that streams on its own has been found while the app is not on one: offers to connect to it.
 */
public class FoundNewReceiverDialog extends DialogFragment {

	public static final String TAG = FoundNewReceiverDialog.class.getSimpleName();

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.found_new_receiver_dialog_text);
		builder.setPositiveButton(R.string.action_connect, (dialog, which) -> {
			Receiver receiver = StbRepInteractor.getBestReceiver();
			// getBestReceiver can return null when the button is pressed; connect is then skipped
			// and the dialog just closes.
			if (receiver != null) {
				MasterController.getInstance().connect(receiver);
			}
		});
		// With a null listener the button only dismisses the dialog.
		builder.setNegativeButton(R.string.action_cancel, null);
		return builder.create();
	}

	public static void showDialog(FragmentManager fragmentManager) {
		new FoundNewReceiverDialog().show(fragmentManager, TAG);
	}
}

/*
 * Shows an error dialog whose only button hands the application Context to MainRouter's start.
 * showDialog makes the dialog non-cancellable, so back or an outside tap cannot close it; only the
 * button can.
 */
package com.zenrorio.phoenix.views;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenrorio.phoenix.MainRouter;
import com.zenrorio.smotritv.R;

public class ServerAndReceiversNotFoundErrorDialog extends DialogFragment {

	public static final String TAG = ServerAndReceiversNotFoundErrorDialog.class.getSimpleName();

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.server_and_receivers_not_found_dialog_text).setTitle(R.string.server_not_found_dialog_title);
		builder.setPositiveButton(R.string.err_btn_search_again,
				(dialog, id) -> MainRouter.getInstance().start(getActivity().getApplicationContext()));
		return builder.create();
	}

	public static void showDialog(FragmentManager fm) {
		DialogFragment newFragment = new ServerAndReceiversNotFoundErrorDialog();
		newFragment.setCancelable(false);
		newFragment.show(fm, TAG);
	}
}

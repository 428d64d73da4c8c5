/*
 * Shows a non-cancelable alert reporting that nothing is connected. Its only button restarts
 * MainRouter with the application context, which getActivity supplies at click time.
 */
package com.zenrorio.phoenix;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AlertDialog;

import com.zenrorio.smotritv.R;

public class ServicesUnavailableErrorDialog extends DialogFragment
{
	public static final String TAG = ServicesUnavailableErrorDialog.class.getSimpleName();

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(R.string.err_nothing_connected);
		// The application context is taken when the button is clicked, so MainRouter keeps no
		// reference to this activity.
		builder.setPositiveButton(R.string.action_ok, (dialog, which) -> MainRouter.getInstance().start(getActivity().getApplicationContext()));

		return builder.create();
	}

	public static void showDialog(FragmentManager fragmentManager)
	{
		ServicesUnavailableErrorDialog dialog = new ServicesUnavailableErrorDialog();
		dialog.setCancelable(false);
		dialog.show(fragmentManager, TAG);
	}
}

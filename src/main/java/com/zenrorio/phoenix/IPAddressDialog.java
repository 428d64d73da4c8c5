/*
 * Asks for an address in an IPAddressText and stores it in the ManualReceiverRepository singleton
 * as a new Receiver, together with the SSID from SystemHelper. The address is taken either when
 * the field reports that entry is complete, which also closes the dialog, or when the connect
 * button is pressed.
 */
package com.zenrorio.phoenix;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenrorio.phoenix.stb.ManualReceiverRepository;
import com.zenrorio.phoenix.stb.mdns.SystemHelper;
import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.phoenix.views.IPAddressText;
import com.zenrorio.smotritv.R;

/**
 * Asks for a receiver's address and adds it to the receivers entered by hand, which the search then asks.
 */
public class IPAddressDialog extends DialogFragment {

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ip_address, null);
		IPAddressText ipText = (IPAddressText) view.findViewById(R.id.ip_address_text);
		// This path does not go through a dialog button, so the dialog does not close on its own
		// and dismiss is called here; the connect button dismisses by itself.
		ipText.setOnIpEnteredListener(() -> {
			addReceiver(ipText.getIP());
			dismiss();
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.enter_ip);
		builder.setView(view);
		builder.setPositiveButton(R.string.action_connect, (dialog, which) -> addReceiver(ipText.getIP()));
		builder.setNegativeButton(R.string.action_cancel, null);
		return builder.create();
	}

	private void addReceiver(String ip) {
		// The entered text is passed as both of Receiver's first two arguments, and the current
		// SSID is read at the moment of adding.
		ManualReceiverRepository.getInstance().addReceiver(new Receiver(ip, ip, SystemHelper.getCurrentSSId()));
	}

	/**
	 * tag is the fragment manager tag the dialog is shown under.
	 */
	public static void showDialog(FragmentManager fragmentManager, String tag) {
		new IPAddressDialog().show(fragmentManager, tag);
	}
}

/*
 * Tracks which receiver the user chose and connects to it. The choice is saved as JSON under the
 * SELECTED_RECEVER settings key, and getLastSelectedReceiver parses it back. The set-based lookups
 * compare that parsed receiver with the list from StbRepInteractor. selectNewReceiverAndConnect
 * saves first and then connects using the stored copy. Every connect goes through
 * MasterController, dropping its current connection first.
 */
package com.zenrorio.phoenix_tv.utils;

import android.util.Log;

import com.zenrorio.phoenix.interactors.StbRepInteractor;
import com.zenrorio.phoenix.providers.SettingsProvider;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.Receiver;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class ReceiverUtils {
    public static final String TAG = ReceiverUtils.class.getSimpleName();

    public static void sortReceivers(SortedSet<Receiver> receiversList, Comparator... comparators) {
        for (Comparator comparator : comparators) {
            TreeSet<Receiver> sortedReceivers = new TreeSet(comparator);
        }
    }

    public static boolean isReceiverFirmWareUpdated(Receiver receiver) {

        // True only when the software version compares above "2.4"; version 2.4 itself counts as
        // not updated.
        return Receiver.softwareVersionComparison(receiver.getSwVersion(), "2.4") > 0;
    }

    /*get previously selected receiver, stored in settings*/
    public static Receiver getLastSelectedReceiver() {
        String jsonReceiver = SettingsProvider.getInstance().getSettingsPresenter().getString("SELECTED_RECEVER", "");
        // An empty string is the default when nothing has been saved, and it maps to null.
        return jsonReceiver.equals("") ? null : Receiver.fromJson(jsonReceiver);
    }

    public static Receiver getLastSelectedReceiverFromSet() {
        Receiver result = null;
        // Returns the list's own instance rather than the parsed copy. If several receivers
        // compare equal, the last one found wins; if none matches, the result is null.
        TreeSet<Receiver> receivers = (TreeSet<Receiver>) StbRepInteractor.getReceiversList();
            for (Receiver receiver : receivers) {
                if(receiver.equals(getLastSelectedReceiver()))
                result = receiver;
        }
        return result;
    }

    public static boolean checkIfSelectedReceiverFind() {
        Receiver lastSelectedReceiver = getLastSelectedReceiver();
        Log.d(TAG, "checkIfSelectedReceiverFind last selected is: " + lastSelectedReceiver);
        // When nothing is stored, the short-circuit returns false without searching the list.
        return lastSelectedReceiver != null && StbRepInteractor.getReceiversList().contains(lastSelectedReceiver) ;
    }

    public static boolean selectNewReceiverAndConnect(Receiver receiverSelected) {
        storeSelectedReceiver(receiverSelected);
        // Connects with the copy read back from settings after its JSON round trip, not with the
        // argument itself.
        return connectToReceiver(getLastSelectedReceiver());
    }

    public static void storeSelectedReceiver(Receiver receiverSelected) {
        SettingsProvider.getInstance().getSettingsPresenter().saveString("SELECTED_RECEVER", receiverSelected.toJSON().toString());
    }

    public static boolean connectToReceiver(Receiver recever) {
        // The disconnect happens even when recever is null, so a null argument leaves nothing
        // connected and returns false.
        MasterController.getInstance().disconnect();
       return recever != null && MasterController.getInstance().connect(recever);
    }

    public static Receiver getConnectedReceiver() {
        return MasterController.getInstance().getServiceInfo();
    }
}

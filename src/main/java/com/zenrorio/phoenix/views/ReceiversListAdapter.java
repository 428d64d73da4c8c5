/*
 * An ArrayAdapter that shows each Receiver as a row with a radio button, its upper-cased model and
 * whether it supports independent streaming. The selected position and the enabled flag live in
 * the adapter and are read in getView, so changes to them appear only when rows are next bound.
 */
package com.zenrorio.phoenix.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrorio.phoenix.stb.receiver.Receiver;
import com.zenrorio.smotritv.R;

import java.util.List;

public class ReceiversListAdapter extends ArrayAdapter<Receiver> {

    LayoutInflater inflater;
    /**
     * -1 means no row is checked. setSelectedItem stores getPosition, which gives -1 for a
     * receiver not in the list, so an unknown receiver clears the check.
     */
    private int selectedItem = -1;
    /**
     * Defaults to false, so radio buttons are disabled until setEnabled(true) is called.
     */
    private boolean enabled;


    public ReceiversListAdapter(Context context, int resource, List<Receiver> objects, LayoutInflater inf) {
        super(context, resource, objects);
        inflater = inf;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused. Every field below is set again on each bind, so no checked or
        // enabled state carries over between positions.
        if (v == null)
            v = inflater.inflate(R.layout.receiver_item_layout, null);
        
        TextView receiverName = (TextView) v.findViewById(R.id.receiver_name);
        TextView independentAvaliability = (TextView) v.findViewById(R.id.text_independent_streaming_available);
        RadioButton radioButton = (RadioButton) v.findViewById(R.id.receiver_item_radiobutton);
        boolean isChecked = position == selectedItem;
        radioButton.setChecked(isChecked);
        radioButton.setTag("Receiver is checked = " + isChecked);
        receiverName.setTag("Receiver is checked = " + isChecked);
        radioButton.setEnabled(enabled);
        
        Receiver item = getItem(position);
        receiverName.setText(item.getModel().toUpperCase());
        // Picks one of two string resources from the receiver's independent streaming flag.
        independentAvaliability.setText((item.isIndependentStreaming()?R.string.settings_receiver_independent_available : R.string.settings_receiver_independent_unavailable));
        return v;
    }

    public void setSelectedItem(Receiver item)
    {
        // Only records the position; the list refreshes when rows are bound again.
        selectedItem = getPosition(item);
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }
    
}

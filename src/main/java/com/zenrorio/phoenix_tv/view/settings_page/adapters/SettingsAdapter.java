/*
 * Shows one title per block name in a RecyclerView list, inflating each row from the settings item
 * layout.
 */
package com.zenrorio.phoenix_tv.view.settings_page.adapters;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

/**
 * The settings blocks (receivers, signal) in the first column of the settings page.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * Names in display order: position i shows settingsBlocks[i], and the array length is the item
     * count.
     */
    private final String[] settingsBlocks;

    public SettingsAdapter(String[] settingsBlocks) {
        this.settingsBlocks = settingsBlocks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.settings_page_settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(settingsBlocks[position]);
    }

    @Override
    public int getItemCount() {
        return settingsBlocks.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // The title view is looked up once per holder and reused on every bind.
            title = itemView.findViewById(R.id.settings_item_title);
        }
    }
}

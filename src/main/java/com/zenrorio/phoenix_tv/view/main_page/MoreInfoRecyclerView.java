/*
 * Recycler adapter that shows channel names in a list that looks endless, cycling through the
 * given channels by position.
 */
package com.zenrorio.phoenix_tv.view.main_page;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorio.phoenix.Channel;
import com.zenrorio.smotritv.R;

import java.util.List;

public class MoreInfoRecyclerView extends RecyclerView.Adapter<MoreInfoRecyclerView.ViewHolder> {
    private final List<Channel> programmNames;

    public MoreInfoRecyclerView(List<Channel> programmNames) {
        this.programmNames = programmNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
            LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recomendation_fragment_banner_program_names_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With 4 channels, position 9 shows channel 9 % 4 = 1; an empty list throws
        // ArithmeticException from the modulo.
        holder.programmName.setText(programmNames.get(position % programmNames.size()).getName());
    }

    @Override
    public int getItemCount() {
        // Reported as Integer.MAX_VALUE so scrolling never reaches an end; the real count matters
        // only in onBindViewHolder.
        return Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView programmName;
        ViewHolder(View itemView) {
            super(itemView);
            // The item layout must hold a TextView with this id.
            programmName = (TextView) itemView.findViewById(R.id.tv_programm_name);
        }
    }
}

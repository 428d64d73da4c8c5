/*
 * Lists one channel's media, one row each, showing the name and the duration, and for recordings
 * also the start date and time. Tapping a row opens MediaPlayerActivity and passes the tapped item
 * as a serializable extra. Items are copied into a list in the order given to the constructor.
 */
package com.zenrorio.phoenix.stb.mediastreaming;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorio.smotritv.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MediaItemAdapter extends RecyclerView.Adapter<MediaItemAdapter.ViewHolder>
{

    ArrayList<Media> items = new ArrayList<Media>();
    private int _layoutId;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public interface OnItemClickListener
        {
            void onItemClick(View view, int position);
        }

        private OnItemClickListener listener;
        /**
         * DateTime is hidden for items that are not recordings.
         */
        TextView DateTime;
        TextView Duration;
        TextView Name;

        public ViewHolder( View itemView, OnItemClickListener clickListener)
        {
            super(itemView);
            listener = clickListener;

            Name = (TextView) itemView.findViewById(R.id.tvName);
            DateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
            Duration = (TextView) itemView.findViewById(R.id.tvDuration);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            listener.onItemClick(v,getAdapterPosition());
        }
    }

    public MediaItemAdapter(int layoutId, Media... media)
    {
        Collections.addAll(items, media);
        _layoutId = layoutId;
    }

    @Override
    public MediaItemAdapter.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(_layoutId, viewGroup, false);

        // Clicks resolve the item from the holder's adapter position and send it under ARG_MEDIA;
        // Media is Serializable, so it can travel in the intent.
        MediaItemAdapter.ViewHolder vh =  new MediaItemAdapter.ViewHolder(view,
                new MediaItemAdapter.ViewHolder.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        Intent intent = new Intent( view.getContext(), MediaPlayerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra( MediaPlayerActivity.ARG_MEDIA, items.get(position) );
                        view.getContext().startActivity(intent);
                    }
                });
        return vh;
    }

    @Override
    public void onBindViewHolder( MediaItemAdapter.ViewHolder holder, int position)
    {
        Media item = items.get(position);
        if( item instanceof MediaRecord )
        {
            MediaRecord record = (MediaRecord)item;
            // The pattern gives day, full month name and 24-hour time, in the default locale.
            DateFormat df = new SimpleDateFormat("dd MMMM в HH:mm");
            String date = df.format(record.StartTime.getTime());
            holder.DateTime.setText(date);
            holder.DateTime.setVisibility(View.VISIBLE);
        }else
        {
            holder.DateTime.setVisibility(View.GONE);
        }
        holder.Name.setText( item.Name );
        String durationString = "";
        // Duration is treated as milliseconds: hours = Duration / 3,600,000, shown only when
        // non-zero and without padding. Example: 5,025,000 ms gives 1 hour, mm:ss formats to
        // "23:45", so the text is "1:23:45"; 90,000 ms shows just "01:30".
        long durationHours = item.Duration/ (60 * 60 * 1000);
        if( durationHours != 0 )
        {
            durationString += durationHours + ":";
        }
        durationString += new SimpleDateFormat("mm:ss").format( new Date(item.Duration));
        holder.Duration.setText( durationString );
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }


}

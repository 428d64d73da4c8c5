/*
 * Shows a fixed set of Media items in a RecyclerView using the layout passed in by the caller, so
 * the same adapter serves both list and grid cards. Each bound card shows the name, a formatted
 * duration, the start time for recordings, and a preview image that is fetched asynchronously and
 * applied on the main thread. Tapping a card opens MediaPlayerActivity with the whole item list
 * and the tapped position.
 */
package com.zenrorio.smotritv.mediastreaming;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.smotritv.R;
import com.zenrorio.smotritv.receiver.ImageManager;
import com.zenrorio.smotritv.receiver.MasterController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    /**
     * Sent whole as a Serializable extra on each tap, so every element must be serializable.
     */
    ArrayList<Media> items = new ArrayList<>();
    private int _layoutId = R.layout.media_record_grid_item;

    /**
     * Items are added to this adapter's own list in the given order, and the layout id replaces
     * the grid default.
     */
    public MediaAdapter(int layoutId, Media... media) {
        Collections.addAll(items, media);
        _layoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(_layoutId, parent, false);
        ViewHolder vh = new ViewHolder(view, new ViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent mediaPlayerActivity = new Intent(itemView.getContext(), MediaPlayerActivity.class);
                // Needed for startActivity from a context that is not an Activity.
                mediaPlayerActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mediaPlayerActivity.putExtra("ActivityMediaPlayer.EXTRA_MEDIA_LIST", items);
                mediaPlayerActivity.putExtra("ActivityMediaPlayer.EXTRA_CURRENT_MEDIA", position);
                itemView.getContext().startActivity(mediaPlayerActivity);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        Media media = items.get(position);
        if (media instanceof MediaRecord) {
            MediaRecord record = (MediaRecord) media;
            // Any year pattern other than two letters prints the whole year, so this yields four
            // digits, not three.
            DateFormat df = new SimpleDateFormat("dd.MM.yyy, HH:mm");
            String dateTimeString = df.format(record.StartTime.getTime());
            viewHolder.DateTime.setVisibility(TextView.VISIBLE);
            viewHolder.DateTime.setText(dateTimeString);
        } else {
            viewHolder.DateTime.setVisibility(TextView.GONE);
        }
        viewHolder.Name.setText(media.Name);

        // Hours are prefixed only when non-zero, because the mm:ss pattern shows minutes within
        // the hour. For example, 3,723,000 ms gives 1 hour and "1:02:03", while 123,000 ms gives
        // "02:03".
        String durationString = "";
        long hours = media.Duration / (3600 * 1000);
        if (hours != 0) {
            durationString += hours + ":";
        }
        durationString += new SimpleDateFormat("mm:ss").format(new Date(media.Duration));

        viewHolder.Duration.setText(durationString);

        if (media.PreviewImageLink != null && !media.PreviewImageLink.isEmpty()) {
            // The preview link is appended to the current host URL of the master controller.
            String imageUrl = MasterController.getInstance().getHostUrl() + media.PreviewImageLink;
            ImageManager.getInstance().loadImage(imageUrl, (media.PreviewImageLink + media.Name), new ImageManager.Callback() {
                @Override
                public void onComplete(final Bitmap bitmap) {
                    // Views may only be touched on the main thread, so the bitmap is applied
                    // through a Handler on the main looper, whatever thread onComplete runs on.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // skip if the holder has been rebound to another item meanwhile
                            if (position == viewHolder.getAdapterPosition()) {
                                viewHolder.previewImage.setImageBitmap(bitmap);
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
        }
        else
        {
            // Setting the default here also replaces an image left on a recycled holder.
            viewHolder.previewImage.setImageResource(R.drawable.record_preview_default);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card's child views once per holder and forwards clicks with the holder's
     * current adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView previewImage;
        TextView Name;
        TextView DateTime;
        TextView Duration;

        private OnItemClickListener listener;

        public ViewHolder(View v, OnItemClickListener listener) {
            super(v);
            this.listener = listener;
            previewImage = (ImageView) v.findViewById(R.id.iv_record_preview);
            Name = (TextView) v.findViewById(R.id.tvName);
            DateTime = (TextView) v.findViewById(R.id.tvDateTime);
            Duration = (TextView) v.findViewById(R.id.tvDuration);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the item currently bound.
            listener.onItemClick(v, getAdapterPosition());
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}

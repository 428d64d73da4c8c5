/*
 * Turns a broadcast that carries a serialized timer event into a system notification. The event is
 * unpacked from the intent bytes, and its type decides the title and text. Tapping the posted
 * notification opens the launcher activity. Both the pending-intent request code and the
 * notification id are taken from event.id, so a second broadcast for the same event replaces its
 * notification and pending intent instead of adding a new one.
 */
package com.zenrorio.phoenix.timers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrorio.phoenix.LauncherActivity;
import com.zenrorio.phoenix.stb.TimeUtil;
import com.zenrorio.phoenix.util.ParcelableUtil;
import com.zenrorio.smotritv.R;

public class TimerReceiver extends BroadcastReceiver {

    /**
     * Intent extra key under which the sender must place the TimerEvent as a marshalled byte
     * array, because onReceive reads only this key.
     */
    public static final String EXTRA_TIMER_EVENT = "NotificatioReceiver.EXTRA_TIMER_EVENT";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The byte array is rebuilt into a TimerEvent through its CREATOR; the event's type
        // decides which content is built below.
        TimerEvent event = ParcelableUtil.unmarshall(intent.getByteArrayExtra(EXTRA_TIMER_EVENT), TimerEvent.CREATOR);
        Intent resultIntent = new Intent(context, LauncherActivity.class);

        // Title and text stay empty for any event type that has no case in the switch.
        String title = "";
        String text = "";
        switch (event.type) {
            case EPG_EVENT:
                EpgTimerEntityObject epgTimerEntityObject = (EpgTimerEntityObject) event.eventEntityObject;
                // The title becomes the localized EPG prefix, then the formatted start time, a
                // space and the programme name; the channel name goes into the body text.
                title = TimeUtil.getTimeFromUnixTime(epgTimerEntityObject.startTime);
                title = context.getResources().getString(R.string.timer_notification_epg_title) + title + " " + epgTimerEntityObject.programName;
                text = epgTimerEntityObject.channelName;
                // The channel id travels to the launcher activity, so a tap can open that channel.
                resultIntent.putExtra("StartConnectActivity.ARG_CHANNEL_ID_FOR_OPENING", epgTimerEntityObject.channelId);
                break;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);

        // Lollipop and later get the dedicated notification icon tinted with the primary colour,
        // while older versions fall back to the app's own icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.mipmap.ic_notify);
            mBuilder.setColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            mBuilder.setSmallIcon(context.getApplicationInfo().icon);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setPriority(NotificationManagerCompat.IMPORTANCE_HIGH);
        } else {
            // Before Android O the builder carries the priority, and DEFAULT_ALL asks for the
            // default sound, vibration and lights.
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }
        mBuilder.setVibrate(new long[0]);

        // Opens the launcher activity when the notification is tapped
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, event.id, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // event.id allows the notification to be updated later on.
        mNotificationManager.notify(event.id, mBuilder.build());

    }
}

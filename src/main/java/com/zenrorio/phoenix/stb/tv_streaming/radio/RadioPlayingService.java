/*
 * Plays radio channels in the background through a TVStreamingPlayingManager, holds audio focus
 * while sound is on, and shows a media notification with previous, play or pause, and next
 * buttons. The buttons send broadcasts that the inner receiver turns into switchNext,
 * switchPrevious, stopPlaying or resumePlaying. Audio focus changes and receiver connection
 * changes lead into the same stop and resume paths. paused decides which middle button is shown
 * and whether the notification runs in the foreground, and updateNotification rebuilds channels,
 * which the switch methods step through. Clients bind to reach the instance and can attach a
 * parental-restriction listener.
 */
package com.zenrorio.phoenix.stb.tv_streaming.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import androidx.core.app.TaskStackBuilder;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.EpgEvent;
import com.zenrorio.phoenix.MainActivity;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.providers.IEpgProvider;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix.stb.receiver.ConnectionStateListener;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.stb.tv_streaming.TVStreamingActivity;
import com.zenrorio.phoenix.stb.tv_streaming.TVStreamingPlayingManager;
import com.zenrorio.phoenix.video_player.BaseVideoPlayer;
import com.zenrorio.phoenix.video_player.VideoPlayer;
import com.zenrorio.smotritv.R;

import java.util.ArrayList;
import java.util.List;

public class RadioPlayingService extends Service implements AudioManager.OnAudioFocusChangeListener, ConnectionStateListener {

    private static final String ACTION_PLAY = "RadioPlayingService.ACTION_PLAY";
    private static final String ACTION_PAUSE = "RadioPlayingService.ACTION_PAUSE";
    private static final String ACTION_NEXT = "RadioPlayingService.ACTION_NEXT";
    private static final String ACTION_PREVIOUS = "RadioPlayingService.ACTION_PREVIOUS";
    public static final String ARG_CURRENT_CHANNEL = "arg_current_channel";
    /**
     * Created in onCreate, handed to playingManager in onStartCommand, and released in onDestroy.
     */
    private VideoPlayer _videoPlayer;
    private BroadcastReceiver actionReceiver;
    private TVStreamingPlayingManager playingManager=new TVStreamingPlayingManager();

    AudioManager audioManager;
    NotificationManager notificationManager;
    /**
     * Rebuilt on every updateNotification; switchNext and switchPrevious index into it, so a
     * notification update must run before either is used.
     */
    ArrayList<Channel> channels;
    /**
     * Set by stopPlaying; it decides between the Play and Pause buttons and between
     * startForeground and notify.
     */
    boolean paused;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Zero means there is no pending reconnect; stateChanged sets it when the connection drops
     * during playback.
     */
    long connectionLostTime = 0;

    private TVStreamingPlayingManager.StreamingManagerListener parentalRestrictionListener;
    /**
     * Set and cleared by the wrapper listener and shown as the notification title; a channel
     * switch also clears it.
     */
    private boolean parentalRestrictionError = false;
    IEpgProvider currentFollowingProvider = App.getInstance().getEpgProvider();
    /**
     * Time of the last accepted notification button press, on the elapsedRealtime clock.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        _videoPlayer = BaseVideoPlayer.createPlayerInstance(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        actionReceiver = new AudioPlayerBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_PREVIOUS);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(actionReceiver, intentFilter);
        // Removed again in onDestroy.
        MasterController.getInstance().addStateListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both transient and permanent loss go through stopPlaying, which sets paused and gives up
        // focus; regaining focus resumes.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            stopPlaying();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            resumePlaying();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stopPlaying();
        }
    }

    @Override
    public void stateChanged(ReceiverState receiverState) {
        // The paused check means only a drop during playback records the time, so a stream the
        // user paused is not resumed later.
        if (!paused && (receiverState == ReceiverState.NA || receiverState == ReceiverState.OFFLINE)) {
            connectionLostTime = System.currentTimeMillis();
            stopPlaying();
        }
        // While connectionLostTime is 0 the difference is huge, so ONLINE without a recent drop
        // does nothing; a drop at t followed by ONLINE at t + 4000 ms resumes.
        if (receiverState == ReceiverState.ONLINE) {
            // Resume only if the connection came back within 10 seconds
            if (System.currentTimeMillis() - connectionLostTime < 10000) {
                // Reset so that later ONLINE events do not resume again.
                connectionLostTime = 0;
                resumePlaying();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command; a channel extra, when present, replaces the current channel
        // before playback starts.
        playingManager.init(_videoPlayer, null);
        Channel channel = null;
        if (intent!=null && intent.hasExtra(ARG_CURRENT_CHANNEL))
            channel=intent.getParcelableExtra(ARG_CURRENT_CHANNEL);
        if (channel!=null)
            playingManager.setCurrentChannel(channel);
        paused = false;
        startPlayingInternal();
        _videoPlayer.init(null);
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void updateNotification() {
        Channel channel = playingManager.getCurrentChannel();
        if(channel!=null) {
            boolean isIndependentStreaming = MasterController.getInstance().isIndependentStreamingAvailable();
            StreamingMode availableStreamingMode = isIndependentStreaming?StreamingMode.MODE_INDEPENDENT:StreamingMode.MODE_MIRROR;
            IChannelsProvider channelsProvider=App.getInstance().getChannelsProvider();
            List<Channel> chs=channelsProvider.getChannels(channel.getListId());
            channels = new ArrayList<>();
            // A null list leaves channels empty.
            if (chs !=null) {
                for (Channel ch : chs) {
                    // Keeps radio channels enabled either for the receiver's mode or for OTT.
                    if (ch.isRadio() && (ch.isStreamingModeEnable(availableStreamingMode) || ch.isStreamingModeEnable(StreamingMode.MODE_OTT)))
                        channels.add(ch);
                }
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Class activityClass=TVStreamingActivity.class;
            if (channel.isRadio()) activityClass=RadioStreamingActivity.class;
            Intent streamingIntent= new Intent(this,activityClass);
            // Puts MainActivity under the streaming activity, so Back from the opened player lands
            // on the main screen.
            TaskStackBuilder stackBuilder=TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(intent);
            stackBuilder.addNextIntent(streamingIntent);

            PendingIntent pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent playIntent = new Intent(ACTION_PLAY);
            Intent pauseIntent = new Intent(ACTION_PAUSE);
            Intent nextIntent = new Intent(ACTION_NEXT);
            Intent previousIntent = new Intent(ACTION_PREVIOUS);

            // Each button broadcasts its own action under its own request code, and actionReceiver
            // picks the action up.
            final PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(this, 100,
                    playIntent, 0);
            final PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(this, 101,
                    pauseIntent, 0);
            final PendingIntent pendingNextIntent = PendingIntent.getBroadcast(this, 102,
                    nextIntent, 0);
            final PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(this, 103,
                    previousIntent, 0);

            EpgEvent[] events = currentFollowingProvider.getCurrentFollowing(channel);
            Notification.Builder builder=(new Notification.Builder(this))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pi)
                    .addAction(R.drawable.ic_notification_previous, "Previous", pendingPreviousIntent);


            // Actions are added as previous, then play or pause, then next, which are the indices
            // 0, 1 and 2 that MediaStyle shows in compact view.
            if (paused) builder.addAction(R.drawable.ic_notification_play, "Play", pendingPlayIntent);
            else builder.addAction(R.drawable.ic_notification_pause, "Pause", pendingPauseIntent);

            String text = channel.getName();

            // The channel name is hidden while there is no connection.
            if(!MasterController.getInstance().isConnected())
            {
                text = "";
            }

                builder
                    .addAction(R.drawable.ic_notification_next,"Next",pendingNextIntent)
                    .setLargeIcon(ChannelBannerProvider.getInstance().getBannerBitmap(channel))
                    .setContentText(text);
            // Notification.MediaStyle exists only from API 21.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
                builder
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0,1,2));

            String title = "";

            if (events != null) {
                // The first current/following event gives the title.
                title = events[0].getName();
            }

            // Connection loss takes precedence over the parental error, and an empty title is
            // never set.
            if(!MasterController.getInstance().isConnected())
            {
                title = getResources().getString(R.string.miniplayer_err_connection_lost);
            }
            else if(parentalRestrictionError) {
                title = getResources().getString(R.string.onairtv_error_unauthorized);
            }

            if (!title.isEmpty())
            {
                    builder.setContentTitle(title);
            }

            // While playing, the notification keeps the service in the foreground; when paused it
            // is posted under the same id 1, so it replaces the foreground one and stays after
            // stopForeground(false).
            if (!paused) {
                startForeground(1, builder.build());
            }
            else {
                notificationManager.notify(1, builder.build());
            }
        }

    }

    private void createNotificationIntent(){

    }

    private void switchNext() {
        // Wraps from the last channel to the first; a current channel missing from the list gives
        // -1 and also lands on the first.
        int currentPosition = channels.indexOf(playingManager.getCurrentChannel());
        if (currentPosition == channels.size()-1)
            currentPosition = -1;
        switchToChannel(channels.get(currentPosition+1));
    }

    private void switchPrevious() {
        // Wraps from the first channel to the last.
        int currentPosition = channels.indexOf(playingManager.getCurrentChannel());
        if (currentPosition == 0)
            currentPosition = channels.size();
        switchToChannel(channels.get(currentPosition-1));
    }

    private void switchToChannel(Channel ch) {
        parentalRestrictionError = false;
        playingManager.setCurrentChannel(ch);
        // startPlayingInternal may refresh the notification while paused still holds its old
        // value; the updateNotification after paused is cleared redraws it with the Pause button.
        startPlayingInternal();
        paused = false;
        updateNotification();
    }

    public void stopPlaying() {
        stopPlayingInternal();
        // paused is set first so updateNotification posts with notify and a Play button;
        // stopForeground(false) then leaves that notification on screen.
        paused = true;
        updateNotification();
        stopForeground(false);
    }

    public void removeNotification()
    {
        // Same id 1 that startForeground and notify use.
        notificationManager.cancel(1);
    }

    public void resumePlaying() {
        paused = false;
        // The notification is refreshed inside startPlayingInternal only when focus is granted; if
        // focus is denied nothing plays, yet paused stays false.
        startPlayingInternal();
    }

    private void startPlayingInternal() {
        // Playback and the notification refresh happen only when focus is granted; the isResumed
        // check keeps the manager from being resumed twice.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (!playingManager.isResumed())
                playingManager.onResume();
            updateNotification();
        }
    }

    private void stopPlayingInternal() {
        // Used by both stopPlaying and onDestroy; playback pauses before focus is released.
        playingManager.onPause();
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onDestroy() {
        // Stops playback and releases focus before the player is released, then undoes the
        // registrations made in onCreate.
        stopPlayingInternal();
        _videoPlayer.release();
        unregisterReceiver(actionReceiver);
        MasterController.getInstance().removeStateListener(this);
        super.onDestroy();
    }

    public TVStreamingPlayingManager getPlayingManager() {
        return playingManager;
    }

    private class AudioPlayerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignore repeated notification button presses within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            String action = intent.getAction();
            // Only accepted presses update it, so ignored presses do not extend the one-second
            // window.
            mLastClickTime = SystemClock.elapsedRealtime();
            if (action.equals(ACTION_NEXT)) {
                switchNext();
            }
            else if (action.equals(ACTION_PREVIOUS)) {
                switchPrevious();
            }
            else if (action.equals(ACTION_PAUSE)) {
                stopPlaying();
            }
            else if (action.equals(ACTION_PLAY)) {
                resumePlaying();
            }
        }
    }

    public class LocalBinder extends Binder {
        /**
         * For binding from the same process only: the binder returns the service object itself.
         */
        public RadioPlayingService getServiceInstance(){
            return RadioPlayingService.this;
        }
    }

    private void setParentalListenerToManager(){
        // Sets a wrapper on the manager that forwards each event to parentalRestrictionListener
        // when one is set, and that also keeps parentalRestrictionError and the notification in
        // step.
        playingManager.setStreamingManagerListener(new TVStreamingPlayingManager.StreamingManagerListener() {
            @Override
            public void onParentalRestrictionError() {
                if(parentalRestrictionListener !=null)
                    parentalRestrictionListener.onParentalRestrictionError();
                parentalRestrictionError = true;
                updateNotification();
            }

            @Override
            public void onPinCorrect() {
                if(parentalRestrictionListener !=null)
                    parentalRestrictionListener.onPinCorrect();
                parentalRestrictionError = false;
                updateNotification();
            }

            @Override
            public void onPinInсorrect() {
                if(parentalRestrictionListener !=null)
                    parentalRestrictionListener.onPinInсorrect();
            }

            @Override
            public void anotherError() {
                if(parentalRestrictionListener !=null)
                parentalRestrictionListener.anotherError();
            }

            @Override
            public void showMobileInternetError() {
                // Calls mobileInternetAllowed on the manager instead of forwarding the event.
                getPlayingManager().mobileInternetAllowed();
            }

            // Neither handled nor forwarded.
            @Override
            public void showAllServicesLostedError() {
            }
        });
    }

    public void setParentalRestrictionListener(TVStreamingPlayingManager.StreamingManagerListener parentalRestrictionListener) {
        this.parentalRestrictionListener = parentalRestrictionListener;
        // The wrapper is installed only from here, so the service learns of parental events only
        // after this call; passing null still installs it.
        setParentalListenerToManager();
    }
}

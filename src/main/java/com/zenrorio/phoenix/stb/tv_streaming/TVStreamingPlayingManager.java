/*
 * Plays TV channels either from a set-top receiver through a streaming session (independent or
 * mirror mode) or as OTT streams from the MDS service, choosing the mode per channel from which
 * sources are available right now. onResume subscribes to the receiver and MDS connection-state
 * streams and starts streaming, and onPause undoes both. Channel switches, retries and delayed
 * checks all run through one Handler: a switch posts MSG_SWITCH_CHANNEL, and each start arms a
 * 30-second CHANNEL_NOT_SWITCHED watchdog that restarts streaming until playback start, session
 * success or error handling removes it. Player and session failures enter handleError, which picks
 * a hybrid, OTT-only or receiver-only handler; the hybrid handler can force OTT mode and restart.
 * switchingLock, pinChecking/pinWaiting and forceCurrentMode are the state these paths share.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorio.phoenix.App;
import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.MainRouter;
import com.zenrorio.phoenix.PlayingManager;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.providers.channels.HybridChannel;
import com.zenrorio.phoenix.providers.channels.IChannelsProvider;
import com.zenrorio.phoenix.stb.ChannelBannerProvider;
import com.zenrorio.phoenix.stb.mdns.SystemHelper;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.phoenix.stb.receiver.ReceiverState;
import com.zenrorio.phoenix.stb.receiver.StbChannel;
import com.zenrorio.phoenix.stb.tv_streaming.streaming_session.HLSIndependentStreamingSession;
import com.zenrorio.phoenix.stb.tv_streaming.streaming_session.MirrorStreamingSession;
import com.zenrorio.phoenix.stb.tv_streaming.streaming_session.RTSPIndependentStreamingSession;
import com.zenrorio.phoenix.stb.tv_streaming.streaming_session.SessionListener;
import com.zenrorio.phoenix.stb.tv_streaming.streaming_session.StreamingSession;
import com.zenrorio.phoenix.util.SpanString;
import com.zenrorio.smotritv.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.jetbrains.annotations.Nullable;

public class TVStreamingPlayingManager extends PlayingManager {
    private static final String TAG = "TVStreamingPlayingManag";

    /**
     * Channel last requested through setCurrentChannel or confirmed by a session switch. In
     * independent and OTT modes getCurrentChannel returns it; in mirror mode onPlayingStarted
     * overwrites it with the receiver's own current channel.
     */
    Channel _currentStreamingChannel;
    private StreamingSession _session;

    private static final int MSG_SWITCH_CHANNEL = 1;
    private static final int CHANNEL_NOT_SWITCHED = 2;
    /**
     * Delayed checks armed 15 seconds after the receiver or the MDS connection is seen as lost
     * while nothing can play.
     */
    private static final int MSG_OBTAIN_STB_LOSING_AFTER_TIMER = 3;
    private static final int MSG_OBTAIN_GSOP_LOSING_AFTER_TIMER = 4;

    /**
     * Watchdog delay: if nothing cancels CHANNEL_NOT_SWITCHED within this time, streaming is
     * restarted.
     */
    private static final int DELAY_MSG_NOT_SWITCHED = 30000; // 30 sec
    /**
     * Static, so it is shared by every instance; set when a session delivers a stream and closed
     * by destroyStbSession along with the current session.
     */
    private static StreamingSession lastSuccessfulSession;
    /**
     * True while a receiver session is being built or a switch is pending. While it is set,
     * setCurrentChannel does not post a new switch (except in OTT mode) and restartPlaying does
     * nothing.
     */
    private boolean switchingLock;
    private boolean recreatingFromError;
    /**
     * pinChecking is true from pinIsEntered until playback starts or a 401 arrives; pinWaiting
     * marks an unresolved parental restriction, replayed to a listener attached later.
     */
    boolean pinChecking;
    boolean pinWaiting;
    private StreamingManagerListener streamingManagerListener;

    /**
     * Created in onResume and disposed in onPause, so connection events are only handled between
     * them.
     */
    CompositeDisposable connectionDisposables;

    public interface OnChannelSwitchedListener {
        void onChannelSwitched();
    }

    private OnChannelSwitchedListener channelSwitchedListener;

    /**
     * Stream address from the last successful onSessionDone.
     */
    protected String _streamMRL = "";

    /**
     * Recomputed by updateCurrentMode before each start and on every setCurrentChannel.
     */
    private StreamingMode _currentMode = StreamingMode.MODE_MIRROR;

    public StreamingMode get_currentMode() {
        return _currentMode;
    }

    /**
     * Mirror mode always gets a MirrorStreamingSession. In independent mode the receiver's
     * protocol picks the class, 1 for RTSP and 2 for HLS, and any other value returns null.
     * Independent sessions are bound to the StbChannel resolved from _currentStreamingChannel at
     * build time.
     */
    private StreamingSession buildStbStreamingSession(SessionListener listener) {
        int streamingProtocol = MasterController.getInstance().getActualStreamingProtocol();
        StreamingSession session = null;
        if (_currentMode == StreamingMode.MODE_INDEPENDENT) {
            IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
            StbChannel channel = channelsProvider.getStbChannel(getCurrentStreamingChannel());
            switch (streamingProtocol) {
                case 1:
                    session = new RTSPIndependentStreamingSession(channel, listener);
                    break;
                case 2:
                    session = new HLSIndependentStreamingSession(channel, listener);
                    break;
            }
        } else {
            session = new MirrorStreamingSession(listener);
        }

        return session;
    }

    private Channel getCurrentStreamingChannel() {
        return _currentStreamingChannel;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh container is needed on every resume because a disposed CompositeDisposable
        // cannot take new subscriptions.
        connectionDisposables = new CompositeDisposable();
        // Both streams are observed on the main thread, so connection changes reach handleError on
        // the same thread as the Handler messages.
        connectionDisposables.add(MDSInteractor.getInstance()
                .getConnectionStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMdsConnectionStateChanged));
        connectionDisposables.add(MasterController.getInstance()
                .getStbConnectionStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStbConnectionStateChanged));
        // Runs after subscribing, so a connection change during start-up is not missed.
        restartStreaming();
    }

    /**
     * Builds a session only when none exists, setting switchingLock until the session reports
     * success, an error or a switch; an existing session is just asked to switch.
     */
    private void createStbSession() {
        if (_session == null) {
            switchingLock = true;
            _session = buildStbStreamingSession(new SessionListener() {

                @Override
                public void onSessionError(int errorCode) {
                    switchingLock = false;
                    handleError(errorCode);
                }

                @Override
                public void onSessionDone(String streamMRL) {
                    handler.removeMessages(CHANNEL_NOT_SWITCHED);
                    if (recreatingFromError) {
                        recreatingFromError = false;
                    }
                    startStbStreaming(streamMRL);
                    switchingLock = false;
                    _streamMRL = streamMRL;
                    lastSuccessfulSession = _session;
                }

                @Override
                public void onChannelSwitch(Channel ch, String streamMRL) {
                    handler.removeMessages(CHANNEL_NOT_SWITCHED);
                    if (channelSwitchedListener != null) {
                        channelSwitchedListener
                                .onChannelSwitched();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    synchronized (this) {
                        // Another channel was requested meanwhile: retry the switch later
                        if (_currentStreamingChannel != null &&
                                !_currentStreamingChannel.equals(ch) &&
                                switchingLock) {
                            handler.removeMessages(MSG_SWITCH_CHANNEL);
                            // The newer request is retried 3 seconds later through startStreaming.
                            handler.sendEmptyMessageDelayed(MSG_SWITCH_CHANNEL, 3000);
                        } else {
                            // No newer request, so the receiver's channel becomes current and its
                            // stream plays.
                            _currentStreamingChannel = ch;
                            switchingLock = false;
                            startStbStreaming(streamMRL);
                        }
                    }
                }
            });
        } else {
            _session.switchCurrentChannel();
        }
    }

    @Override
    public void onPause() {
        // Subscriptions go first, so connection changes arriving during teardown do not restart
        // streaming.
        connectionDisposables.dispose();
        // Stopping the player and closing sessions run on background threads, off the main thread.
        new Thread(() -> getVideoPlayer().stopPlaying()).start();
        new Thread(this::destroyStbSession).start();
        // Pending watchdog and switch messages are dropped so they cannot restart streaming after
        // pause.
        handler.removeMessages(CHANNEL_NOT_SWITCHED);
        handler.removeMessages(MSG_SWITCH_CHANNEL);
        super.onPause();
    }

    /**
     * Closes both the last successful session and the current one; _session is cleared so the next
     * startStreaming builds a new session instead of switching the old one.
     */
    private void destroyStbSession() {
        if (lastSuccessfulSession != null) {
            lastSuccessfulSession.closeSession();
        }
        if (_session != null) {
            _session.closeSession();
            _session = null;
        }
    }

    /**
     * Called when playback starts: in mirror mode it syncs the field to the receiver's channel, in
     * the other modes it reassigns the same value.
     */
    private void setNewCurrentChannel() {
        _currentStreamingChannel = getCurrentChannel();
    }

    /**
     * In independent and OTT modes the requested channel is returned. In mirror mode the
     * receiver's current service id is resolved through the channels provider, so the result
     * follows what the receiver shows.
     */
    public Channel getCurrentChannel() {
        Channel channel;

        if ((_currentMode == StreamingMode.MODE_INDEPENDENT) || _currentMode == StreamingMode.MODE_OTT) {
            channel = getCurrentStreamingChannel();
        } else {
            String currentChannelServiceId = MasterController.getInstance().getCurrentChannelServiceId();
            IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
            channel = channelsProvider.getChannel(currentChannelServiceId);
        }

        return channel;
    }

    /**
     * Stores the channel, recomputes the mode, stops playback and shows the channel banner as the
     * curtain. A switch is posted only when no switch is pending or in OTT mode; receiver modes
     * then take the lock. Example: two quick calls in mirror mode, where the first posts
     * MSG_SWITCH_CHANNEL and locks, and the second only updates the field, which onChannelSwitch
     * later detects and retries.
     */
    public void setCurrentChannel(Channel ch) {
        synchronized (TVStreamingPlayingManager.this) {
            _currentStreamingChannel = ch;
        }

        updateCurrentMode(ch);

        getVideoPlayer().stopPlaying();

        // Shows the channel banner on the curtain while the new stream loads;
        // resetCurtainBakground turns it black again on start or error.
        BitmapDrawable playerBackgroundDrawable = new BitmapDrawable(ChannelBannerProvider.getInstance().getBannerBitmap(ch));

        getVideoPlayer().setCurtainBackgroundDrawable(playerBackgroundDrawable);
        pinWaiting = false;
        if (!switchingLock || (get_currentMode() == StreamingMode.MODE_OTT)) {
            handler.sendEmptyMessage(MSG_SWITCH_CHANNEL);
        }
        if (get_currentMode() != StreamingMode.MODE_OTT) {
            switchingLock = true;
        }
    }

    private void resetCurtainBakground() {
        getVideoPlayer().setCurtainBackgroundRes(android.R.color.black);
    }

    @Override
    public void onPlayingStarted() {
        super.onPlayingStarted();
        handler.removeMessages(CHANNEL_NOT_SWITCHED);
        resetCurtainBakground();
        hideBackgroundText();
        setNewCurrentChannel();
        if (pinChecking) {
            pinChecking = false;
            streamingManagerListener.onPinCorrect();
        }
    }

    @Override
    public void onPlayingFinished() {
        super.onPlayingFinished();
        handleError(404);
    }

    @Override
    public void onPlayingStartError() {
        super.onPlayingStartError();
        resetCurtainBakground();
        handleError(404);
    }


    @Override
    public void onPlayingError(String message) {
        super.onPlayingError(message);
        resetCurtainBakground();
        handleErrorWithMessage(message);
    }

    /**
     * Last player error message; the OTT 404 handler shows it again.
     */
    String drmMessage;
    /**
     * The text is shown only while nothing plays. The watchdog is cancelled, so errors with a
     * message are not retried automatically.
     */
    private void handleErrorWithMessage(String msg) {
        drmMessage = msg;
        if (!getVideoPlayer().isPlaying()) {
            setBackgroundText(msg);
        }
        handler.removeMessages(CHANNEL_NOT_SWITCHED);
    }


    /**
     * Ignored unless resumed. Availability is computed as in getChannelModes. Every code except
     * 401 notifies the listener through anotherError. The handler is posted to the main looper, so
     * it runs after the current call returns: both sources go to the hybrid handler, OTT only goes
     * to the OTT handler, and anything else goes to the receiver handler.
     */
    private void handleError(int errorCode) {
        if (isResumed()) {
            handler.removeMessages(CHANNEL_NOT_SWITCHED);
            resetCurtainBakground();
            StreamingMode stbStreamingMode = MasterController.getInstance().isIndependentStreamingAvailable() ? StreamingMode.MODE_INDEPENDENT : StreamingMode.MODE_MIRROR;
            boolean isStbStreamingAvailable = false;
            boolean isOttAvailable = false;
            Channel ch = getCurrentChannel();

            if (ch.isStreamingModeEnable(stbStreamingMode) && MasterController.getInstance().isConnected()) {
                isStbStreamingAvailable = true;
            }
            if (ch.isStreamingModeEnable(StreamingMode.MODE_OTT) && MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE) {
                isOttAvailable = true;
            }
            if (errorCode != 401 && streamingManagerListener != null) {
                streamingManagerListener.anotherError();
            }

            Handler main = new Handler(Looper.getMainLooper());
            if (isStbStreamingAvailable && isOttAvailable) {
                main.post(() -> handleHybridChannelError(errorCode));
            } else if (isOttAvailable) {
                main.post(() -> handleOTTChannelError(errorCode));
            } else {
                main.post(() -> handleDthChannelError(errorCode));
            }
        }
    }

    /**
     * Receiver-only errors. Codes 2 and 4 show a fixed message and arm the watchdog. Code 5, sent
     * on receiver connection changes, restarts at once if the receiver is connected; if not, it
     * shows loading and arms a 15-second check of MDS. Code 401 goes to the parental flow. Any
     * other code stops playback, and text and watchdog are set only while the receiver is
     * connected.
     */
    private void handleDthChannelError(int errorCode) {
        boolean mdsOnline = MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE;
        switch (errorCode) {
            case 2:
                getVideoPlayer().stopPlaying();
                String message = App.getContext().getString(R.string.onairtv_err_dth_conflict) + ". " +
                        App.getContext().getString(R.string.onairtv_err_dth_conflict_stbgsop);
                setBackgroundText(message);
                handler.sendEmptyMessageDelayed(CHANNEL_NOT_SWITCHED, DELAY_MSG_NOT_SWITCHED);
                break;
            case 4:
                getVideoPlayer().stopPlaying();
                setBackgroundText(R.string.onairtv_err_dth_cast_ban);
                handler.sendEmptyMessageDelayed(CHANNEL_NOT_SWITCHED, DELAY_MSG_NOT_SWITCHED);
                break;
            case 5:
                final boolean receiverOnline = MasterController.getInstance().isConnected();
                if (receiverOnline) {
                    handler.removeMessages(MSG_OBTAIN_STB_LOSING_AFTER_TIMER);
                    restartStreaming();
                } else {
                    getVideoPlayer().stopPlaying();
                    getVideoPlayer().showLoading();
                    setBackgroundText(R.string.dth_channel_stb_losted_retry);
                    handler.removeMessages(MSG_OBTAIN_STB_LOSING_AFTER_TIMER);
                    handler.sendEmptyMessageDelayed(MSG_OBTAIN_STB_LOSING_AFTER_TIMER, 15000);
                }
                handler.sendEmptyMessageDelayed(CHANNEL_NOT_SWITCHED, DELAY_MSG_NOT_SWITCHED);
                break;
            case 401:
                handleParentalRestrictionError();
                break;
            default:
                getVideoPlayer().stopPlaying();
                if (MasterController.getInstance().isConnected()) {
                    setBackgroundText(R.string.onairtv_err_dth_nocast);
                    handler.sendEmptyMessageDelayed(CHANNEL_NOT_SWITCHED, DELAY_MSG_NOT_SWITCHED);
                }
                break;
        }
    }

    /**
     * Preferred mode, applied by updateCurrentMode only when the channel has both sources
     * available. It stays until one of the setters or a hybrid error replaces it.
     */
    private StreamingMode forceCurrentMode = null;

    /**
     * OTT-only errors. Code 6, sent on MDS connection changes, restarts when MDS is online and
     * otherwise waits 15 seconds before explaining. Code 8 comes from startOTTStreaming on mobile
     * internet. Codes not listed here leave playback as it is.
     */
    private void handleOTTChannelError(int errorCode) {
        switch (errorCode) {
            case 6:
                boolean mdsOnline = MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE;
                if (mdsOnline) {
                    restartStreaming();
                } else {
                    getVideoPlayer().stopPlaying();
                    getVideoPlayer().showLoading();
                    handler.removeMessages(MSG_OBTAIN_GSOP_LOSING_AFTER_TIMER);
                    handler.sendEmptyMessageDelayed(MSG_OBTAIN_GSOP_LOSING_AFTER_TIMER, 15000);
                }
                break;
            case 7:
                getVideoPlayer().stopPlaying();
                Resources res = App.getContext().getResources();
                CharSequence message1 = res.getString(R.string.ott_channel_unauthorized_error1);
                CharSequence message2 = res.getString(R.string.ott_channel_unauthorized_error2);
                CharSequence message3 = res.getString(R.string.ott_channel_unauthorized_error3);
                // The middle sentence becomes a link that opens the main router;
                // makeLinksFocusable lets the link take focus in the background text.
                SpannableString span2 = SpanString.makeLinkSpan(message2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainRouter.getInstance().start(App.getContext());
                    }
                });

                TextView bgText = getBackgroundTextTV();
                bgText.setText(message1);
                bgText.append(" ");
                bgText.append(span2);
                bgText.append(" ");
                bgText.append(message3);

                SpanString.makeLinksFocusable(bgText);
                break;
            case 8:
                getVideoPlayer().stopPlaying();
                tryToShowMobileInternetError();
                setBackgroundText(R.string.onairtv_info_connect_to_wifi);
                break;
            case 404:
                getVideoPlayer().stopPlaying();
                Log.e(TAG, "OTT playing error");
                // OTT failures are retried after 5 seconds instead of the usual 30.
                handler.sendEmptyMessageDelayed(CHANNEL_NOT_SWITCHED, 5000);
                if (drmMessage != null) {
                    setBackgroundText(drmMessage);
                }
                break;
        }
    }
    
    /**
     * Unlike setCurrentStreamingMode, this accepts null and so can clear the preference.
     */
    public void setPreferrableStreaminMode(StreamingMode streamingMode) {
        forceCurrentMode = streamingMode;
    }

    /**
     * Both sources are available, so most failures fall back to OTT by setting forceCurrentMode
     * and restarting. Code 4 does this without checking MDS, while code 2 and the default case
     * need MDS online. Codes 5 and 6 restart only when the source now in use has gone offline;
     * updateCurrentMode then picks the other source.
     */
    private void handleHybridChannelError(int errorCode) {
        boolean mdsOnline = MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE;
        boolean stbOnline = MasterController.getInstance().isConnected();
        switch (errorCode) {
            case 2:
                if (mdsOnline) {
                    showToast(R.string.onairtv_err_hybrid_conflict_stbgsop);
                    forceCurrentMode = StreamingMode.MODE_OTT;
                    restartStreaming();

                }
                break;
            case 4:
                showToast(R.string.hybrid_channel_error_dissalow);
                forceCurrentMode = StreamingMode.MODE_OTT;
                restartStreaming();
                break;
            case 5:
                if (!stbOnline && (_currentMode == StreamingMode.MODE_INDEPENDENT || _currentMode == StreamingMode.MODE_MIRROR)) {
                    showToast(R.string.onairtv_err_hybrid_stb_lostconnection);
                    restartStreaming();
                }
                break;
            case 6:
                if (!mdsOnline && _currentMode == StreamingMode.MODE_OTT) {
                    restartStreaming();
                }
                break;
            case 401:
                handleParentalRestrictionError();
                break;
            default:
                if (mdsOnline) {
                    String message = App.getContext().getString(R.string.onairtv_err_hybrid_nocast) + ". " +
                            App.getContext().getString(R.string.onairtv_err_hybrid_nocast_stbgsop);
                    showToast(message);
                    forceCurrentMode = StreamingMode.MODE_OTT;
                    restartStreaming();
                }
                break;
        }

    }
    private Toast toast;
    /**
     * Cancels a still-visible previous toast so a new message replaces it instead of queueing
     * behind it.
     */
    private void showToast(int messageID) {
        if (toast != null && toast.getView().getVisibility() == View.VISIBLE) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getContext(), messageID, Toast.LENGTH_LONG);
        toast.show();
    }
    private void showToast(String message) {
        if (toast != null && toast.getView().getVisibility() == View.VISIBLE) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Sets pinWaiting so a listener attached later still learns about the restriction. A 401
     * during a PIN check means a wrong PIN, so the stored code is cleared before the check ends.
     */
    private void handleParentalRestrictionError() {
        getVideoPlayer().stopPlaying();
        setBackgroundText(R.string.onairtv_error_unauthorized);
        pinWaiting = true;
        if (streamingManagerListener != null) {
            if (pinChecking) {
                streamingManagerListener.onPinInсorrect();
                MasterController.getInstance().setPinCode(null);
                pinChecking = false;
            } else {
                streamingManagerListener.onParentalRestrictionError();
            }
        }
    }

    /**
     * Destroying before starting makes startStreaming build a new receiver session rather than
     * switching the old one.
     */
    private void restartStreaming() {
        handler.removeMessages(CHANNEL_NOT_SWITCHED);
        destroyStbSession();
        startStreaming();
    }

    public void restartStreamingWithMode(StreamingMode mode) {
        handler.removeMessages(CHANNEL_NOT_SWITCHED);
        forceCurrentMode = mode;
        restartStreaming();
    }

    /**
     * Resolves the channel and its mode. OTT closes any receiver session before playing the MDS
     * stream. Receiver modes reuse an open session through switchChannel or create one.
     */
    private void startStreaming() {
        final Channel ch = getCurrentChannel();
        updateCurrentMode(ch);
        if (_currentMode == StreamingMode.MODE_OTT) {
            destroyStbSession();
            startOTTStreaming();
        } else {
            if (_session != null) {
                _session.switchChannel(_currentStreamingChannel);
            } else {
                createStbSession();
            }
        }
    }

    
    /**
     * first is receiver streaming: the channel supports the receiver's mode (independent when
     * available, else mirror) and the receiver is connected. second is OTT: the channel supports
     * OTT and MDS is online.
     */
    private Pair<Boolean, Boolean> getChannelModes(Channel ch) {
        boolean isStbStreamingAvailable;
        boolean isOttAvailable;
        StreamingMode stbStreamingMode = MasterController.getInstance().isIndependentStreamingAvailable() ? StreamingMode.MODE_INDEPENDENT : StreamingMode.MODE_MIRROR;
        if (ch.isStreamingModeEnable(stbStreamingMode) && MasterController.getInstance().isConnected()) {
            isStbStreamingAvailable = true;
        } else {
            isStbStreamingAvailable = false;
        }
        if (ch.isStreamingModeEnable(StreamingMode.MODE_OTT) && MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE) {
            isOttAvailable = true;
        } else {
            isOttAvailable = false;
        }

        return new Pair<Boolean, Boolean>(isStbStreamingAvailable, isOttAvailable);
    }
    
    /**
     * The forced mode wins only when both sources are available; otherwise the receiver is
     * preferred over OTT. With neither, _currentMode keeps its old value. Example: an OTT-only
     * channel with MDS online and forceCurrentMode set to mirror gives first false and second
     * true, so the mode becomes OTT.
     */
    private void updateCurrentMode(Channel ch) {
        Pair<Boolean, Boolean> availableModes = getChannelModes(ch);
        if (forceCurrentMode != null && availableModes.second && availableModes.first) {
            _currentMode = forceCurrentMode;
        } else {
            if (availableModes.first) {
                _currentMode = MasterController.getInstance().isIndependentStreamingAvailable() ? StreamingMode.MODE_INDEPENDENT : StreamingMode.MODE_MIRROR;
            } else if (availableModes.second) {
                _currentMode = StreamingMode.MODE_OTT;
            }
        }
    }

    private void startOTTStreaming() {
        // Mobile data without consent is routed as code 8 through handleError instead of playing.
        if (SystemHelper.isMobileInternet() && !isMobileInternetAllowed) {
            handleError(8);
        } else {
            // Assumes the current channel is a HybridChannel, since the cast is unchecked.
            String streamMRL = ((HybridChannel) getCurrentChannel()).getMdsStreamingMrl();
            getVideoPlayer().setVideoRatio("");
            getVideoPlayer().setOTTPathAndPlay(streamMRL);
        }
    }

    private void startStbStreaming(String streamMRL) {
        IChannelsProvider channelsProvider = App.getInstance().getChannelsProvider();
        StbChannel channel = channelsProvider.getStbChannel(getCurrentStreamingChannel());
        // H.265 channels get a fixed 16:9 ratio; an empty ratio is passed for other channels.
        String videoRatio = channel.isH265() ? "16:9" : "";
        getVideoPlayer().setVideoRatio(videoRatio);
        getVideoPlayer().setFilePathAndPlay(streamMRL);
    }


    @Override
    public void restartPlaying() {
        if (!switchingLock) {
            super.restartPlaying();
        }
    }

    public void setOnChannelSwitchedListener(OnChannelSwitchedListener channelSwitchedListener) {
        this.channelSwitchedListener = channelSwitchedListener;
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_CHANNEL:
                    startStreaming();
                    // Each switch arms the watchdog; onSessionDone, onChannelSwitch,
                    // onPlayingStarted or error handling remove it.
                    sendEmptyMessageDelayed(CHANNEL_NOT_SWITCHED, DELAY_MSG_NOT_SWITCHED);
                    break;
                case CHANNEL_NOT_SWITCHED:
                    // The watchdog restarts and re-arms itself, retrying every 30 seconds until
                    // something removes it, and releases the switch lock.
                    restartStreaming();
                    sendEmptyMessageDelayed(CHANNEL_NOT_SWITCHED, DELAY_MSG_NOT_SWITCHED);
                    switchingLock = false;
                    break;
                case MSG_OBTAIN_STB_LOSING_AFTER_TIMER:
                    // 15 seconds after losing the receiver: with MDS online, only text is shown
                    // and loading is hidden; otherwise the listener is told that all services are
                    // lost.
                    final boolean mdsOnline = MDSInteractor.getInstance().getConnectionState() == MdsConnectionState.ONLINE;
                    if (mdsOnline) {
                        setBackgroundText(R.string.onairtv_err_dth_connection_lost_gsoponly);
                        getVideoPlayer().hideLoading();
                    } else if (streamingManagerListener != null) {
                        streamingManagerListener.showAllServicesLostedError();
                    }
                    break;
                case MSG_OBTAIN_GSOP_LOSING_AFTER_TIMER:
                    boolean isStbOnline = MasterController.getInstance().isConnected();
                    MdsConnectionState mdsState = MDSInteractor.getInstance().getConnectionState();
                    // Only NO_INTERNET and NO_MDS get a message; other MDS states leave the screen
                    // as it is.
                    if (mdsState == MdsConnectionState.NO_INTERNET)  {
                        setBackgroundText(R.string.onairtv_err_ott_nointernet);
                    }
                    if (mdsState == MdsConnectionState.NO_MDS) {
                        Context context = App.getContext();
                        String message = context.getString(R.string.err_gsop_unavailable) + ". " +
                                context.getString(R.string.onairtv_err_ott_nogsop_stbonly);
                        setBackgroundText(message);
                    }

                    break;
            }
        }
    };

    /**
     * Replays a restriction that came while no listener was attached.
     */
    public void setStreamingManagerListener(StreamingManagerListener streamingManagerListener) {
        this.streamingManagerListener = streamingManagerListener;
        if (pinWaiting && (streamingManagerListener != null)) {
            streamingManagerListener.onParentalRestrictionError();
        }
    }

    /**
     * Restarts playback so the receiver applies the entered PIN. The result arrives as
     * onPlayingStarted (accepted) or a 401 error (rejected), both of which clear pinChecking.
     */
    public void pinIsEntered() {
        restartStreaming();
        pinChecking = true;
        pinWaiting = false;
    }

    public boolean isPinChecking() {
        return pinChecking;
    }

    /**
     * Every receiver state emission is treated as code 5 whatever the state; the handlers then
     * check the actual connection.
     */
    private void onStbConnectionStateChanged(ReceiverState receiverState) {
        handleError(5);
    }

    /**
     * Every MDS state emission becomes code 6, and the handlers check the real state.
     */
    private void onMdsConnectionStateChanged(MdsConnectionState state) {
        handleError(6);
    }

    public interface StreamingManagerListener {
        void onParentalRestrictionError();
        void onPinCorrect();
        void onPinInсorrect();
        void showMobileInternetError();
        void anotherError();
        void showAllServicesLostedError();
    }

    /**
     * Shown at most once per manager instance.
     */
    private boolean mobileInternetErrorShowed = false;
    public void tryToShowMobileInternetError() {
        if (!mobileInternetErrorShowed) {
            mobileInternetErrorShowed = true;
            if (streamingManagerListener != null)
                streamingManagerListener.showMobileInternetError();
        }
    }

    private boolean isMobileInternetAllowed = false;
    /**
     * Permits OTT over mobile data for this instance and restarts, so startOTTStreaming no longer
     * routes code 8.
     */
    public void mobileInternetAllowed() {
        isMobileInternetAllowed = true;
        restartStreaming();
    }

    /**
     * A connected or connecting Wi-Fi counts as not mobile even when mobile data is also up.
     */
    private boolean isMobileInternet() {
        ConnectivityManager connMgr = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi.isConnectedOrConnecting ()) {
            return false;
        } else if (mobile != null && mobile.isConnectedOrConnecting ()) {
            return true;
        }
        return false;
    }

    /**
     * Null is ignored here, so this setter can replace the preferred mode but not clear it.
     */
    public void setCurrentStreamingMode(@Nullable StreamingMode streamingMode) {
        if (streamingMode != null) {
            forceCurrentMode = streamingMode;
        }
    }
}

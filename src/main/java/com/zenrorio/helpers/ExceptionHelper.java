/*
 * Decides which user-facing error, if any, a channel should show, based on its enabled streaming
 * modes and on whether the receiver and the MDS service are online. checkChannelForException reads
 * both connection states once and picks a branch by streaming mode. It hands OTT cases to
 * getChannelExceptionForMdsChannel and returns null when no error applies. Results are plain
 * ChannelException holders with a message and a type; nothing is thrown.
 */
package com.zenrorio.helpers;

import com.zenrorio.phoenix.Channel;
import com.zenrorio.phoenix.StreamingMode;
import com.zenrorio.phoenix.interactors.mds_api.MDSInteractor;
import com.zenrorio.phoenix.interactors.mds_api.MdsConnectionState;
import com.zenrorio.phoenix.stb.receiver.MasterController;
import com.zenrorio.smotritv.R;

public class ExceptionHelper {
    private final static ExceptionHelper INSTANCE_HOLDER = new ExceptionHelper();

    public static ExceptionHelper getInstance() {
        return INSTANCE_HOLDER;
    }

    public ChannelException checkChannelForException(Channel channel) {

        // Both states are read once here, so every branch below judges the same snapshot.
        boolean isReceiverOnline = MasterController.getInstance().isConnected();
        boolean isMdsOnline = MDSInteractor.getInstance().getConnectionState().equals(MdsConnectionState.ONLINE);
        ChannelException channelException = null;
        // With both modes enabled, isNotStbChannel reduces to !isReceiverOnline, so such a channel
        // gets an MDS error only while the receiver is offline; with the receiver online the
        // result stays null.
        if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT) && channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT)) {
            if (isNotStbChannel(channel, isReceiverOnline))
                channelException = getChannelExceptionForMdsChannel(channel, isReceiverOnline, isMdsOnline);

        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_OTT)) {
            channelException = getChannelExceptionForMdsChannel(channel, isReceiverOnline, isMdsOnline);
        } else if (channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT) && !isReceiverOnline) {
            // An independent-only channel with the receiver offline is reported without consulting
            // MDS; with the receiver online it falls through to null.
            channelException = new ChannelException("", OTTERROREXCEPTION.EXCEPTION_STB_IS_NOT_AVAILABLE);
        }

        return channelException;
    }

    /**
     * Returns null when MDS is offline. Otherwise it returns EXCEPTION_2 when the receiver is
     * online, or EXCEPTION_3 with an update hint appended when it is not.
     */
    private ChannelException getChannelExceptionForMdsChannel(Channel channel, boolean isReceiverOnline, boolean isMdsOnline) {
        String exceptionText = null;
        OTTERROREXCEPTION exceptionType = null;
        ChannelException channelException = null;
        if (isMdsOnline) {
            if (isReceiverOnline) {
                exceptionText = ResourceHelper.getString(R.string.recomm_err_unauthorized);
                exceptionType = OTTERROREXCEPTION.EXCEPTION_2;
            } else {
                exceptionText = ResourceHelper.getString(R.string.recomm_err_unauthorized) + ". " + ResourceHelper.getString(R.string.recomm_check_for_updates);
                exceptionType = OTTERROREXCEPTION.EXCEPTION_3;
            }
        }
        // Text is set only in the MDS-online branch, so this check is what makes an offline MDS
        // yield no error.
        if (exceptionText != null)
            channelException = new ChannelException(exceptionText, exceptionType);
        return channelException;
    }

    /**
     * For a channel with independent mode enabled this equals !isReceiverOnline; without that mode
     * it is true.
     */
    private boolean isNotStbChannel(Channel channel, boolean isReceiverOnline) {
        return !channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT) ||
                (channel.isStreamingModeEnable(StreamingMode.MODE_INDEPENDENT) && !isReceiverOnline);
    }


    public enum OTTERROREXCEPTION {
        EXCEPTION_2("3.6.3.1"),
        EXCEPTION_3("3.6.3.1"),
        EXCEPTION_4("3.6.3.1"),
        EXCEPTION_STB_IS_NOT_AVAILABLE("");

        private final String exceptionPath;

        OTTERROREXCEPTION(final String exceptionPath) {
            this.exceptionPath = exceptionPath;
        }

    }

    /**
     * Inner non-static class, so each instance is tied to an ExceptionHelper, which the outer
     * methods supply implicitly.
     */
    public class ChannelException {
        private final String message;
        private final OTTERROREXCEPTION exceptionType;

        public ChannelException(String message, OTTERROREXCEPTION exceptionType) {
            this.message = message;
            this.exceptionType = exceptionType;
        }

        public String getMessage() {
            return message;
        }

        public OTTERROREXCEPTION getExceptionType() {
            return exceptionType;
        }
    }
}

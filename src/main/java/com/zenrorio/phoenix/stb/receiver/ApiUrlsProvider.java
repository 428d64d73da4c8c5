/*
 * Builds the relative request paths for the receiver's HTTP API, with a version segment chosen
 * from the ProtocolVersion passed in. Most getters join a leading "/", the segment from
 * getProtocolVersionString and a fixed suffix. For example, v12 with the DRM PIN suffix gives
 * "/v1.2/drm/pin", and v10 has an empty segment, so it gives "/drm/pin". The meta and ping paths
 * are picked per version, and versions without a mapping throw
 * UndefinedInCurrentProtocolVersionException. ControlThread appends the returned path to its
 * scheme, host and port string.
 */
package com.zenrorio.phoenix.stb.receiver;

/**
 * Used in receiver controller. Uses to create urls for receiver API requests.
 */
public class ApiUrlsProvider {
    private static final String URL_CHANNELS_LIST_SUFFIX = "channels";
    private static final String URL_RECEIVER_INFO_V13 = "/v1.3/receiver-info";
    private static final String URL_META_V12 = "/meta-info.json";
    private static final String URL_EPG_SUFFIX = "epg/current-following";
    private static final String URL_ON_AIR_STREAMING_SESSION_SUFFIX = "streaming/sessions";
    private static final String URL_ON_AIR_STREAMING_SESSION_LIFE_SUFFIX = "streaming/sessions/live";
    private static final String URL_CURRENT_CHANNEL_SUFFIX = "channels/current";
    private static final String URL_MEDIA_RECORDS_SUFFIX = "media/records";
    private static final String URL_MEDIA_MOVIES_SUFFIX = "media/movies";
    private static final String URL_SCHEDULE_REC_SUFFIX = "schedule/records";
    private static final String URL_SCHEDULE_VIEW_SUFFIX = "schedule/viewings";
    private static final String URL_PING = "/ping";
    private static final String URL_CHANNEL_SWITCH_SUFFIX = "channels/current";
    private static final String URL_DRM_ROOT_SUFFIX = "drm";
    private static final String URL_DRM_COMMAND = "drm/command";
    private static final String URL_DRM_PIN = "drm/pin";
    private static final String URL_DRM_CERTIFICATE = "drm/certificate";
    private static final String URL_CHANNEL_EPG_SUFFIX = "epg/schedule";


    /**
     * v13 maps to the versioned receiver-info path and v12 to a JSON file at the root. v10 and any
     * other value fall to default and throw, so callers on those versions must catch the
     * exception.
     */
    public static String getUrlMeta(ProtocolVersion currentVersion) throws UndefinedInCurrentProtocolVersionException {
        switch (currentVersion) {
            case v13:
                return URL_RECEIVER_INFO_V13;
            case v12:
                return URL_META_V12;
            default:
                throw new UndefinedInCurrentProtocolVersionException();
        }
    }

    /**
     * Returns the version segment without a leading slash. When addSlash is true the segment ends
     * in "/", so v13 gives "v1.3/". v10, and any value not matched, gives the empty string
     * whatever addSlash is, so callers build "/" plus the suffix without a double slash.
     */
    private static String getProtocolVersionString(boolean addSlash, ProtocolVersion currentVersion) {
        String url = "";
        switch (currentVersion) {
            case v13: {
                url = "v1.3";
                if (addSlash)
                    url += '/';
            }
            break;
            case v12: {
                url = "v1.2";
                if (addSlash)
                    url += '/';
            }
            break;
            case v10:
            default:

                break;

        }
        return url;
    }

    public static String getUrlCheckOnAirStreamingSession(ProtocolVersion currentVersion) {

        // For example, v13 yields "/v1.3/streaming/sessions" and v10 yields "/streaming/sessions".
        return "/" + getProtocolVersionString(true, currentVersion) + URL_ON_AIR_STREAMING_SESSION_SUFFIX;
    }

    public static String getUrlCheckIfMirrorStreaming(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_ON_AIR_STREAMING_SESSION_LIFE_SUFFIX;
    }


    /**
     * Builds the same path as getUrlCheckSchedulingRecords, because both use the schedule/records
     * suffix.
     */
    public static String getUrlCheckIfReceiverIsRecorder(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_SCHEDULE_REC_SUFFIX;
    }

    public static String getUrlCheckIfMediaRecords(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_MEDIA_RECORDS_SUFFIX;
    }

    public static String getUrlIfMediaMovies(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_MEDIA_MOVIES_SUFFIX;
    }

    public static String getUrlCheckSchedulingRecords(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_SCHEDULE_REC_SUFFIX;
    }


    public static String getUrlCheckSchedulingViewings(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_SCHEDULE_VIEW_SUFFIX;
    }

    /**
     * v13 pings the bare version root, and addSlash is false, so the result is "/v1.3" with no
     * trailing slash. v10 and v12 share the unversioned "/ping". Any other version throws with the
     * method name as its message.
     */
    public static String getUrlPing(ProtocolVersion currentVersion) throws UndefinedInCurrentProtocolVersionException {
        switch (currentVersion) {
            case v13:
                return "/" + getProtocolVersionString(false, currentVersion);

            case v10:
            case v12:
                return URL_PING;

            default:
                throw new UndefinedInCurrentProtocolVersionException("getUrlPing");
        }
    }


    /**
     * The DRM paths hang off one "drm" root: for v12 this is "/v1.2/drm", and the command, PIN and
     * certificate paths add one more segment under it.
     */
    public static String getUrlDrmAvailable(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_DRM_ROOT_SUFFIX;
    }

    public static String getUrlDrmCommand(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_DRM_COMMAND;
    }

    public static String getUrlDrmPin(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_DRM_PIN;
    }

    public static String getUrlDrmCertificate(ProtocolVersion currentVersion) {
        return "/" + getProtocolVersionString(true, currentVersion) + URL_DRM_CERTIFICATE;
    }
}

/*
 * Defines the broadcast action names and the extra keys used with each action, grouped under the
 * action they go with. A sender puts values under these keys and a receiver reads them back with
 * the same constants.
 */
package com.zenrorio.phoenix.stb.receiver;

public class ReceiverBroadcastActions {
    // for ACTION_CHANNEL_CHANGED
    public static final String ARG_CHANNEL_CHANGED_NUMBER = "arg_channel_number";
    public static final String ARG_CHANNEL_CHANGED_LIST = "arg_channel_list";
    public static final String ARG_CHANNEL_CHANGED_NAME = "arg_channel_name";

    // for ACTION_CHANNEL_LIST_CHANGED
    public static final String ARG_CHANNEL_LIST_UPDATED = "arg_channel_list_updated";

    // for ACTION_STATUS_CHANGED
    public static final String ARG_STATUS_CHANGED_STATE = "arg_status_state";
    public static final String ARG_STATUS_CHANGED_RECEIVER_NAME = "arg_status_name";
    public static final String ARG_STATUS_CHANGED_RECEIVER_IP = "arg_status_ip";
    public static final String ARG_STATUS_CHANGED_RECEIVER_VERSION = "arg_status_version";

    // for ACTION_RECEIVER_CONFIGURED
    public static final String ARG_CONFIGURED_RECEIVER_VERSION = "arg_receiver_configured_version";

    /**
     * All four action names share the package prefix, with a suffix that tells the actions apart.
     * Receivers match on the whole string.
     */
    public static final String ACTION_STATUS_CHANGED = "com.zenrorio.phoenix.stb.receiver.NEW_STATUS";
    public static final String ACTION_CHANNEL_CHANGED = "com.zenrorio.phoenix.stb.receiver.CHANNEL_CHANGED";
    public static final String ACTION_CHANNEL_LIST_CHANGED = "com.zenrorio.phoenix.stb.receiver.CHANNEL_LIST_CHANGED";
    public static final String ACTION_RECEIVER_CONFIGURED = "com.zenrorio.phoenix.stb.receiver.RECEIVER_CONFIGURED";
}

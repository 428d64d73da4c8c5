/*
 * Holds the intent action strings and extra keys for receiver events: channel changes, channel
 * list changes, status changes and receiver configuration. Each ACTION_ constant is followed by
 * the ARG_ keys for its extras, so senders and listeners must use the same pair.
 */
package com.zenrorio.smotritv.receiver;

public class ReceiverBroadcastActions {
    public static final String ACTION_CHANNEL_CHANGED = "com.zenrorio.smotritv.receiver.CHANNEL_CHANGED";
    public static final String ARG_CHANNEL_CHANGED_NAME = "arg_channel_name";
    public static final String ARG_CHANNEL_CHANGED_NUMBER = "arg_channel_number";
    public static final String ARG_CHANNEL_CHANGED_LIST = "arg_channel_list";

    public static final String ACTION_CHANNEL_LIST_CHANGED = "com.zenrorio.smotritv.receiver.CHANNEL_LIST_CHANGED";
    public static final String ARG_CHANNEL_LIST_UPDATED = "arg_channel_list_updated";

    /**
     * The action value ends in NEW_STATUS, so listeners must match the string itself, not the
     * constant's name.
     */
    public static final String ACTION_STATUS_CHANGED = "com.zenrorio.smotritv.receiver.NEW_STATUS";
    public static final String ARG_STATUS_CHANGED_STATE = "arg_status_state";
    public static final String ARG_STATUS_CHANGED_RECEIVER_NAME = "arg_status_name";
    public static final String ARG_STATUS_CHANGED_RECEIVER_IP = "arg_status_ip";
    public static final String ARG_STATUS_CHANGED_RECEIVER_VERSION = "arg_status_version";

    public static final String ACTION_RECEIVER_CONFIGURED = "com.zenrorio.smortitv.receiver.RECEIVER_CONFIGURED";
    public static final String ARG_CONFIGURED_RECEIVER_VERSION = "arg_receiver_configured_version";
}

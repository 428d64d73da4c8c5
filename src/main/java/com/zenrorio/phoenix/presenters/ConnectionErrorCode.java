package com.zenrorio.phoenix.presenters;

/**
 * Reasons a receiver connection attempt fails, passed to
 * IAutomaticConnector.Callback.onConnectionError.
 */
public enum ConnectionErrorCode {
    /**
     * Не найдено ни одного ресивера
     */
    NO_RECEIVERS,
    /**
     * Не удаётся подключиться к ресиверу
     */
    CANT_CONNECT,
    /**
     * версия ресивера устарела
     */
    UPDATE_RECEIVER_VERSION,
    /**
     * Wifi выключен на планшете
     */
    WIFI_DISABLED
}

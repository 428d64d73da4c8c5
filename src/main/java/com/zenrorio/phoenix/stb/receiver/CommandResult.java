package com.zenrorio.phoenix.stb.receiver;

import java.util.List;
import java.util.Map;

/**
 * _code holds the HTTP status for replies and the error code for failures. _headers is null for
 * failures.
 */
public final class CommandResult {

    /**
     * Код ответа от сервера
     */
    public final int _code;
    /**
     * Сообщение об ошибке или ответ сервера
     */
    public final String _data;
    /**
     * Как получен ответ --- Успешный вызов ли нет.
     */
    public final boolean _isOk;
    /**
     * заголовки ответа
     */
    public final Map<String, List<String>> _headers;

    /**
     * Constructor
     *
     * @param isOk    - удачное выполнение
     * @param data    - ответ сервера
     * @param errorNo - код ошибки
     */
    public CommandResult(boolean isOk, final String data, int errorNo, Map<String, List<String>> headers) {
        super();
        this._isOk = isOk;
        this._data = data;
        this._code = errorNo;
        this._headers = headers;
    }
}

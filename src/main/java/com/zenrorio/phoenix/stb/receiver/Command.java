package com.zenrorio.phoenix.stb.receiver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Контейнер для параметров команды
 */
public class Command {
    /**
     * Both timeouts are in milliseconds: 10 s to read and 5 s to connect. The per-command setters
     * override them.
     */
    public static final int DefaultHttpReadTimeOut = 10000;
    public static final int DefaultHttpConnectTimeOut = 5000;
    public static final String APP_CONTENT_HAL_JSON = "application/hal+json";
    public static final String APP_CONTENT_BIN = "application/binary";
    public static final String APP_CONTENT_JSON = "application/json";
    private static final String TAG = Command.class.getSimpleName();
    /**
     * Sent as Content-Type. It stays null for the plain constructors, and then no Content-Type
     * header is sent.
     */
    public String _content;
    protected CommandHandler _listener;
    protected byte[] _requestBody;
    /**
     * These are empty rather than null because isConditionalGet and the sender call isEmpty on
     * them.
     */
    protected String _conditionalGetTime = "";
    protected String _autorizationCode = "";
    protected final HttpMethod _method;
    protected final String _url;
    protected int httpReadTimeout = DefaultHttpReadTimeOut;
    protected int httpConnectTimeout = DefaultHttpConnectTimeOut;


    /**
     * Конструктор команды
     *
     * @param method  - метод запроса
     * @param url     - относительный url в контексте сайта
     * @param handler - обработчик результата запроса
     */
    public Command(HttpMethod method, String url, CommandHandler handler) {
        _method = method;
        _url = url;
        _listener = handler;
    }

    /**
     * Конструктор для POST api запросов
     * Создает команду
     *
     * @param method        - метод запроса
     * @param url           - относительный url в контексте сайта
     * @param handler       - обработчик результата запроса
     * @param requestParams - параметры запроса
     */
    public Command(HttpMethod method, String url
            , CommandHandler handler, JSONObject requestParams) {
        // The body is the JSON text plus CRLF, encoded in the platform default charset. The byte
        // constructor sets the binary type first, so the JSON type must be set after it.
        this(method, url, handler, (requestParams.toString() + "\r\n").getBytes());
        _content = APP_CONTENT_JSON;
    }

    public void set_autorizationCode(String _autorizationCode) {
        this._autorizationCode = _autorizationCode;
    }

    /**
     * Конструктор для POST api запросов
     * Создает команду
     *
     * @param method        - метод запроса
     * @param url           - относительный url в контексте сайта
     * @param handler       - обработчик результата запроса
     * @param requestParams - параметры запроса
     * @param contentType   - тип запроса
     */
    public Command(HttpMethod method, String url
            , CommandHandler handler, JSONObject requestParams, String contentType) {
        // The given type replaces the JSON type set by the delegated constructor.
        this(method, url, handler, requestParams);
        _content = contentType;
    }

    public Command(HttpMethod method, String url) {
        this(method, url, (CommandHandler) null);
    }

    /**
     * Конструктор для условных GET запросов
     *
     * @param method              - метод запроса
     * @param url                 - относительный url в контексте сайта
     * @param handler             - обработчик результата запроса
     * @param conditionalGetTime  — время для If-Modified-Since
     */

    public Command(HttpMethod method, String url
            , CommandHandler handler, String conditionalGetTime) {
        this(method, url, handler);
        _conditionalGetTime = conditionalGetTime;
    }

    /**
     * Конструктор для POST запросов\
     * Создает
     *
     * @param method      - метод запроса
     * @param url         - относительный url в контексте сайта
     * @param handler     - обработчик результата запроса
     * @param requestBody - сырой бинарный запрос происходит через него
     */
    public Command(HttpMethod method, String url
            , CommandHandler handler, byte[] requestBody) {
        this(method, url, handler);
        _requestBody = requestBody;
        _content = APP_CONTENT_BIN;
    }

    public CommandHandler getHandler() {
        return _listener;
    }

    /**
     * Устанавливает обработчик результата запроса
     */
    public void setHandler(CommandHandler listener) {
        this._listener = listener;
    }

    /**
     * Обрабатывает полученный текст от сервера
     *
     * @param data        - входной поток ответа сервера
     * @param resultCode  - код результата
     * @param httpHeaders - заголовки ответа сервера. Можно получить значение конкретного заголовка
     *                    передав его имя в headers.get("")
     */
    public void processResult(int resultCode, InputStream data, Map<String, List<String>> httpHeaders) {
        // Without a listener, the response stream is left unread.
        if (_listener != null) {
            StringBuilder total = new StringBuilder();
            try {
                // readLine drops line breaks, so a multi-line body arrives joined without
                // separators. A read failure is ignored, and the listener gets whatever was read
                // so far.
                BufferedReader r = new BufferedReader(new InputStreamReader(data));
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
            } catch (Exception ignored) {
            }
            try {
                // An exception from the listener is logged here and does not reach the sending
                // thread.
                _listener.reply(resultCode, total.toString(), httpHeaders);
            } catch (Exception ee) {
                Log.w(TAG, "Catch error while processing result");
            }
        }
    }

    /**
     * Обрабатывает сообщение об ошибке
     *
     * @param errorCode - код ответа от сервера
     * @param message   -  сообщение об ошибке
     */
    public void processError(int errorCode, String message) {
        if (_listener != null) {
            try {
                _listener.errorMessage(errorCode, message);
            } catch (Exception ee) {
                Log.w(TAG, "Catch error while processing result");
            }
        }
    }


    public boolean isConditionalGet() {
        // Any non-empty time makes the request conditional. A 304 reply to it then delivers no
        // callback.
        return !_conditionalGetTime.isEmpty();
    }

    public void setHttpReadTimeout(int httpReadTimeout) {
        this.httpReadTimeout = httpReadTimeout;
    }

    public void setHttpConnectTimeout(int httpConnectTimeout) {
        this.httpConnectTimeout = httpConnectTimeout;
    }

}

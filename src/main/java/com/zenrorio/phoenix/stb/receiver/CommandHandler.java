package com.zenrorio.phoenix.stb.receiver;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

/**
 * Turns replies into OnOk or OnError calls, run either on the main thread or on a new background
 * thread. Subclasses override those two methods.
 */
public class CommandHandler {

    private final boolean _inBackground;

    /**
     * Constructor
     *
     * @param bDoInBackground - {@code false} - GUI thread a {@code true} - background
     */
    public CommandHandler(boolean bDoInBackground) {
        super();
        _inBackground = bDoInBackground;
    }

    /**
     * Конструктор. Устанавливает опцию работы в GUI thread
     */
    public CommandHandler() {
        this(false);
    }

    public final void errorMessage(int errorNo, final String message) {
        // Error results carry no headers.
        final CommandResult result = new CommandResult(false, message, errorNo, null);
        handleResult(result);
    }

    public final void reply(int resultCode, final String response, Map<String, List<String>> headers) {
        final CommandResult result = new CommandResult(true, response, resultCode, headers);
        handleResult(result);
    }

    /**
     * Вызов нужного обрабатывающего события (успех или провал)
     *
     * @param result - результат запроса
     */
    protected final void callResult(CommandResult result) {
        if (result._isOk) {
            OnOk(result);
        } else {
            OnError(result);
        }
    }

    private void handleResult(final CommandResult result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callResult(result);
            }
        };
        // Background mode starts a fresh thread for each result. Otherwise the call is posted to
        // the main looper. Either way, callbacks run after reply or errorMessage has returned.
        if (_inBackground) {
            new Thread(runnable).start();
        } else {
            Handler mainLooper = new Handler(Looper.getMainLooper());
            mainLooper.post(runnable);
        }
    }


    /**
     * Обрабатывает провальный результат
     *
     * @param res - результат запроса
     */
    public void OnError(CommandResult res) {
    }

    /**
     * Обрабатывает удачный результат запроса
     *
     * @param res - результат запроса
     */
    public void OnOk(CommandResult res) {
    }

}

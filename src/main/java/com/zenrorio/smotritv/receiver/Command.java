/*
 * Describes one HTTP request to the receiver: method, URL, an optional body with its content type,
 * an optional conditional-get time, and the CommandHandler that receives the outcome.
 * processResult reads the response body into a string and processError passes a failure. Both
 * forward to the handler, which decides the thread its callbacks run on.
 */
package com.zenrorio.smotritv.receiver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Command {
	
	private static final String TAG = Command.class.getSimpleName();

	public static final String APP_CONTENT_BIN = "application/binary";
	public static final String APP_CONTENT_JSON = "application/json";
	public static final String APP_CONTENT_HAL_JSON = "application/hal+json";
	
	protected final String _url;
	protected final HttpMethod _method;
	protected CommandHandler _listener;
	public String _content; 
	protected byte[] _requestBody;
	protected String _conditionalGetTime = "";
	
	public Command(HttpMethod method,  String url, CommandHandler listener) {
		_method = method;
		_url = url;
		_listener = listener;
	}

	public Command(HttpMethod method,  String url, CommandHandler listener, byte[] data) {
		this(method, url, listener);
		_requestBody = data;
		_content = APP_CONTENT_BIN;
	}
	
	public Command(HttpMethod method,  String url, CommandHandler listener, JSONObject data) {
		// The JSON text gets a trailing CRLF before encoding. The call chains through the byte[]
		// constructor, which sets the binary content type first, and that type is then replaced
		// with JSON.
		this(method, url, listener, (data.toString() + "\r\n").getBytes());
		_content = APP_CONTENT_JSON;
	}

	public Command(HttpMethod method, String url, CommandHandler listener, JSONObject data, String contentType) {
		this(method, url, listener, data);
		// Runs after the JSON constructor, so the explicit content type wins.
		_content = contentType;
	}
	
	public Command(HttpMethod method, String url) {
		this(method, url, null);
	}

	public Command(HttpMethod method, String url, CommandHandler listener,  String conditionalGetTime) {
		this(method, url, listener);
		_conditionalGetTime = conditionalGetTime;
	}
	
	public CommandHandler getHandler() {
		return _listener;
	}
	
	public void setHandler(CommandHandler handler) {
		_listener = handler;
	}
	
	public void processResult(int code, InputStream stream, Map<String, List<String>> headers) {
		if (_listener != null) {

			// Lines are joined without separators, so a body "a\nb" arrives as "ab". A read
			// failure is ignored, and whatever was read so far is delivered.
			final StringBuilder total = new StringBuilder();
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(stream));
				String line;
				while ((line = r.readLine()) != null) {
					total.append(line);
				}
			} catch (final Exception e) {

			}
			try {
				_listener.reply(code, total.toString(), headers);
			} catch (final Exception e) {
				// Exceptions thrown by the handler are logged here and go no further.
				Log.w(TAG, "Catch error while processing result");
			}
		}
	}

	public void processError(int code, String description) {
		if (_listener != null) {
			try {
				_listener.errorMessage(code, description);
			} catch (final Exception e) {
				Log.w(TAG, "Catch error while processing result");
			}
		}
	}
	
	/**
	 * True only when a non-empty time was given to the conditional-get constructor; the default
	 * time is empty.
	 */
	public boolean isConditionalGet() {
		return !_conditionalGetTime.isEmpty();
	}
}

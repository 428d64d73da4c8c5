/*
 * Connects over TCP to the host of the RTSP URL, sends one TEARDOWN with an increasing CSeq and
 * the session id, and accepts only a 200 status line. The socket is left open after a failure too,
 * so callers still need close().
 */
package com.zenrorio.smotritv.receiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;

// A small RTSP client: it ends a session on the receiver's RTSP server with a TEARDOWN request.
public class RtspClient {

	private static final int DEFAULT_PORT = 554;
	private static final int TIMEOUT = 5000;

	private final String _url;
	private Socket _socket;
	private int _cseq = 0;

	public RtspClient(String url) {
		_url = url;
	}

	public void sendRequestTeardown(String sessionId) throws IOException {
		URI uri = URI.create(_url);
		_socket = new Socket(uri.getHost(), uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort());
		// Reads wait at most five seconds, so a silent server ends in a SocketTimeoutException
		// rather than a hang.
		_socket.setSoTimeout(TIMEOUT);
		String request = "TEARDOWN " + _url + " RTSP/1.0\r\n"
				+ "CSeq: " + (++_cseq) + "\r\n"
				+ "Session: " + sessionId + "\r\n\r\n";
		OutputStream out = _socket.getOutputStream();
		out.write(request.getBytes("US-ASCII"));
		out.flush();
		String status = new BufferedReader(new InputStreamReader(_socket.getInputStream(), "US-ASCII")).readLine();
		// Only the first reply line is read. A closed stream or any status other than 200 becomes
		// an IOException.
		if (status == null || !status.startsWith("RTSP/1.0 200")) {
			throw new IOException("TEARDOWN refused: " + status);
		}
	}

	public void close() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException ignored) {
			}
			_socket = null;
		}
	}
}

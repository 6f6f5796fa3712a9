/*
 * connect validates the URI and wraps a Java-WebSocket client, whose callbacks run on the
 * library's own thread. Each event goes through post to the main looper and is delivered only if
 * the client that raised it is still the current one. disconnect clears client before closing it,
 * which makes post drop the final close event, and sendTextMessage does nothing unless a client is
 * open.
 */
package com.solrelin.qingke.testsocket;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * A websocket client connection handing on to Java-WebSocket's WebSocketClient. Events reach the handler on the main
 * looper; a connection ended by disconnect() reports nothing more.
 */
public class WebSocketConnection implements WebSocket {

	private final Handler main = new Handler(Looper.getMainLooper());
	private WebSocketClient client;
	private volatile ConnectionHandler handler;
	private volatile boolean opened;

	public void connect(String wsUri, final ConnectionHandler h, WebSocketOptions options) throws WebSocketException {
		// A previous client that has closed may be replaced; one that is still connecting or open
		// makes connect throw.
		if (client != null && !client.isClosed()) {
			throw new WebSocketException("already connected");
		}
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (Exception e) {
			throw new WebSocketException("invalid uri: " + wsUri);
		}
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
			throw new WebSocketException("unsupported scheme: " + uri.getScheme());
		}
		WebSocketOptions o = options != null ? options : new WebSocketOptions();
		handler = h;
		opened = false;
		// The larger of the two option limits is passed to Draft_6455; for example, limits of 64K
		// for frames and 1M for messages give 1M.
		int max = Math.max(o.getMaxFramePayloadSize(), o.getMaxMessagePayloadSize());
		client = new WebSocketClient(uri, new Draft_6455(Collections.<IExtension>emptyList(), max)) {
			public void onOpen(ServerHandshake hs) {
				opened = true;
				post(new Runnable() {
					public void run() {
						handler.onOpen();
					}
				}, this);
			}

			public void onMessage(final String message) {
				post(new Runnable() {
					public void run() {
						handler.onTextMessage(message);
					}
				}, this);
			}

			public void onMessage(ByteBuffer bytes) {
				final byte[] b = new byte[bytes.remaining()];
				bytes.get(b);
				post(new Runnable() {
					public void run() {
						handler.onBinaryMessage(b);
					}
				}, this);
			}

			public void onClose(int code, final String reason, boolean remote) {
				// opened separates a failed handshake, reported as CLOSE_CANNOT_CONNECT whatever
				// the code, from the close of a live connection. A live connection's code maps to
				// normal, protocol error, server error, or otherwise connection lost.
				final int c = !opened ? ConnectionHandler.CLOSE_CANNOT_CONNECT
						: code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY ? ConnectionHandler.CLOSE_NORMAL
						: code == CloseFrame.PROTOCOL_ERROR ? ConnectionHandler.CLOSE_PROTOCOL_ERROR
						: code == CloseFrame.UNEXPECTED_CONDITION ? ConnectionHandler.CLOSE_SERVER_ERROR
						: ConnectionHandler.CLOSE_CONNECTION_LOST;
				post(new Runnable() {
					public void run() {
						handler.onClose(c, reason);
					}
				}, this);
			}

			public void onError(Exception ex) {
				// onClose follows with the code
			}
		};
		// WebSocketClient.connect returns at once and connects on a separate thread, so onOpen or
		// onClose arrive later through post.
		client.connect();
	}

	/** Runs r on the main looper, unless that client was disconnected or replaced meanwhile. */
	private void post(final Runnable r, final WebSocketClient from) {
		main.post(new Runnable() {
			public void run() {
				// The check runs when the runnable runs on the main thread, not when it was
				// posted, so events queued before a disconnect or reconnect are still dropped.
				if (client == from && handler != null) {
					r.run();
				}
			}
		});
	}

	public void disconnect() {
		WebSocketClient c = client;
		client = null;
		if (c != null) {
			c.close();
		}
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public void sendTextMessage(String payload) {
		WebSocketClient c = client;
		if (c != null && c.isOpen()) {
			c.send(payload);
		}
	}
}

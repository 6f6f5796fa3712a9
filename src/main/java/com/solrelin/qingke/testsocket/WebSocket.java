package com.solrelin.qingke.testsocket;

/**
 * A websocket connection (Autobahn-like API) and the handler that receives its events on the main thread.
 */
public interface WebSocket {

	/** Events of a connection, delivered on the main looper. */
	interface ConnectionHandler {
		/** closed normally (also by the server) */
		int CLOSE_NORMAL = 1;
		/** the connection could not be opened */
		int CLOSE_CANNOT_CONNECT = 2;
		/** an open connection was lost */
		int CLOSE_CONNECTION_LOST = 3;
		int CLOSE_PROTOCOL_ERROR = 4;
		int CLOSE_INTERNAL_ERROR = 5;
		int CLOSE_SERVER_ERROR = 6;

		void onOpen();

		void onClose(int code, String reason);

		void onTextMessage(String payload);

		void onRawTextMessage(byte[] payload);

		void onBinaryMessage(byte[] payload);
	}

	void connect(String wsUri, ConnectionHandler handler, WebSocketOptions options) throws WebSocketException;

	void disconnect();

	boolean isConnected();

	void sendTextMessage(String payload);
}

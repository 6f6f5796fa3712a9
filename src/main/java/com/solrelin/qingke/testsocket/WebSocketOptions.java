package com.solrelin.qingke.testsocket;

/**
 * Limits of a connection: the largest frame and the largest message, in bytes.
 */
public class WebSocketOptions {

	private int maxFramePayloadSize = 128 * 1024;
	private int maxMessagePayloadSize = 128 * 1024;

	public int getMaxFramePayloadSize() {
		return maxFramePayloadSize;
	}

	public void setMaxFramePayloadSize(int size) {
		maxFramePayloadSize = size;
	}

	public int getMaxMessagePayloadSize() {
		return maxMessagePayloadSize;
	}

	public void setMaxMessagePayloadSize(int size) {
		maxMessagePayloadSize = size;
	}
}

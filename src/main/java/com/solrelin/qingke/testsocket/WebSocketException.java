package com.solrelin.qingke.testsocket;

/**
 * A connection could not be started (bad URI, already connected).
 */
public class WebSocketException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}
}

/*
 * Maps event names, given as constants, to one listener each and dispatches JSON payloads to them;
 * each EMessage instance keeps its own registry.
 */
package com.solrelin.cls;

import java.util.HashMap;

import org.json.JSONObject;

public class EMessage {
	HashMap<String, EMessage.Listener> map = new HashMap<String, EMessage.Listener>();
	// 事件命名
	public static final String EVENT = "event";
	public static final String INITCHANNEL = "initchannel";
	public static final String EVENT_MESSAGE = "message";
	public static final String EVENT_ALERT = "alert";
	public static final String EVENT_LOGOUT = "logout";
	public static final String EVENT_LOGINERROR = "loginerror";
	public static final String EVENT_LOGINSUCCESS = "loginsuccess";
	public static final String ERROR = "error";
	public static final String SENDMSGERROR = "sendmsgerror";
	public static final String SENDMSGSUCCESS = "sendmsgsuccess";
	public static final String PAYMESSAGE="paymessage";
	public static final String KEEPALIVE="keepalive";
	public static final String OPENMESSAGE="openmessage";

	/**
	 * A second on for the same event replaces the first listener; returning this lets several on
	 * calls be chained.
	 */
	public EMessage on(String event, EMessage.Listener fn) {
		map.put(event, fn);
		return this;
	}

	/**
	 * Runs the listener synchronously on the caller's thread; an event with no listener is dropped
	 * silently.
	 */
	public void call(String event,JSONObject data) {
		EMessage.Listener fn = map.get(event);
		if (fn!= null) {
			fn.call(data);
		}
	}

	public static interface Listener {
		public void call(JSONObject data);
	}
}

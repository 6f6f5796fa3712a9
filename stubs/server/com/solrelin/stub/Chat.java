// Stand-in for the app's chat server (test code, not part of the app): the websocket at
// wss://chat01.example:18881 (StubServer ends the TLS in front of it). Frames are {"event":E,"data":{..}};
// the heartbeat "~#QK#~" is ignored.
// It relays messages between signed-in users (kept while the receiver is away) and handles paid
// messages against the wallets kept by Api.
package com.solrelin.stub;

import static com.solrelin.stub.Api.*;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** The chat websocket: login, initchannel, message, paymessage. State changes are made under the Api lock. */
final class Chat extends WebSocketServer {
	private final Api api;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception failure;
	private final Map<Long, Set<WebSocket>> online = new HashMap<>();
	private final Map<Long, List<String>> queued = new HashMap<>();
	/** channel -> uids that may write freely (the peer answered them, or opened their paid message) */
	private final Map<String, Set<Long>> open = new HashMap<>();
	private final Map<String, Integer> count = new HashMap<>();
	/** msgid -> paid message {msgid, from, to, channel, money, expire, status wait|open|close|expired} */
	private final Map<String, O> paid = new HashMap<>();
	private final Set<Long> welcomed = new HashSet<>();

	Chat(Api api, InetSocketAddress at) {
		super(at);
		this.api = api;
		setReuseAddr(true);
		setDaemon(true);
		setConnectionLostTimeout(0); // the app sends its own heartbeat; Robolectric's clock may jump
	}

	void startAndWait() throws Exception {
		start();
		if (!started.await(10, TimeUnit.SECONDS) || failure != null) throw new IllegalStateException("chat server did not start", failure);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket c, ClientHandshake hs) {
	}

	@Override
	public void onClose(WebSocket c, int code, String reason, boolean remote) {
		synchronized (api) {
			if (c.getAttachment() != null) online.get((Long) c.getAttachment()).remove(c);
		}
	}

	@Override
	public void onError(WebSocket c, Exception ex) {
		if (c == null) {
			failure = ex;
			started.countDown();
		}
	}

	/** The channel name of two users: MD5 of "small#big" (as the app makes it). */
	static String channel(long a, long b) {
		try {
			StringBuilder r = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest((Math.min(a, b) + "#" + Math.max(a, b)).getBytes("UTF-8")))
				r.append(String.format("%02x", x & 0xff));
			return r.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	boolean online(long uid) {
		synchronized (api) {
			return online.containsKey(uid) && !online.get(uid).isEmpty();
		}
	}

	/** Closes the user's connections from the server's side, as a server going away does. */
	void drop(long uid) {
		List<WebSocket> cs;
		synchronized (api) {
			cs = new ArrayList<>(online.getOrDefault(uid, Collections.emptySet()));
		}
		for (WebSocket c : cs) c.close(org.java_websocket.framing.CloseFrame.GOING_AWAY, "going away");
	}

	private static void send(WebSocket c, String event, Object data) {
		if (c.isOpen()) c.send(Json.write(O.of("event", event, "data", data)));
	}

	/** Sends to every connection of the user, or keeps the frame until the user signs in. */
	private void deliver(long uid, String event, Object data) {
		Set<WebSocket> cs = online.get(uid);
		if (cs == null || cs.isEmpty()) queued.computeIfAbsent(uid, k -> new ArrayList<>()).add(Json.write(O.of("event", event, "data", data)));
		else for (WebSocket c : cs) send(c, event, data);
	}

	@Override
	public void onMessage(WebSocket c, String text) {
		O f, d;
		if (text.trim().equals("~#QK#~")) return;
		try {
			f = (O) Json.parse(text);
			d = f.o("data");
		} catch (RuntimeException e) {
			send(c, "error", O.of("code", -1, "msg", "bad frame", "data", new O()));
			return;
		}
		String ev = f.s("event");
		synchronized (api) {
			Long me = c.getAttachment(), uid = api.tokens.get(d.s("token"));
			if (ev.equals("login")) {
				if (uid == null) {
					send(c, "loginerror", O.of("code", -1, "msg", "登录失败，请重新启动应用"));
					return;
				}
				c.setAttachment(uid);
				online.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(c);
				send(c, "loginsuccess", O.of("uid", uid));
				for (String s : queued.getOrDefault(uid, Collections.emptyList())) c.send(s);
				queued.remove(uid);
				if (welcomed.add(uid))
					for (O u : api.users.values()) if (u.s("idType").equals("mp")) news(u.l("uid"), uid, "欢迎来到轻客", null);
			} else if (me == null) {
				send(c, "error", O.of("code", -2, "msg", "请先登录", "data", O.of("act", d.s("act"), "msgid", d.s("msgid"))));
			} else if (ev.equals("initchannel")) {
				initchannel(c, me, d);
			} else if (ev.equals("message")) {
				message(c, me, d);
			} else if (ev.equals("paymessage")) {
				paymessage(c, me, d);
			} else {
				send(c, "error", O.of("code", -3, "msg", "未知的事件：" + ev, "data", new O()));
			}
		}
	}

	private boolean free(String ch, long from, O to) {
		return to.d("chatfee") <= 0 || open.getOrDefault(ch, Collections.emptySet()).contains(from);
	}

	/** The paid message from that still waits for an answer in ch (one past its time is refunded first). */
	private O pending(long from, String ch) {
		for (O p : paid.values())
			if (p.l("from") == from && ch.equals(p.get("channel")) && p.s("status").equals("wait")) {
				if (p.l("expire") >= now()) return p;
				settle(p, "expired");
			}
		return null;
	}

	private void settle(O p, String status) {
		O to = api.user(p.l("to"));
		double m = p.d("money");
		p.put("status", status);
		if (status.equals("open")) {
			api.pay(to, m, "收到付费消息", "chatpay");
			open.computeIfAbsent(p.s("channel"), k -> new HashSet<>()).add(p.l("from"));
		} else {
			api.pay(api.user(p.l("from")), m, "付费消息退款", "refund");
		}
		deliver(p.l("from"), "openmessage", O.of("channel", p.get("channel"), "msgid", p.get("msgid"), "msg", status.equals("open") ? to.s("nickname")
				+ "查看了你的付费消息" : status.equals("close") ? to.s("nickname") + "拒绝了你的付费消息，" + money(m) + "元已退回" : "付费消息已过期，" + money(m) + "元已退回"));
	}

	private void initchannel(WebSocket c, long me, O d) {
		long tuid = d.l("tuid");
		O t = api.user(tuid);
		String ch = channel(me, tuid), tips = "";
		int code;
		if (t == null || tuid == me) {
			send(c, "initchannel", O.of("code", -1, "msg", "对方用户不存在", "data", new O()));
			return;
		}
		if (!ch.equals(d.get("channel"))) {
			send(c, "initchannel", O.of("code", 4, "msg", O.of("channel", d.s("channel")), "data", O.of("channel", ch)));
			return;
		}
		if (!free(ch, me, t) && pending(me, ch) != null) {
			code = 2;
			tips = "请耐心等待对方回复";
		} else if (!free(ch, me, t)) {
			code = 1;
			tips = t.s("nickname") + "设置了付费聊天，每条消息需支付" + money(t.d("chatfee")) + "元，对方拒绝或过期未读会退回";
		} else {
			code = count.getOrDefault(ch, 0) == 0 ? 3 : 0;
		}
		send(c, "initchannel", O.of("code", code, "msg", O.of("channel", ch), "data", O.of("channel", ch, "tips", tips, "chatfee", t.d("chatfee"))));
	}

	private void message(WebSocket c, long me, O d) {
		long tuid = d.l("tuid");
		String msgid = d.s("msgid"), type = d.s("type"), msg = d.s("msg"), ch = channel(me, tuid), url = "", fail = null;
		O t = api.user(tuid);
		double need = 0;
		if (t == null || tuid == me || msgid.isEmpty()) fail = "对方用户不存在";
		else if (type.equals("pic")) {
			try {
				api.files.put(++api.nextId, Base64.getMimeDecoder().decode(msg.substring(msg.indexOf("base64,") + 7)));
				url = "http://qingke.example/file/" + api.nextId + ".jpg"; // the image host's plain http, as the app expects
				msg = "[图片]";
			} catch (RuntimeException e) {
				fail = "图片格式不正确";
			}
		} else if (msg.trim().isEmpty()) fail = "消息不能为空";
		if (fail == null && !free(ch, me, t)) {
			if (pending(me, ch) != null) fail = "请等待对方回复";
			else if (!type.equals("text")) fail = "第一条只能发送文字";
			else if (!api.pay(api.user(me), -(need = t.d("chatfee")), "付费消息：" + t.s("nickname"), "")) fail = "余额不足，请先充值";
			else paid.put(msgid, O.of("msgid", msgid, "from", me, "to", tuid, "channel", ch, "money", need, "expire", now() + api.cfg.l("chatexpire"),
					"status", "wait"));
		}
		if (fail != null) {
			send(c, "sendmsgerror", O.of("msg", fail, "msgid", msgid));
			return;
		}
		// an answer lets the other side write freely
		open.computeIfAbsent(ch, k -> new HashSet<>()).add(tuid);
		count.merge(ch, 1, Integer::sum);
		O out = O.of("tuid", tuid, "fuid", me, "msg", msg, "needMoney", need, "payMoneyTime", 0, "type", type, "addtime", now(), "url", url, "msgid", msgid,
				"channel", ch);
		deliver(tuid, "message", out);
		send(c, "message", out);
		send(c, "sendmsgsuccess", O.of("msgid", msgid, "channel", ch));
		if (t.s("idType").equals("mp")) news(tuid, me, "你好，这是你要找的任务：", msg);
	}

	private void paymessage(WebSocket c, long me, O d) {
		String msgid = d.s("msgid"), act = d.s("act");
		O p = paid.get(msgid), data = O.of("act", act, "msgid", msgid);
		if (p == null || p.l("to") != me || !act.matches("openmsg|close")) {
			send(c, "paymessage", O.of("code", -4, "msg", "付费消息不存在", "data", data));
			return;
		}
		if (p.s("status").equals("wait") && p.l("expire") < now()) settle(p, "expired");
		if (p.s("status").equals("expired")) send(c, "paymessage", O.of("code", -5, "msg", "该消息已过期", "data", data));
		else if (!p.s("status").equals("wait")) send(c, "paymessage", O.of("code", -4, "msg", "该消息已处理过了", "data", data));
		else {
			settle(p, act.equals("openmsg") ? "open" : "close");
			send(c, "paymessage", O.of("code", 0, "msg", act.equals("openmsg") ? "已收下" + money(p.d("money")) + "元" : "已拒绝，钱已退回对方", "data", data));
		}
	}

	/**
	 * The official account (idType mp) sends tasks as an article card: those whose title holds what the user asked, else the
	 * newest three. An answer costs the account its newsfee (paid like a paid message: the reader collects it on opening).
	 */
	private void news(long from, long to, String text, String ask) {
		List<O> hit = new ArrayList<>();
		for (O c : newest(api.crons)) if (ask != null && !ask.trim().isEmpty() && c.s("title").contains(ask.trim())) hit.add(c);
		List<Object> items = new ArrayList<>();
		for (O c : hit.isEmpty() ? newest(api.crons) : hit)
			if (items.size() < 3) items.add(O.of("title", c.get("title"), "pic", c.get("icon"), "link", "http://app.example/mshare/info/" + c.get("_id") + ".html",
					"des", c.get("endlottery")));
		String ch = channel(from, to), msgid = channel(-1, ++api.nextId);
		O mp = api.user(from);
		double fee = ask == null ? 0 : mp.d("newsfee");
		if (fee > 0 && api.pay(mp, -fee, "付费图文：" + api.user(to).s("nickname"), ""))
			paid.put(msgid, O.of("msgid", msgid, "from", from, "to", to, "channel", ch, "money", fee, "expire", now() + api.cfg.l("chatexpire"), "status", "wait"));
		else fee = 0;
		count.merge(ch, 1, Integer::sum);
		open.computeIfAbsent(ch, k -> new HashSet<>()).add(to);
		deliver(to, "message", O.of("tuid", to, "fuid", from, "msg", text, "needMoney", fee, "payMoneyTime", 0, "type", "news", "addtime", now(), "url", "", "msgid",
				msgid, "channel", ch, "item", Json.write(items)));
	}
}

/*
 * End-to-end Robolectric tests of chat. Each test resets the stub server and signs a seeded user
 * in through StartActivity. It then starts MessageService and waits until the server reports that
 * user online. Other users are Peer websocket clients connected straight to the server. The tests
 * drive the messages tab, chat screens, the official account's screen and the local DBManager
 * store. They check rows, notifications, toasts, dialogs and the balances the server keeps. The
 * After step closes every peer and destroys the service, so nothing reconnects into the next test.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelin.global.MessageService;
import com.solrelin.qingke.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.qingke.bean.MessageList;
import com.solrelin.qingke.bean.SessionList;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.solrelin.stub.StubServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The chat between two users from the app's start, through MessageService and the stand-in's websocket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class ChatTest {

	/** The other user, played by a websocket client: it signs in and keeps every frame it gets. */
	static final class Peer extends WebSocketClient {
		/**
		 * Used by next to drop the echoes of frames this peer sent itself.
		 */
		final long uid;
		/**
		 * Filled on the websocket client's thread and drained by next on the test thread, so both
		 * sides lock on this list.
		 */
		final List<JSONObject> frames = new ArrayList<>();

		Peer(long uid) throws Exception {
			super(new URI("wss://chat01.example:18881"));
			this.uid = uid;
			// connectBlocking returns false when the connection cannot be opened, and this fails
			// the test at once.
			assertTrue(connectBlocking());
			// The login carries a token the stub server issues for this uid.
			emit("login", new JSONObject().put("token", StubServer.start().token(uid)));
			next("loginsuccess");
			next("message"); // the official account's welcome at the first sign-in
		}

		void emit(String event, JSONObject data) throws Exception {
			// Every frame is one JSON object with an event name and its data.
			send(new JSONObject().put("event", event).put("data", data).toString());
		}

		/** Sends a text to the app's user and returns its msgid. */
		String say(long to, String text) throws Exception {
			// nanoTime makes the id unique within the run, so a test can later find the row by
			// msgid (see indexOf).
			String id = "peer" + System.nanoTime();
			emit("message", new JSONObject().put("msgid", id).put("tuid", to).put("type", "text").put("msg", text));
			return id;
		}

		/** The next frame of that event, not the echo of its own message (earlier frames are dropped). */
		JSONObject next(String event) {
			// A one-element array lets the lambda hand its result out, because a lambda may only
			// capture effectively final locals.
			JSONObject[] got = new JSONObject[1];
			Host.waitFor(uid + " to get " + event, () -> {
				synchronized (frames) {
					// Frames are removed as they are scanned. A frame of another event, or an echo
					// whose fuid is this peer's uid, is dropped for good, and the scan stops at
					// the first match.
					while (got[0] == null && !frames.isEmpty()) {
						JSONObject f = frames.remove(0);
						if (f.optString("event").equals(event) && f.optJSONObject("data").optLong("fuid") != uid) got[0] = f.optJSONObject("data");
					}
				}
				return got[0] != null;
			});
			return got[0];
		}

		@Override
		public void onMessage(String text) {
			synchronized (frames) {
				try {
					frames.add(new JSONObject(text));
				} catch (Exception e) {
					// A frame that is not a JSON object is never stored; the error is rethrown on
					// the socket's thread.
					throw new IllegalStateException(e);
				}
			}
		}

		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	// Every peer this test created, closed again in stop.
	private final List<Peer> peers = new ArrayList<>();

	@Before
	public void fresh() {
		Host.freshServer();
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons(); // its queue outlives a test's screens
	}

	// Static so that the static start helper can record the service, and stop can destroy it.
	private static MessageService service;

	@After
	public void stop() throws Exception {
		for (Peer p : peers) p.closeBlocking();
		if (service != null) service.onDestroy(); // as the system stops it with the app: no reconnect into the next test
		service = null;
	}

	private Peer peer(long uid) throws Exception {
		Peer p = new Peer(uid);
		peers.add(p);
		return p;
	}

	/** Starts the app as a seeded user with its chat service signed in. */
	private static StartActivity start(long uid) {
		// The first start is finished straight away. The wait then polls the stored uinfo JSON
		// until it carries a non-empty tokenid.
		Host.startAs("seed-dev-" + uid).finish();
		Host.waitFor("the push token", () -> {
			try {
				// A missing uinfo reads as "{}", so tokenid is "" and the wait goes on.
				return !new JSONObject(Host.app().getSharedPreferences("qingke_public", 0).getString("uinfo", "{}")).optString("tokenid").isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		StartActivity sa = Host.startAs("seed-dev-" + uid); // the next start finds the token and starts the chat
		service = Host.runStartedService(MessageService.class);
		// Done only when the server counts this uid online, that is, when the service's websocket
		// login went through.
		Host.waitFor("the chat login", () -> StubServer.start().online(uid));
		return sa;
	}

	/** The messages a chat screen's list shows. */
	static List<MessageList> rows(ListView list) {
		Adapter a = list.getAdapter();
		// The pull-to-refresh list wraps its adapter. Unwrapping it yields only MessageList items,
		// so header rows do not shift the indexes.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<MessageList> r = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) r.add((MessageList) a.getItem(i));
		return r;
	}

	static MessageList last(ListView list) {
		List<MessageList> r = rows(list);
		// Gives null for an empty list instead of throwing.
		return r.isEmpty() ? null : r.get(r.size() - 1);
	}

	/** The view of a row as the list shows it. */
	static View row(ListView list, int i) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// A null convertView makes the adapter build a fresh row, so the row reflects the current
		// data and not a view the list recycled.
		return a.getView(i, null, list);
	}


	/** The conversations the messages tab lists, in its order. */
	static List<SessionList> sessions(ChatListActivity cla) {
		ListView lv = ((PullToRefreshListView) cla.findViewById(R.id.message_list)).getRefreshableView();
		Adapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<SessionList> r = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) r.add((SessionList) a.getItem(i));
		return r;
	}

	static SessionList session(ChatListActivity cla, String nickname) {
		for (SessionList s : sessions(cla)) if (s.getNickname().equals(nickname)) return s;
		return null;
	}

	/** The row view of that conversation, and a tap (or a long press) on it. */
	static View sessionRow(ChatListActivity cla, String nickname) {
		ListView lv = ((PullToRefreshListView) cla.findViewById(R.id.message_list)).getRefreshableView();
		List<SessionList> all = sessions(cla);
		for (int i = 0; i < all.size(); i++)
			if (all.get(i).getNickname().equals(nickname)) return ((HeaderViewListAdapter) lv.getAdapter()).getView(i + 1, null, lv);
		throw new AssertionError("no conversation with " + nickname);
	}

	static void tapSession(ChatListActivity cla, String nickname, boolean longPress) {
		ListView lv = ((PullToRefreshListView) cla.findViewById(R.id.message_list)).getRefreshableView();
		List<SessionList> all = sessions(cla);
		for (int i = 0; i < all.size(); i++)
			if (all.get(i).getNickname().equals(nickname)) {
				View v = sessionRow(cla, nickname);
				// The activity's listeners are called directly, with the header-offset position as
				// both position and id. Idling the main looper then runs whatever the handler
				// posted.
				if (longPress) cla.onItemLongClick(lv, v, i + 1, i + 1);
				else cla.onItemClick(lv, v, i + 1, i + 1);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no conversation with " + nickname);
	}

	/** The user's balance as the server keeps it. */
	static double money(long uid) {
		// Read from the server's record, so the value changes only once the server has handled a
		// payment.
		return ((Number) StubServer.start().user(uid).get("money")).doubleValue();
	}


	static NotificationManager notifications() {
		return (NotificationManager) Host.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	/** How many notifications from that sender show. */
	static int notified(String name) {
		int n = 0;
		// The ticker must start with the name followed by the full-width colon, so a sender whose
		// name merely begins with that name is not counted.
		for (Notification x : shadowOf(notifications()).getAllNotifications()) if (x.tickerText.toString().startsWith(name + "：")) n++;
		return n;
	}

	/**
	 * The messages tab's activity, once the official account's welcome (sent at a first sign-in) is listed: the service
	 * keeps a new sender's message in its fields until the sender's name arrives, so a peer's message must not race it.
	 */
	static ChatListActivity messagesTab(StartActivity sa) {
		ChatListActivity cla = (ChatListActivity) Host.tab(sa, "Message");
		Host.waitFor("the account's welcome", () -> session(cla, "轻客小助手") != null);
		return cla;
	}

	@Test
	public void theListShowsConversationsPinsDeletesAndOpensThem() throws Exception {
		Peer xh = peer(10002), aj = peer(10003);
		StartActivity sa = start(10001);
		ChatListActivity cla = messagesTab(sa);
		xh.say(10001, "早上好");
		Host.waitFor("小红's conversation", () -> session(cla, "小红") != null);
		Host.runFor(1100); // the server's times are in seconds
		aj.say(10001, "晚上好[smile]");
		Host.waitFor("阿杰's conversation", () -> session(cla, "阿杰") != null);
		aj.say(10001, "在吗");
		// newc counts a conversation's unread messages, so two texts from the same peer give 2.
		Host.waitFor("阿杰's second message", () -> session(cla, "阿杰").getNewc() == 2);
		// newest first; the notice session from the user info; the unread badges and the tab's bubble
		List<String> names = new ArrayList<>();
		for (SessionList s : sessions(cla)) names.add(s.getNickname());
		// Newest first: the peer who wrote later lists above the earlier one, and the pause above
		// keeps their times apart at one-second resolution.
		assertTrue(names.toString(), names.indexOf("阿杰") < names.indexOf("小红"));
		assertTrue(names.toString(), names.contains("通知") && names.contains("轻客小助手"));
		View row = sessionRow(cla, "阿杰");
		assertEquals("在吗", text(row, R.id.chart_message));
		assertEquals("2", text(row, R.id.set_count));
		int unread = 0;
		for (SessionList s : sessions(cla)) unread += s.getNewc();
		// The tab's bubble shows the sum of newc over every listed session.
		assertEquals("" + unread, ((TextView) sa.findViewById(R.id.msg_count)).getText().toString());
		// a long press pins the older one above the newer
		tapSession(cla, "小红", true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("聊天置顶", text(d.getWindow().getDecorView(), R.id.zhiding));
		d.findViewById(R.id.zhiding).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("已置顶", ShadowToast.getTextOfLatestToast());
		// Pinning puts the older conversation above the newer ones.
		assertEquals("小红", sessions(cla).get(0).getNickname());
		tapSession(cla, "小红", true);
		d = ShadowDialog.getLatestDialog();
		assertEquals("取消置顶", text(d.getWindow().getDecorView(), R.id.zhiding));
		d.findViewById(R.id.zhiding).performClick();
		ShadowLooper.idleMainLooper();
		// The second long press offers to unpin, and afterwards the top row has rd 0, so no pinned
		// conversation remains.
		assertTrue(sessions(cla).get(0).getRd() == 0);
		// a tap opens the chat and marks it read
		tapSession(cla, "阿杰", false);
		ChatMessageActivity chat = Host.next(cla, ChatMessageActivity.class);
		assertEquals("阿杰", ((TextView) chat.findViewById(R.id.cron_title)).getText().toString());
		// Opening the chat resets that conversation's unread count in the list.
		Host.waitFor("阿杰 read", () -> session(cla, "阿杰").getNewc() == 0);
		assertEquals("在吗", last((ListView) chat.findViewById(R.id.msg_listView)).getMsg());
		// the notice session opens the notices; delete removes a conversation
		tapSession(cla, "通知", false);
		Host.next(cla, NoticeActivity.class);
		tapSession(cla, "小红", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.detele).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, session(cla, "小红"));
		// The bubble then either hides or shows the only unread count left, the welcome's.
		Host.waitFor("the bubble", () -> ((TextView) sa.findViewById(R.id.msg_count)).getVisibility() != View.VISIBLE
				|| ((TextView) sa.findViewById(R.id.msg_count)).getText().toString().equals("" + session(cla, "轻客小助手").getNewc()));
	}

	@Test
	public void aPeersTextNotifiesOnceOpensItsChatAndTheAnswerReachesThePeer() throws Exception {
		Peer aj = peer(10003);
		StartActivity sa = start(10001);
		ChatListActivity cla = messagesTab(sa);
		aj.say(10001, "在吗[smile]");
		Host.waitFor("the notification", () -> notified("阿杰") == 1);
		Host.waitFor("the conversation", () -> session(cla, "阿杰") != null);
		aj.say(10001, "有事找你");
		Host.waitFor("the second message", () -> session(cla, "阿杰") != null && session(cla, "阿杰").getNewc() == 2);
		Host.runFor(500);
		// Half a second after the second message there is still only one notification from this
		// sender.
		assertEquals(1, notified("阿杰"));
		assertEquals("有事找你", session(cla, "阿杰").getLastmsg());
		// the notification's tap opens that chat
		Notification n = null;
		for (Notification x : shadowOf(notifications()).getAllNotifications()) if (x.tickerText.toString().startsWith("阿杰")) n = x;
		// The notification's content intent is a PendingIntent, and its saved intent builds the
		// chat the way a tap would.
		ChatMessageActivity chat = Robolectric.buildActivity(ChatMessageActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		Host.waitFor("the history", () -> rows(list).size() == 2);
		assertEquals("阿杰", ((TextView) chat.findViewById(R.id.cron_title)).getText().toString());
		// Opening the chat through the notification also clears the unread count.
		assertEquals(0, session(cla, "阿杰").getNewc());
		// the emoji shows as a picture
		android.text.Spanned first = (android.text.Spanned) ((TextView) row(list, 0).findViewById(R.id.textView2)).getText();
		// "[smile]" in the stored text becomes exactly one ImageSpan in the row's text.
		assertEquals(1, first.getSpans(0, first.length(), android.text.style.ImageSpan.class).length);
		// while the chat is open a new message shows there and notifies nothing
		aj.say(10001, "快回我");
		Host.waitFor("the live message", () -> "快回我".equals(last(list).getMsg()));
		Host.runFor(500);
		// The earlier notification from this sender is gone, and the live message added none.
		assertEquals(0, notified("阿杰"));
		assertEquals(0, session(cla, "阿杰").getNewc());
		// the face grid's delete key takes the emoji just before the cursor, wherever the cursor stands
		EditText input = (EditText) chat.findViewById(R.id.msg_et);
		input.setText("来了[laugh]吧");
		// Position 9 is just after the emoji: "来了" is 2 characters and "[laugh]" is 7, so 2 + 7 =
		// 9.
		input.setSelection(9);
		chat.findViewById(R.id.face_btn).performClick();
		Host.runFor(100);
		((android.widget.GridView) chat.facePager.getChildAt(0)).performItemClick(null, com.solrelin.global.BaseApplication.NUM, 0);
		assertEquals("来了吧", input.getText().toString());
		// the answer: sending, then sent; the peer gets it; the last message follows
		input.setText("来了[laugh]");
		chat.findViewById(R.id.send_msg).performClick();
		// A read value of -1 marks a message being sent, and its progress bar shows until read
		// turns 0.
		assertEquals(-1, last(list).getRead());
		assertEquals(View.VISIBLE, row(list, rows(list).size() - 1).findViewById(R.id.progressBar1).getVisibility());
		// The emoji key travels as plain text and reaches the peer unchanged.
		assertEquals("来了[laugh]", aj.next("message").getString("msg"));
		Host.waitFor("the sent mark", () -> last(list).getRead() == 0);
		assertEquals(View.GONE, row(list, rows(list).size() - 1).findViewById(R.id.progressBar1).getVisibility());
		Host.waitFor("the last message", () -> "来了[laugh]".equals(session(cla, "阿杰").getLastmsg()));
	}

	/** Opens the chat with that user as its callers do (UserHomepage, the list): channel and uid. */
	static ChatMessageActivity chatWith(long me, long other) {
		// The channel is getMd5Index of both uids, the same way the app's callers build it.
		return Robolectric.buildActivity(ChatMessageActivity.class, new android.content.Intent(Host.app(), ChatMessageActivity.class)
				.putExtra("channel", MessageService.getMd5Index(me, other)).putExtra("otherid", other)).setup().get();
	}

	static void send(android.app.Activity chat, String text) {
		ShadowLooper.idleMainLooper(); // the screen's clicks count once per frame
		((EditText) chat.findViewById(R.id.msg_et)).setText(text);
		chat.findViewById(R.id.send_msg).performClick();
		ShadowLooper.idleMainLooper();
	}

	static boolean shows(ListView list, String text) {
		for (MessageList m : rows(list)) if (m.getMsg().contains(text)) return true;
		return false;
	}

	/** The paid state the local store keeps for a message (0 unopened, 1 opened, -1 expired, -2 refused). */
	static long payState(String msgid) {
		return com.solrelin.global.BaseApplication.db.selectSendChatSu(msgid);
	}

	static int indexOf(ListView list, String msgid) {
		List<MessageList> r = rows(list);
		for (int i = 0; i < r.size(); i++) if (r.get(i).getMsgid().equals(msgid)) return i;
		throw new AssertionError("no row " + msgid);
	}

	@Test
	public void payToChatAsksTheFeeAndTheReaderOpeningItMovesTheMoney() throws Exception {
		Peer xh = peer(10002);
		start(10001);
		ChatMessageActivity chat = chatWith(10001, 10002);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		Host.waitFor("the pay-to-chat tips", () -> shows(list, "设置了付费聊天"));
		send(chat, "你好");
		Dialog pay = ShadowDialog.getLatestDialog();
		// ".0" is removed before comparing, so "1.0元" and "1元" both match.
		assertEquals("需要向TA支付1元", text(pay.getWindow().getDecorView(), R.id.may_tx).replace(".0", ""));
		assertEquals("确认支付", text(pay.getWindow().getDecorView(), R.id.btn_commit));
		pay.findViewById(R.id.btn_commit).performClick();
		JSONObject got = xh.next("message");
		assertEquals("你好", got.getString("msg"));
		assertEquals(1, got.getDouble("needMoney"), 0.001);
		// The sender starts with 50 and pays the fee of 1: 50 - 1 = 49.
		assertEquals(49, money(10001), 0.001);
		Host.waitFor("the sent mark", () -> last(list).getRead() == 0);
		// the reader opens it: the fee moves to the reader and the sender is told
		xh.emit("paymessage", new JSONObject().put("msgid", got.getString("msgid")).put("act", "openmsg"));
		assertEquals(0, xh.next("paymessage").getInt("code"));
		// The fee moves only when the reader opens the message, which brings the reader's balance
		// to 6.
		assertEquals(6, money(10002), 0.001);
		Host.waitFor("the open notice", () -> shows(list, "小红查看了你的付费消息"));
	}

	@Test
	public void aShortBalanceOffersToRechargeInTheWallet() throws Exception {
		start(10003);
		ChatMessageActivity chat = chatWith(10003, 10002);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		Host.waitFor("the pay-to-chat tips", () -> shows(list, "设置了付费聊天"));
		send(chat, "你好");
		Dialog pay = ShadowDialog.getLatestDialog();
		// With a balance of 0 (checked below), the dialog's button offers recharge instead of
		// payment.
		assertEquals("充值", text(pay.getWindow().getDecorView(), R.id.btn_commit));
		pay.findViewById(R.id.btn_commit).performClick();
		android.content.Intent wallet = shadowOf(chat).getNextStartedActivity();
		assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals("pay", wallet.getStringExtra("goTo"));
		// Following the wallet link moves no money.
		assertEquals(0, money(10003), 0.001);
	}

	@Test
	public void aPaidMessageShowsItsPriceAndIsRefusedOrOpened() throws Exception {
		Peer xm = peer(10001);
		StartActivity sa = start(10002);
		ChatListActivity cla = messagesTab(sa);
		xm.say(10002, "付费的问候");
		Host.waitFor("the paid conversation", () -> session(cla, "小明") != null);
		// The sender was charged when sending, so 50 - 1 = 49 before the reader does anything.
		assertEquals(49, money(10001), 0.001);
		View srow = sessionRow(cla, "小明");
		// A paid message shows no text in the conversation list, only the visible pay mark.
		assertEquals("", text(srow, R.id.chart_message));
		assertEquals(View.VISIBLE, srow.findViewById(R.id.ispay).getVisibility());
		tapSession(cla, "小明", false);
		ChatMessageActivity chat = Host.next(cla, ChatMessageActivity.class);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		Host.waitFor("the paid message", () -> rows(list).size() == 1);
		View row = row(list, 0);
		assertEquals("[收到一条价值1.00元的消息]", text(row, R.id.textView2));
		assertEquals(View.VISIBLE, row.findViewById(R.id.pay_ll).getVisibility());
		// an unhandled paid message holds the sending back
		send(chat, "先回一句");
		// While a paid message is neither refused nor opened, sending shows this dialog instead of
		// sending.
		assertEquals("您有新消息还没处理", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.zhuti));
		// refused: the price stays, the sender gets the money back
		row.findViewById(R.id.colse_pay).performClick();
		// Refusing returns the fee to the sender: 49 + 1 = 50.
		Host.waitFor("the refund", () -> money(10001) == 50);
		Host.waitFor("the refused state", () -> {
			// Idling the main looper on each poll lets queued main-thread work run between checks.
			ShadowLooper.idleMainLooper();
			return payState(rows(list).get(0).getMsgid()) == -2;
		});
		// The refused row keeps showing the price, not the text.
		assertEquals("[收到一条价值1.00元的消息]", text(row(list, 0), R.id.textView2));
		// a second paid message arrives live; opening it shows the text and moves the fee
		String second = xm.say(10002, "再问一次");
		Host.waitFor("the live paid message", () -> shows(list, "再问一次"));
		View row2 = row(list, indexOf(list, second));
		assertEquals("[收到一条价值1.00元的消息]", text(row2, R.id.textView2));
		row2.findViewById(R.id.get_pay).performClick();
		// Opening the second paid message pays the reader, whose balance reaches 6.
		Host.waitFor("the fee", () -> money(10002) == 6);
		Host.waitFor("the opened text", () -> {
			ShadowLooper.idleMainLooper();
			return text(row(list, indexOf(list, second)), R.id.textView2).equals("再问一次");
		});
	}

	@Test
	public void theOfficialAccountsCardsOpenTheirArticlesAndAPaidCardPaysTheReader() throws Exception {
		StartActivity sa = start(10001);
		ChatListActivity cla = messagesTab(sa);
		tapSession(cla, "轻客小助手", false);
		PublicAccountsActivity pa = Host.next(cla, PublicAccountsActivity.class);
		ListView list = (ListView) pa.findViewById(R.id.msg_listView);
		Host.waitFor("the welcome card", () -> rows(list).size() == 1);
		// several articles: the first as the card's head, the others listed below it
		assertEquals("public_accounts_more", rows(list).get(0).getType());
		View card = row(list, 0);
		assertEquals("轻客周年庆活动", text(card, R.id.title));
		assertEquals(2, ((ListView) card.findViewById(R.id.item_list)).getAdapter().getCount());
		card.findViewById(R.id.one_ll).performClick();
		// Tapping the head opens webBrowers with that article's url.
		assertEquals("http://app.example/mshare/info/4.html", Host.next(pa, webBrowers.class).getIntent().getStringExtra("url"));
		// a question: the account answers live with the one matching article, paid by the account
		send(pa, "早餐");
		// Row 1 is the user's question and row 2 the account's answer, after the welcome in row 0.
		Host.waitFor("the sent mark", () -> rows(list).get(1).getRead() == 0);
		Host.waitFor("the answer", () -> rows(list).size() == 3);
		MessageList answer = rows(list).get(2);
		assertEquals("public_accounts_one", answer.getType());
		View paid = row(list, 2);
		assertEquals("[ 轻客小助手 向你发送一条价值为0.50元的消息 ]", text(paid, R.id.title_tv));
		assertEquals(View.VISIBLE, paid.findViewById(R.id.pay_ll).getVisibility());
		paid.findViewById(R.id.get_pay).performClick();
		// The account's paid card pays the reader: 50 + 0.50 = 50.5.
		Host.waitFor("the fee", () -> money(10001) == 50.5);
		Host.waitFor("the article", () -> {
			android.content.Intent i = shadowOf(pa).peekNextStartedActivity();
			return i != null && "http://app.example/mshare/info/1.html".equals(i.getStringExtra("url"));
		});
		// Pay state 1 means the message was opened.
		Host.waitFor("the opened card", () -> payState(answer.getMsgid()) == 1);
		ShadowLooper.idleMainLooper();
		View opened = row(list, 2);
		assertEquals("拍一张今天的早餐", text(opened, R.id.title));
		opened.findViewById(R.id.first_rl).performClick();
		assertEquals("http://app.example/mshare/info/1.html", shadowOf(pa).getNextStartedActivity().getStringExtra("url"));
		// a picture to the account shows and is sent
		more(pa, 1);
		android.content.Intent album = shadowOf(pa).getNextStartedActivityForResult().intent;
		java.util.ArrayList<String> picked = new java.util.ArrayList<>();
		picked.add(photo("album.jpg", 400, 300).getPath());
		// The album request is answered with RESULT_OK and an image_list of one path, the way the
		// picker returns it.
		shadowOf(pa).receiveResult(album, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("image_list", picked));
		Host.waitFor("the picture row", () -> "pic".equals(rows(list).get(3).getType()));
		Host.waitFor("the picture", () -> hasPicture(row(list, 3), R.id.chat_img_photo_left));
		Host.waitFor("the picture sent", () -> rows(list).get(3).getRead() == 0);
	}

	/** A photo of that size in a file, as the camera or the album leaves it. */
	static java.io.File photo(String name, int w, int h) throws Exception {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		// A solid fill gives the JPEG real pixels to encode.
		new android.graphics.Canvas(b).drawColor(0xff3388cc);
		java.io.File f = new java.io.File(Host.app().getCacheDir(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f;
	}

	static boolean hasPicture(View row) {
		// This overload checks the iv_chart_item_photo view.
		return hasPicture(row, R.id.iv_chart_item_photo);
	}

	static boolean hasPicture(View row, int id) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) row.findViewById(id)).getDrawable();
		// Only a BitmapDrawable that holds a bitmap counts; any other drawable, or none, gives
		// false.
		return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null;
	}

	/** Picks an entry of the chat's "more" panel (拍照, 相册). */
	static void more(android.app.Activity chat, int entry) {
		chat.findViewById(R.id.btn_chat_other).performClick();
		ShadowLooper.idleMainLooper();
		android.widget.GridView gv = (android.widget.GridView) chat.findViewById(R.id.photo_gv);
		// Entry 0 is the camera and entry 1 the album.
		gv.performItemClick(gv.getAdapter().getView(entry, null, gv), entry, entry);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void picturesFromTheCameraAndTheAlbumAfterAFirstText() throws Exception {
		Peer aj = peer(10003);
		start(10001);
		ChatMessageActivity chat = chatWith(10001, 10003);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		Host.runFor(1000);
		// the handshake says the first message must be text
		chat.findViewById(R.id.btn_chat_other).performClick();
		// Before any text, the "more" button shows this dialog instead of the panel.
		assertEquals("第一条只能发送文字~", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.zhuti));
		ShadowDialog.getLatestDialog().dismiss();
		send(chat, "给你看张照片");
		aj.next("message");
		// the camera's photo is scaled, compressed and sent, and shows from the local file
		shadowOf(Host.app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		more(chat, 0);
		android.content.Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(com.solrelin.qingke.camera.CameraHelper.class.getName(), camera.getComponent().getClassName());
		java.io.File big = photo("camera.jpg", 2400, 1800);
		// The camera's result carries the file's URI as a string under "img".
		shadowOf(chat).receiveResult(camera, android.app.Activity.RESULT_OK,
				new android.content.Intent().putExtra("img", android.net.Uri.fromFile(big).toString()));
		Host.waitFor("the picture row", () -> "pic".equals(last(list).getType()));
		assertTrue(hasPicture(row(list, rows(list).size() - 1)));
		JSONObject got = aj.next("message");
		assertEquals("pic", got.getString("type"));
		assertTrue(got.getString("url"), got.getString("url").startsWith("http://qingke.example/file/"));
		java.io.File compressed = new java.io.File(com.solrelin.cls.sCommon.getSDAppFileXPath(".tmp"), "qingke1229.tmp");
		// The compressed copy must be non-empty and at most 191 KB (195584 bytes), down from a
		// 2400 by 1800 photo.
		assertTrue(compressed.length() > 0 && compressed.length() <= 191 * 1024);
		android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// inJustDecodeBounds fills only outWidth and outHeight, without decoding the pixels.
		android.graphics.BitmapFactory.decodeFile(compressed.getPath(), size);
		assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth <= 1000 && size.outHeight <= 1000);
		// the album's photo
		more(chat, 1);
		android.content.Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("chatMsg", album.getStringExtra("inType"));
		java.util.ArrayList<String> picked = new java.util.ArrayList<>();
		picked.add(photo("album.jpg", 300, 400).getPath());
		shadowOf(chat).receiveResult(album, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("image_list", picked));
		ShadowLooper.idleMainLooper();
		assertTrue(hasPicture(row(list, rows(list).size() - 1)));
		assertEquals("pic", aj.next("message").getString("type"));
		// After the upload, the row's url becomes the server's http address.
		Host.waitFor("the server's address of it", () -> last(list).getUrl().startsWith("http://"));
		// the peer's picture shows from the address the server gives
		aj.emit("message", new JSONObject().put("msgid", "peerpic").put("tuid", 10001).put("type", "pic")
				.put("msg", "data:image/jpeg;base64," + android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(big.toPath()), android.util.Base64.NO_WRAP)));
		Host.waitFor("the peer's picture", () -> "peerpic".equals(last(list).getMsgid()));
		View theirs = row(list, rows(list).size() - 1);
		Host.waitFor("its download", () -> hasPicture(theirs));
	}

	/** Pulls the list down from its top, as a finger does. */
	static void pullDown(ListView list) {
		// setSelection(0) puts the first row at the top before the gesture starts.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves run from y 60 to y 960 in 50 px steps, 19 events in all, and the finger lifts at
		// 1000. All events share one timestamp.
		for (int y = 60; y <= 1000; y += 50) list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, 1000, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullingDownLoadsOlderMessagesTenAtATimeAndAFailedSendIsMarked() throws Exception {
		Peer xh = peer(10002);
		StartActivity sa = start(10001);
		ChatListActivity cla = messagesTab(sa);
		xh.say(10001, "第1条");
		Host.waitFor("the conversation", () -> session(cla, "小红") != null);
		for (int i = 2; i <= 24; i++) xh.say(10001, "第" + i + "条");
		Host.waitFor("all 24", () -> session(cla, "小红").getNewc() == 24);
		tapSession(cla, "小红", false);
		ChatMessageActivity chat = Host.next(cla, ChatMessageActivity.class);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		Host.waitFor("the newest ten", () -> rows(list).size() == 10);
		// 24 messages, of which the newest ten show: 15 to 24. The first pull adds ten (5 to 24,
		// 20 rows), and the second adds the last four (24 rows).
		assertEquals("第15条", rows(list).get(0).getMsg());
		assertEquals("第24条", last(list).getMsg());
		pullDown(list);
		assertEquals(20, rows(list).size());
		assertEquals("第5条", rows(list).get(0).getMsg());
		pullDown(list);
		assertEquals(24, rows(list).size());
		assertEquals("第1条", rows(list).get(0).getMsg());
		// a message the server refuses (a blank one) gets the failed mark, whose dialog says to send again
		send(chat, "   ");
		// A read value of -4 marks a send the server refused.
		Host.waitFor("the failed mark", () -> last(list).getRead() == -4);
		View failed = row(list, rows(list).size() - 1);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_chart_item_photo).getVisibility());
		failed.findViewById(R.id.iv_chart_item_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comfit).performClick();
		// A failed message cannot be resent; confirming the dialog only shows this toast.
		assertEquals("此消息已作废，请重新发送", ShadowToast.getTextOfLatestToast());
	}

	/** Turns the device's network off or on and tells the app, as the system does. */
	static void network(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) Host.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// null active network info means there is no connection. The CONNECTIVITY_ACTION broadcast
		// lets the app's receivers read the new state.
		shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
		Host.app().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void withoutNetworkTheHandshakeWaitsAndTheServiceReconnectsAfterTheServerCloses() throws Exception {
		Peer xh = peer(10002);
		start(10001);
		network(false);
		assertEquals("网络已断开请重新检测设置", ShadowToast.getTextOfLatestToast());
		Host.waitFor("the chat to go offline", () -> !StubServer.start().online(10001));
		ShadowToast.reset();
		ChatMessageActivity chat = chatWith(10001, 10002);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		// A chat opened while offline shows the same toast and loads no rows.
		assertEquals("网络已断开请重新检测设置", ShadowToast.getTextOfLatestToast());
		Host.runFor(500);
		assertEquals(0, rows(list).size());
		// the network comes back: the service signs in again and the handshake runs
		network(true);
		Host.waitFor("the pay-to-chat tips", () -> shows(list, "设置了付费聊天"));
		assertTrue(StubServer.start().online(10001));
		// the server closes the connection: the service connects again and messages arrive
		StubServer.start().dropChat(10001);
		Host.waitFor("the chat to go offline", () -> !StubServer.start().online(10001));
		Thread.sleep(500); // the close reaches the app; its reconnect waits 500 ms of the app's clock
		ShadowLooper.idleMainLooper();
		((EditText) chat.findViewById(R.id.msg_et)).setText("在吗");
		chat.findViewById(R.id.send_msg).performClick(); // sent before the sign-in, it would be lost
		ShadowLooper.idleMainLooper();
		// The text of the Crouton inside fram_id, shown while the service is not signed in.
		assertEquals("聊天正在在初始化，请稍等...", croutonText(chat));
		Host.waitFor("the chat to come back", () -> StubServer.start().online(10001));
		xh.say(10001, "还在吗");
		Host.waitFor("the message after the reconnect", () -> shows(list, "还在吗"));
	}

	static String croutonText(ChatMessageActivity chat) {
		View v = chat.findViewById(R.id.fram_id).findViewById(R.id.tv_content);
		// "" when the Crouton's text view is not in the layout.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// "" when there is no dialog, or when the latest one is not showing.
		return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView(), R.id.zhuti);
	}

	static SessionList newSession(String channel, String name, long uid, long time, int rd, int newc) {
		SessionList s = new SessionList();
		s.setChannel(channel);
		s.setStype("usermsg");
		// Add, update and user-info times all share one value, and rd and newc are the pin flag
		// and the unread count.
		s.setAddtime(time);
		s.setUpdatetime(time);
		s.setUpuinfotime(time);
		s.setLastmsg("你好");
		s.setHeadimg("defaulted");
		s.setNickname(name);
		s.setRd(rd);
		s.setUid(uid);
		s.setNewc(newc);
		s.setIsdel(0);
		s.setIspay(0);
		return s;
	}

	@Test
	public void handshakeCodesPayStatesSessionOrderAndCounts() throws Exception {
		Peer xh = peer(10002);
		StartActivity sa = start(10001);
		ChatListActivity cla = messagesTab(sa);
		// -1: no such user
		ChatMessageActivity nobody = chatWith(10001, 99999);
		// Handshake code -1 shows this Crouton for a uid the server does not know.
		Host.waitFor("the error", () -> croutonText(nobody).equals("对方用户不存在"));
		// 1: pay to chat; 2: the paid message waits for an answer; then the answer makes the chat free
		ChatMessageActivity chat = chatWith(10001, 10002);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		Host.waitFor("the pay-to-chat tips", () -> shows(list, "设置了付费聊天"));
		send(chat, "第一条");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
		xh.next("message");
		ChatMessageActivity again = chatWith(10001, 10002);
		Host.runFor(1000);
		send(again, "第二条");
		// After a paid first message, further sending waits for the peer's answer.
		assertEquals("请等待对方回复吧", dialogTitle());
		ShadowDialog.getLatestDialog().dismiss();
		xh.say(10001, "收到你的钱了");
		Host.waitFor("the answer", () -> session(cla, "小红") != null && "收到你的钱了".equals(session(cla, "小红").getLastmsg()));
		ChatMessageActivity free = chatWith(10001, 10002);
		Host.runFor(1000);
		send(free, "不用再付了吧");
		// After the answer the chat is free: needMoney is 0 and the balance is still 49, because
		// only the first message cost money.
		assertEquals(0, xh.next("message").getDouble("needMoney"), 0.001);
		assertEquals(49, money(10001), 0.001);
		// the paid states a received message shows: unopened, opened, expired, refused; a free one has no pay bar
		com.solrelin.cls.DBManager db = com.solrelin.global.BaseApplication.db;
		String ch = MessageService.getMd5Index(10001L, 10003L);
		String[] ids = {"s0", "s1", "s-1", "s-2", "free"};
		long[] states = {0, 1, -1, -2, 0};
		for (int i = 0; i < ids.length; i++) {
			// The argument that is 2 for paid rows and 0 for the free one is the price shown below
			// as 2.00.
			db.addChatMsg(Host.app(), com.chat.ChatSendMessage.sendmsg("text", ids[i], ch, 10001, 10003, "秘密" + i, "", "", 1, 0, 0,
					ids[i].equals("free") ? 0 : 2, 0, ""));
			// The states follow payState's legend: 0 unopened, 1 opened, -1 expired, -2 refused.
			db.updatePayMoneyTime(Host.app(), states[i], ids[i]);
		}
		ChatMessageActivity paid = chatWith(10001, 10003);
		ListView rows = (ListView) paid.findViewById(R.id.msg_listView);
		Host.waitFor("the stored rows", () -> rows(rows).size() >= 5);
		assertEquals("[收到一条价值2.00元的消息]", text(row(rows, indexOf(rows, "s0")), R.id.textView2));
		assertEquals("秘密1", text(row(rows, indexOf(rows, "s1")), R.id.textView2));
		// An expired message adds a second line under the price.
		assertEquals("[收到一条价值2.00元的消息]\n此消息已过期", text(row(rows, indexOf(rows, "s-1")), R.id.textView2));
		assertEquals("[收到一条价值2.00元的消息]", text(row(rows, indexOf(rows, "s-2")), R.id.textView2));
		assertEquals(View.VISIBLE, row(rows, indexOf(rows, "s-2")).findViewById(R.id.pay_ll).getVisibility());
		assertEquals("秘密4", text(row(rows, indexOf(rows, "free")), R.id.textView2));
		assertEquals(View.GONE, row(rows, indexOf(rows, "free")).findViewById(R.id.pay_ll).getVisibility());
		// pinned first, then the newest; a count above 99 shows as 99+, on the row and on the tab
		long now = System.currentTimeMillis();
		// The pinned row is a day old, and the two others are 60 s and 30 s ahead of now. The
		// pinned row still lists first, then the newest.
		db.insertSessionList(Host.app(), newSession("c-old-pinned", "老朋友", 20001, now - 86400000L, 1, 0));
		db.insertSessionList(Host.app(), newSession("c-newest", "新朋友", 20002, now + 60000, 0, 3));
		db.insertSessionList(Host.app(), newSession("c-busy", "话痨", 20003, now + 30000, 0, 120));
		Host.waitFor("the new conversations", () -> session(cla, "话痨") != null);
		assertEquals("老朋友", sessions(cla).get(0).getNickname());
		assertEquals("新朋友", sessions(cla).get(1).getNickname());
		assertEquals("话痨", sessions(cla).get(2).getNickname());
		// 120 is above 99, so the row shows "99+", and so does the tab's bubble, whose total is
		// also above 99.
		assertEquals("99+", text(sessionRow(cla, "话痨"), R.id.set_count));
		assertEquals("3", text(sessionRow(cla, "新朋友"), R.id.set_count));
		// A conversation with no unread messages keeps its badge INVISIBLE.
		assertEquals(View.INVISIBLE, sessionRow(cla, "老朋友").findViewById(R.id.set_count).getVisibility());
		assertEquals("99+", ((TextView) sa.findViewById(R.id.msg_count)).getText().toString());
	}

	@Test
	public void aTextFromTheHomepageReachesThePeerAndItsAnswerShows() throws Exception {
		Peer other = peer(10003);
		start(10001);
		UserHomepage home = Robolectric.buildActivity(UserHomepage.class,
				new android.content.Intent(Host.app(), UserHomepage.class).putExtra("uid", 10003L)).setup().get();
		// Gives the homepage time to load the user before the send button is used.
		Host.runFor(1500);
		// The activity's click handler is called directly with its send_msg view.
		home.onClick(home.findViewById(R.id.send_msg));
		ChatMessageActivity chat = Host.next(home, ChatMessageActivity.class);
		assertEquals("阿杰", ((TextView) chat.findViewById(R.id.cron_title)).getText().toString());
		Host.runFor(1000);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		((EditText) chat.findViewById(R.id.msg_et)).setText("你好[smile]");
		chat.findViewById(R.id.send_msg).performClick();
		assertEquals(-1, last(list).getRead());
		JSONObject got = other.next("message");
		assertEquals("你好[smile]", got.getString("msg"));
		Host.waitFor("the sent mark", () -> last(list).getRead() == 0);
		other.say(10001, "收到");
		Host.waitFor("the answer", () -> "收到".equals(last(list).getMsg()));
	}
}

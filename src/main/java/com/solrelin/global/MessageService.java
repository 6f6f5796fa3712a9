/*
 * Runs the chat connection as an Android service: it opens a WebSocket to a fixed endpoint, logs
 * in with the stored access token, and turns each incoming {"event","data"} frame into a
 * "qingke1229" broadcast with an integer type code. The same service listens for screen,
 * connectivity and "qingke1229" broadcasts. Type 18 (a message from another user) is stored in the
 * per-user database, updates the session and may notify. Type 21 creates a session after a profile
 * lookup, and type 39 adds a text notice. Reconnects use a growing delay after a close with code
 * 1, and a heartbeat runs once the server confirms login. Fields such as msgid, channel, needpay
 * and msgitem are filled by the type-18 branch and read later by the type-21 branch and
 * insterNewUser.
 */
package com.solrelin.global;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.androidquery.callback.AjaxStatus;
import com.chat.ChatSendMessage;
import com.solrelin.cls.EMessage;
import com.solrelin.cls.NetUtil;
import com.solrelin.cls.NotificationUtil;
import com.solrelin.cls.PreferenceUtils;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.bean.MessageList;
import com.solrelin.qingke.bean.SessionList;
import com.solrelin.qingke.testsocket.WebSocket;
import com.solrelin.qingke.testsocket.WebSocketConnection;
import com.solrelin.qingke.testsocket.WebSocketException;
import com.solrelin.qingke.testsocket.WebSocketOptions;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

	/**
	 * Used both as the first delay after loginsuccess and as the gap between later heartbeats.
	 */
	private static final long HEART_BEAT_RATE = 3 * 15 * 1000;// 心跳睡眠时间 45s发送一次心跳
	public static final String NETWORK_ERROR = "network error";
	private MessageBroadcastReceiver messageBroadcastReceiver;
	// WebSocket
	private WebSocketConnection mConnection = null;
	/* 推送消息通知服务 */
	private NotificationManager notificationManager = null;
	/**
	 * These fields and the next line hold the most recent incoming message. The type-18 branch
	 * writes them and the type-21 branch and insterNewUser read them, so those see correct values
	 * only after a preceding type-18 broadcast.
	 */
	private Long userid, myid, time;
	private String messagetype, msg, msgitem = "", headurl, channel, msgid;
	/**
	 * When true, onClose does not schedule a reconnect and the reconnect handler does nothing. It
	 * is set in onDestroy and when loginchat finds no token.
	 */
	public boolean stopflag = false;
	/**
	 * Reconnect delay in milliseconds. It starts at 500 and each handler attempt adds 500 until it
	 * passes 180000, then it drops back to 500. So the largest delay used is 180500.
	 */
	private int sendtime = 500;
	private String lsChannel = "";
	/**
	 * Event dispatcher rebuilt on every onOpen; onTextMessage routes parsed frames through it.
	 */
	private EMessage eMessage;
	/**
	 * Logged-in user's uid, loaded by loginchat from the stored uinfo. The message listener
	 * compares the sender against it to tell echoed own messages from others'.
	 */
	private long myuid;
	/**
	 * Paid-message amounts from the last type-18 broadcast; they select pay flags and notification
	 * variants.
	 */
	private double needpay, paymoney;

	/**
	 * Preferences file "qingke_public", read by getUinfo during login.
	 */
	private SharedPreferences pre;

	@Override
	public IBinder onBind(Intent intent) {

		// The service is only started, never bound, so binding returns no interface.
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Must be set before any profile lookup, because getGenXinNameAndHeadImage calls through
		// sc.
		sc = new sCommon(this);
		BaseApplication.service = this;
		System.out.println("调用oncreate（）方法，创建一个service");
		// Assigned before getSocket so that loginchat, called from onOpen, can read uinfo through
		// getUinfo.
		pre = this.getSharedPreferences("qingke_public",
				Context.MODE_PRIVATE);
		// 锁屏和网络监听广播
		try {
			// A failure here is only logged, and the socket is still opened below.
			startMsgBroadcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
			sCommon.log("Connection is error : " + e.getMessage());
		}

		getSocket("onCreate");
	}

	/**
	 * 
	 * 方法描述： 获取Socket指令
	 * 
	 * @param index
	 * 
	 * @return 类型: void
	 * 
	 */

	public void getSocket(String index) {
		// Any existing connection is closed first, so at most one connection is current.
		sCommon.log("WebSocketConnection====getSocket----" + index);
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		try {

			// Kept in a final local so onClose can check whether this connection is still the
			// current one. Without it, a late close of an old connection could null out a newer
			// one.
			final WebSocketConnection conn = new WebSocketConnection();
			mConnection = conn;
			WebSocketOptions options = new WebSocketOptions();
			// 1024 * 1024 * 4 = 4194304 bytes for both limits.
			options.setMaxFramePayloadSize(1024 * 1024 * 4); // maxFramePayloadSize设置发送数据最大长度
			options.setMaxMessagePayloadSize(1024 * 1024 * 4); // maxMessagePayloadSize设置接收数据最大长度

			// wsuri is an instance-field initializer, so it is already set when onCreate reaches
			// this call.
			mConnection.connect(wsuri,
					new WebSocket.ConnectionHandler() {
						public void onOpen() {
							sCommon.log("WebSocketConnection ---- Connected!======================"+ mConnection);
							// The login frame goes out first; the server answers with loginsuccess
							// or loginerror, which the listeners below handle.
							loginchat();

							// Each on(...) call returns the dispatcher, so the listeners chain
							// onto one EMessage.
							eMessage = new EMessage().on("loginerror",
									new EMessage.Listener() {
										public void call(JSONObject data) {
											sCommon.log("EMessage loginerror========="
													+ data);
										}
									}).on("loginsuccess",
									new EMessage.Listener() {
										public void call(JSONObject data) {

											// Chat screens treat this flag as "logged in". The
											// heartbeat starts only from here, so it never runs on
											// a connection that has not logged in.
											BaseApplication.scoketSuccess = true;

											mHandler.postDelayed(
													heartBeatRunnable,
													HEART_BEAT_RATE);
											sCommon.log("EMessage loginsuccess========="
													+ data);

											// Replays the frames held in
											// BaseApplication.emitsendinit; each entry carries an
											// "event" name and a "data" object.
											if (BaseApplication.emitsendinit.size() > 0) {
												for (final JSONObject jsonObject : BaseApplication.emitsendinit) {
													emit(jsonObject
															.optString("event"),
															jsonObject.optJSONObject("data"),
															"loginsuccess");
												}
											}
										}
									}).on("message", new EMessage.Listener() {
								public void call(JSONObject data) {
									sCommon.log("EMessage message========="
											+ data);
									// 存储接收的消息
									BaseApplication.userMessage = data;

									// optLong yields 0 when "fuid" is missing, which then falls
									// into the type-18 branch unless myuid is also 0.
									final long fuserid = data.optLong("fuid");

									// Own echoed messages go out as type 24. Everything else goes
									// out as type 18, which this service's own receiver handles
									// below.
									if (myuid == fuserid) {
										BaseApplication.sendBroadcast("qingke1229",24, data, MessageService.this);
									} else {
										BaseApplication.sendBroadcast("qingke1229",
												18, data, MessageService.this);
									}

								}
							}).on("event", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage event========="
											+ data);
								}
							}).on("logout", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage logout========="
											+ data);
								}
							}).on("alert", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage alert========="
											+ data);
								}
							}).on("sendmsgsuccess", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage sendmsgsuccess========="
											+ data);
									// optString returns "" for a missing msgid, so type 25 is sent
									// only for acknowledgements that carry an id.
									if (data.optString("msgid").length() > 0) {
										sCommon.log("EMessage sendmsgsuccess=========2222222222222222===="
												+ data);
										BaseApplication
												.sendBroadcast("qingke1229",
														25, data,
														MessageService.this);
									}

								}
							}).on("sendmsgerror", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage sendmsgerror========="
											+ data);

									// Send failures are forwarded to listeners as type 37.
									BaseApplication
											.sendBroadcast("qingke1229", 37,
													data, MessageService.this);

								}
							}).on("initchannel", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage initchannel========="
											+ data);

									// Server reply to initchannel, forwarded as type 36.
									BaseApplication
											.sendBroadcast("qingke1229", 36,
													data, MessageService.this);
								}
							}).on("paymessage", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage paymessage========="
											+ data);

									// Reply to paymessage, forwarded as type 49.
									BaseApplication
											.sendBroadcast("qingke1229", 49,
													data, MessageService.this);
								}
							}).on("openmessage", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage openmessage========="
											+ data);
									// Forwarded as type 39, which the receiver below turns into a
									// text notice in the chat.
									BaseApplication
											.sendBroadcast("qingke1229", 39,
													data, MessageService.this);
								}
							}).on("error", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage error========="
											+ data);
									// Server-reported errors are forwarded as type 38.
									BaseApplication
											.sendBroadcast("qingke1229", 38,
													data, MessageService.this);
								}
							}).on("keepalive", new EMessage.Listener() {
								public void call(JSONObject data) {

									sCommon.log("EMessage KEEPALIVE========="
											+ data);
								}
							});

						}

						@Override
						public void onTextMessage(String message) {
							sCommon.log("WebSocketConnection ---- string message! %s!==="
									+ message);

							JSONObject jsonmessage;
							try {
								jsonmessage = new JSONObject(message);

								// Frames must be JSON objects with an "event" string and a "data"
								// object; optJSONObject gives null when "data" is not an object.
								// Parse errors are only printed.
								eMessage.call(jsonmessage.optString("event"),
										jsonmessage.optJSONObject("data"));

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onRawTextMessage(byte[] payload) {

							// Concatenating a byte[] prints its array reference, not its contents.
							sCommon.log("WebSocketConnection=====onRawTextMessage: "
									+ payload);
						}

						@Override
						public void onBinaryMessage(byte[] payload) {
							sCommon.log("WebSocketConnection=====onBinaryMessage "
									+ payload);
						}

						@Override
						public void onClose(int code, String reason) {
							sCommon.log("WebSocketConnection=====onClose "
									+ code + "====" + reason);
							// Only close code 1 schedules a reconnect, after sendtime
							// milliseconds, and only when the service is not stopping. Other codes
							// just clear state.
							switch (code) {
							case 1:
								if (!stopflag) {
									sCommon.log("没有退出的重连=============WebSocketConnection");
									Message msg = handler.obtainMessage();
									handler.sendMessageDelayed(msg, sendtime);
								}
								break;
							default:
								break;
							}
							
							try {
								// The delayed reconnect message is posted before this runs, but
								// because it waits at least 500 ms, mConnection is already null
								// when the handler checks it.
								if (mConnection == conn) {
									mConnection = null;
									BaseApplication.scoketSuccess = false;// 重新登录前, 聊天界面不再发送
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							sCommon.log("WebSocketConnection=====onDisconnect1111============="
									+ !stopflag + "===========" + reason);
						}
					}, options);

		} catch (WebSocketException e) {
			// Connection setup errors are logged only and no retry is scheduled from here.
			sCommon.log("WebSocketConnection=====WebSocketException ====="
					+ e.getMessage());
		} catch (Exception e1) {
			sCommon.log("WebSocketConnection=====Exception =====" + e1.getMessage());
			e1.printStackTrace();
		}

	}

	final String wsuri = "wss://" + "chat01.example" + ":" + "18881";

	/**
	 * The Handler binds to the looper of the thread that builds the service, so heartbeats run on
	 * that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Sends the literal text frame "~#QK#~" rather than a JSON event, then re-posts itself every
	 * 45 s. Once the connection is gone it stops and clears any pending copies.
	 */
	private Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() { // 发送心跳包

			if (mConnection != null) {
				mConnection.sendTextMessage("~#QK#~");
				mHandler.postDelayed(this, HEART_BEAT_RATE);
			} else {
				mHandler.removeCallbacks(heartBeatRunnable);
			}
		}
	};

	// ***************************************** WebSocket ***********************************
	private void emit(final String event, final JSONObject data,
			final String emitetet)

	{
		// the login payload carries the access token, so it is not logged
		sCommon.log(event + "========sendsendsendsend======"
				+ ("login".equals(event) ? "{...}" : data) + "===="
				+ mConnection + "====" + emitetet + "=========");

		// The frame is built by string concatenation: event is inserted as is and data is
		// serialized by JSONObject.toString. Example: emit("initchannel",
		// {"channel":"c1","tuid":5}) sends
		// {"event":"initchannel","data":{"channel":"c1","tuid":5}}.
		String sendmsg = "{\"event\":\"" + event + "\",\"data\":"
				+ data.toString() + "}";
		// Without a connection this frame is discarded and a reconnect starts. Only entries in
		// BaseApplication.emitsendinit are replayed after the next login.
		if (mConnection != null) {
			mConnection.sendTextMessage(sendmsg);
		} else {
			getSocket("emit 发送 为null 重连");
		}
	}

	/**
	 * b[i] & 0xFF maps the signed byte to 0..255, and single hex digits get a leading zero.
	 * Example: {0x0A, (byte) 0xFF} gives "0AFF", and an empty array gives "".
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	// 定时器
	private Handler handler = new Handler() {
		// Each message is one reconnect attempt; the handler does not reschedule itself. The next
		// attempt comes from the next onClose with code 1, which uses the lengthened sendtime.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (mConnection == null && !stopflag) {
				getSocket("handler");
				if (sendtime > 3 * 60 * 1000) {
					sendtime = 500;
				} else {
					sendtime = sendtime + 500;
				}
			}

		};
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("调用onStartCommand()方法，启动一个service");
		// Keeps the platform's default restart behaviour for a started service.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before disconnecting so that the close this triggers does not schedule a reconnect.
		BaseApplication.guanbiSocket = true;

		stopflag = true;
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
			sCommon.log("onDestroy=======WebSocketConnection111");
		}
		sCommon.log("onDestroy=======WebSocketConnection222");
		// The heartbeat needs no explicit stop: with mConnection null, its next run removes
		// itself.
		stopScreenStateUpdate();
		sCommon.log("停止服务");

	}

	/**
	 * Screen on/off actions reach only receivers registered at runtime like this one. "qingke1229"
	 * carries the app's own typed broadcasts, including those this service sends itself.
	 */
	private void startMsgBroadcastReceiver() {

		messageBroadcastReceiver = new MessageBroadcastReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("qingke1229");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(messageBroadcastReceiver, filter);

	}

	private class MessageBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {

			action = intent.getAction();
			switch (action) {
			case Intent.ACTION_SCREEN_ON:
				BaseApplication.isScreenOn = true;
				System.out.println("锁屏开===========");
				break;
			case Intent.ACTION_SCREEN_OFF:
				System.out.println("锁屏关===========");
				BaseApplication.isScreenOn = false;
				break;
			case ConnectivityManager.CONNECTIVITY_ACTION:
				
				// A NetUtil state of 0 is treated as no network.
				int flag = (NetUtil.getNetworkState(MessageService.this));
				if (flag == 0) {
					BaseApplication.network = false;
					BaseApplication.scoketSuccess = false;
					if (mConnection != null) {
						mConnection.disconnect();
						mConnection = null;
					}

					// Stops heartbeats so nothing is sent while offline.
					mHandler.removeCallbacks(heartBeatRunnable);

					sCommon.showToast(context, "网络已断开请重新检测设置");

				} else {

					BaseApplication.network = true;

					// Reconnects only when not already logged in, so a connectivity change while
					// connected does not drop a working socket.
					if (!BaseApplication.scoketSuccess) {
						// scoketSuccess stays false until loginsuccess, so that chat screens queue their requests meanwhile
						getSocket("重连====WebSocketConnection");
					}

				}

				break;
			case "qingke1229":

				// The type code is an int extra under the same key as the action. The default of 0
				// matches no case.
				final int type = intent.getIntExtra("qingke1229", 0);
				switch (type) {
				// Incoming message from another user. "param" holds the message data as a JSON
				// string.
				case 18: {
					String pram = intent.getStringExtra("param");

					JSONObject jsonObject;

					try {
						jsonObject = new JSONObject(pram);

						sCommon.log(jsonObject
								+ "====================================message--param");
						// Copied into fields because the type-21 branch and insterNewUser read
						// these same values later.
						myid = jsonObject.optLong("tuid");
						userid = jsonObject.optLong("fuid");
						msg = jsonObject.optString("msg");
						needpay = jsonObject.optDouble("needMoney", 0);
						paymoney = jsonObject.optDouble("payMoneyTime", 0);

						messagetype = jsonObject.optString("type");
						time = jsonObject.optLong("addtime");
						headurl = jsonObject.optString("url");
						msgid = jsonObject.optString("msgid");
						channel = jsonObject.optString("channel");
						sCommon.log(channel
								+ "==========判断当前是否在会话列表================"
								+ channel);
						sCommon.log(userid
								+ "=========判断当前是否在会话列表222================"
								+ myuid);
						// userid is a Long unboxed for a numeric compare with myuid; the user's
						// own messages are skipped.
						if (userid != myuid) {

							// Paid flags are stored under separate keys: "issendssss2" for "news"
							// items and "issendssss" for other types.
							if ("news".equals(messagetype)) {
								msgitem = jsonObject.optString("item");
								if (needpay > 0) {
									PreferenceUtils.setISend2(
											MessageService.this,
											"issendssss2", true);
								} else {
									PreferenceUtils.setISend2(
											MessageService.this,
											"issendssss2", false);
								}
							} else {
								if (needpay > 0) {
									PreferenceUtils.setISend(
											MessageService.this, "issendssss",
											true);
								} else {
									PreferenceUtils.setISend(
											MessageService.this, "issendssss",
											false);
								}
							}

							Long uiddata = BaseApplication
									.getDB(Integer.parseInt(""
											+ String.valueOf(myid)),
											getApplicationContext())
									.selectUserLUid(channel);

							// An unknown channel means no session exists yet. The profile is
							// fetched asynchronously with falg true, whose callback sends type 21
							// to create the session and store this message.
							if (uiddata == null || uiddata == 0) {

								getGenXinNameAndHeadImage(MessageService.this,
										myid, userid, channel, msg, time, true);

							} else {
								BaseApplication
										.getDB(Integer.parseInt(""
												+ String.valueOf(myid)),
												getApplicationContext())
										.updateisdel(channel);

								String nameHeand = BaseApplication
										.getDB(Integer.parseInt(""
												+ String.valueOf(myid)),
												getApplicationContext())
										.selectUnameAndHeadImage(channel);

								// Splits only at the last comma, because the regex needs no
								// further comma after the match. Example: "Ann, B,h.png" gives
								// ["Ann, B", "h.png"]. Index 1 is passed as the image argument to
								// sendmsg.
								String[] datajson = nameHeand.split(",(?=[^,]*$)", -1);

								MessageList emsg = null;

								// Last stored message time. More than 120000 ms (two minutes)
								// since it selects 1 for the flag argument, otherwise 0. Example:
								// 150000 ms later gives 1, and 60000 ms later gives 0.
								long oldtiem = PreferenceUtils.getSendTime(
										MessageService.this, "istime", 0);
								if ("news".equals(messagetype)) {

									try {
										// One item builds public_accounts_one and several build
										// public_accounts_more. An empty array leaves emsg null.
										JSONArray jsonArray = new JSONArray(
												msgitem);
										sCommon.log(jsonArray
												+ "=====jsonArrayjsonArray==============="
												+ jsonArray.length());
										if (jsonArray.length() == 1) {
											if (System.currentTimeMillis()
													- oldtiem > (1000 * 60 * 2)) {
												emsg = ChatSendMessage.sendmsg(
														"public_accounts_one",
														msgid, channel, myid,
														userid, msg, headurl,
														datajson[1], 3, 0, 1,
														needpay, paymoney,
														msgitem);
											} else {
												emsg = ChatSendMessage.sendmsg(
														"public_accounts_one",
														msgid, channel, myid,
														userid, msg, headurl,
														datajson[1], 3, 0, 0,
														needpay, paymoney,
														msgitem);
											}
										} else if (jsonArray.length() > 1) {
											if (System.currentTimeMillis()
													- oldtiem > (1000 * 60 * 2)) {
												emsg = ChatSendMessage
														.sendmsg("public_accounts_more",
																msgid, channel,
																myid, userid,
																msg, headurl,
																datajson[1], 3, 0, 1,
																needpay,
																paymoney,
																msgitem);
											} else {

												emsg = ChatSendMessage
														.sendmsg("public_accounts_more",
																msgid, channel,
																myid, userid,
																msg, headurl,
																datajson[1], 3, 0, 0,
																needpay,
																paymoney,
																msgitem);
											}

										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {

									if (System.currentTimeMillis() - oldtiem > (1000 * 60 * 2)) {
										// Non-news messages use 1 where news items use 3, with the
										// same two-minute choice.
										emsg = ChatSendMessage
												.sendmsg(messagetype, msgid,
														channel, myid, userid,
														msg, headurl,
														datajson[1], 1, 0, 1,
														needpay, paymoney,
														msgitem);
									} else {
										emsg = ChatSendMessage
												.sendmsg(messagetype, msgid,
														channel, myid, userid,
														msg, headurl,
														datajson[1], 1, 0, 0,
														needpay, paymoney,
														msgitem);
									}
								}
								// Updated after the choice, so the next message is timed against
								// this one.
								PreferenceUtils
										.setSendTime(MessageService.this,
												"istime",
												System.currentTimeMillis());

								// firstgoin defaults to true and is written back as true below. A
								// notification appears only if it is true and the sender differs
								// from the stored nowuid.
								boolean firstgoin = PreferenceUtils
										.getPrefBoolean(context, "firstgoin",
												true);
								long nowUid = PreferenceUtils.getPrefUid(
										context, "nowuid", 0);

								sCommon.log("firstgoin================"
										+ firstgoin + "==========" + nowUid
										+ "==================" + needpay);

								if (firstgoin && nowUid != userid) {
									try {
										sCommon.log("insterNewUser-------------------------1111232");
										if (needpay > 0) {
											// messageCount is pre-incremented, so each
											// notification gets a new number. The last argument is
											// 1 for paid messages.
											NotificationUtil
													.shwoNotify(
															MessageService.this,
															channel,
															datajson[1],
															datajson[0],
															msg,
															userid,
															++BaseApplication.messageCount,
															1);
										} else {
											NotificationUtil
													.shwoNotify(
															MessageService.this,
															channel,
															datajson[1],
															datajson[0],
															msg,
															userid,
															++BaseApplication.messageCount,
															0);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								PreferenceUtils.setPrefBoolean(context,
										"firstgoin", true);

								// If the stored profile time is older than 86400 s (one day), the
								// name and image are refreshed without a type-21 broadcast.
								// Example: 90000 s old triggers a refresh.
								Long oldtime = BaseApplication
										.getDB(Integer.parseInt(""
												+ String.valueOf(myid)),
												getApplicationContext())
										.selectGTime(channel);

								long tienum = (System.currentTimeMillis() - oldtime) / 1000;
								if (tienum > 60 * 60 * 24) {

									getGenXinNameAndHeadImage(
											MessageService.this, myid, userid,
											channel, msg, time, false);

								}

								int count = BaseApplication
										.getDB(Integer.parseInt(""
												+ String.valueOf(myid)),
												getApplicationContext())
										.selectOneCount(channel);

								String cccmsgid = BaseApplication
										.getDB(Integer.parseInt(""
												+ String.valueOf(myid)),
												getApplicationContext())
										.selectMsgid(msgid);

								// selectMsgid gives an empty string for unseen ids, so a duplicate
								// msgid is neither stored nor counted.
								if (cccmsgid.length() == 0) {

									BaseApplication
											.getDB(Integer.parseInt(""
													+ String.valueOf(myid)),
													MessageService.this)
											.addChatMsg(MessageService.this,
													emsg);

									// When the sender's chat is the stored nowuid, the unread
									// count is written as 0; otherwise it grows by one. addtime is
									// in seconds and is stored as time * 1000 milliseconds.
									if (nowUid == userid) {

										sCommon.log("1111================================在自己聊天界面不需要弹通知");

										if (needpay > 0) {
											BaseApplication
													.getDB(Integer
															.parseInt(""
																	+ String.valueOf(myid)),
															getApplicationContext())
													.updateNews(
															MessageService.this,
															time * 1000, msg,
															0, 1, channel);
										} else {
											BaseApplication
													.getDB(Integer
															.parseInt(""
																	+ String.valueOf(myid)),
															getApplicationContext())
													.updateNews(
															MessageService.this,
															time * 1000, msg,
															0, 0, channel);
										}
									} else {

										sCommon.log("2222================================在自己聊天界面不需要弹通知");
										if (needpay > 0) {
											BaseApplication
													.getDB(Integer
															.parseInt(""
																	+ String.valueOf(myid)),
															getApplicationContext())
													.updateNews(
															MessageService.this,
															time * 1000, msg,
															++count, 1,
															channel);
										} else {

											BaseApplication
													.getDB(Integer
															.parseInt(""
																	+ String.valueOf(myid)),
															getApplicationContext())
													.updateNews(
															MessageService.this,
															time * 1000, msg,
															++count, 0,
															channel);

										}

									}

								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
					break;

				// Sent by the profile callback with nickname, headimg and idType. Everything else
				// comes from the fields set by the last type-18 broadcast. The pay flag here is 1
				// only when needpay > 0 and paymoney is 0.
				case 21: {

					String pram1 = intent.getStringExtra("param");
					String cccmsgid = BaseApplication
							.getDB(Integer.parseInt(""
									+ String.valueOf(myid)),
									getApplicationContext())
							.selectMsgid(msgid);
					sCommon.log(pram1
							+ "==============================pram1pram1pram1pram1pram1pram1pram1pram1pram1pram1pram1pram1------"
							+ cccmsgid);
					if (cccmsgid.length() == 0) {

						if (needpay > 0 && paymoney == 0) {
							insterNewUser(context, myid, userid, channel, msg,
									time, pram1, 1);
						} else {
							insterNewUser(context, myid, userid, channel, msg,
									time, pram1, 0);
						}

					}

				}
					break;

				// Sent for the openmessage event. It adds a text notice keyed by the current time
				// in milliseconds and refreshes the session's last message with no unread count.
				case 39: {
					String pram2 = intent.getStringExtra("param");
					JSONObject jsonObject4;
					try {
						jsonObject4 = new JSONObject(pram2);
						sCommon.log(jsonObject4
								+ "========================聊天提示语");

						long otheruid = BaseApplication
								.getDB(Integer.parseInt(""
										+ String.valueOf(myuid)),
										MessageService.this)
								.readOtherUid(
										jsonObject4.optString("channel"));

						sCommon.log(otheruid
								+ "===================hahahahahahsiisisisisii");

						getNotice(jsonObject4.optString("msg"), ""
								+ System.currentTimeMillis(), otheruid,
								jsonObject4.optString("channel"));

						BaseApplication
								.getDB(Integer.parseInt(""
										+ String.valueOf(myuid)),
										getApplicationContext())
								.updateNews(MessageService.this,
										System.currentTimeMillis(),
										jsonObject4.optString("msg"), 0, 0,
										jsonObject4.optString("channel"));

					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
					break;

				}
				break;
			}
		}

	}

	public void stopScreenStateUpdate() {
		// Pairs with startMsgBroadcastReceiver; onDestroy calls it once.
		unregisterReceiver(messageBroadcastReceiver);
	}

	/**
	 * Always returns an object: a missing "uinfo" reads as "{}", and a parse failure also yields
	 * an empty object, so optLong("uid", 0) gives 0.
	 */
	public JSONObject getUinfo() {

		sCommon.log("------------------getUserInfo--------------------");

		JSONObject result;
		try {
			String ls = pre.getString("uinfo", "{}");

			if (ls == null) {
				result = new JSONObject();
			} else {
				result = new JSONObject(ls);
			}
		} catch (Exception e) {
			result = new JSONObject();
		}

		return result;
	}

	public String getToken() {
		sCommon sc = new sCommon(this);
		return sc.getAccessKey();
	}

	// 登录聊天
	public void loginchat() {

		// Runs from onOpen on each new connection.
		JSONObject logobj = new JSONObject();
		try {
			// myuid is loaded before the login frame so the message listener can compare senders
			// against it.
			myuid = getUinfo().optLong("uid", 0);

			String gettoken = getToken();
			sCommon.log("==============================accesstoken");
			// With an empty token the service sets stopflag and drops the connection, so no
			// reconnect loop follows a failed login.
			if (!gettoken.equals("")) {
				logobj.put("token", gettoken);
				emit("login", logobj, "loginchat");
				sCommon.log("登录成功======socket");
			} else {
				sCommon.log("登录失败======socket");
				stopflag = true;
				mConnection.disconnect();
				mConnection = null;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 发送消息
	public void sendMsg(MessageList message) {

		// Builds the "message" event with msgid, tuid, type and msg. The server replies with
		// sendmsgsuccess (type 25) or sendmsgerror (type 37).
		JSONObject paramObj = new JSONObject();
		try {

			paramObj.put("msgid", message.getMsgid());
			paramObj.put("tuid", message.getTuid());
			paramObj.put("type", message.getType());
			paramObj.put("msg", message.getMsg());
			emit("message", paramObj, "sendMsg");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 跟聊天另一方聊天
	public void initchannel(String channel, long otherid) {
		// Opens a channel with another user; the server's initchannel reply is forwarded as type
		// 36.
		JSONObject initchannelObj = new JSONObject();
		try {
			initchannelObj.put("channel", channel);
			initchannelObj.put("tuid", otherid);
			emit("initchannel", initchannelObj, "initchannel");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	// 付费消息是否打开
	public void paymessage(String msgid, String isopen) {
		// act carries the isopen string unchanged; the reply arrives as paymessage and is
		// forwarded as type 49.
		JSONObject paymessageObj = new JSONObject();
		try {
			paymessageObj.put("msgid", msgid);
			paymessageObj.put("act", isopen);
			emit("paymessage", paymessageObj, "paymessage");

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ***************************************** WebSocket ***********************************

	public String getMessagId(long userId) {

		// Concatenates current milliseconds, the user id and a five-digit random number, then
		// hashes the result. Example: 123456789, 42 and 54321 give "1234567894254321" before MD5.
		String md5code = new StringBuilder()
				.append(System.currentTimeMillis()).append(userId)
				.append(sCommon.randomInt(10000, 99999)).toString();

		return sCommon.MD5(md5code);
	}

	public String key() {
		// Returns the stored accesskey only when accesstoken_expire is positive and greater than
		// sCommon.time(); otherwise "".
		int accesskey_exp = getSharedPreferences("qingke_public",
				Context.MODE_PRIVATE).getInt("accesstoken_expire", 0);
		return accesskey_exp > 0 && accesskey_exp > sCommon.time() ? getSharedPreferences(
				"qingke_public", Context.MODE_PRIVATE).getString(
				"accesskey", "") : "";
	}

	/**
	 * The userid parameter hides the field, and the log line prints the field. The notice is
	 * stored in myuid's database, with msgid also saved under "msgidnotice".
	 */
	public void getNotice(String msg, String msgid, long userid, String channel) {

		sCommon.log(myuid + "========天里面文字提示信息=========" + this.userid);
		PreferenceUtils.setMsgId(MessageService.this, "msgidnotice", msgid);
		MessageList emsg = ChatSendMessage.sendmsg("textnotice", msgid,
				channel, myuid, userid, msg, "", "", 3, 10, 0, 0D, 0D, "");

		BaseApplication.getDB(Integer.parseInt("" + myuid), this).addChatMsg(
				MessageService.this, emsg);

	}

	/**
	 * Created in onCreate and used for profile requests.
	 */
	private sCommon sc;

	/**
	 * index is the channel used for the session row, while the notification uses the channel
	 * field. When the profile JSON lacks headimg, name and image come from the database split at
	 * the first comma, unlike the last-comma split in the type-18 branch. Notification here checks
	 * only firstgoin, not nowuid.
	 */
	public void insterNewUser(Context context, Long myid, Long userid,
			String index, String msg, Long time, String prame,
			int hasMoneyCount) {
		sCommon.log("insterNewUser-------------------------3223");
		String uinfonickname = "";
		String headimg = "";
		String idType = "";
		try {
			JSONObject jsonObject = new JSONObject(prame);
			uinfonickname = jsonObject.optString("nickname");
			headimg = jsonObject.optString("headimg", "defaulted");
			idType = jsonObject.optString("idType", "usermsg");

			if ("defaulted".equals(headimg)) {
				String nameHeand = BaseApplication
						.getDB(Integer.parseInt("" + myid),
								getApplicationContext()).selectUnameAndHeadImage(
								index);

				uinfonickname = nameHeand.split(",")[0];
				headimg = nameHeand.split(",")[1];

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean firstgoin = PreferenceUtils.getPrefBoolean(context,
				"firstgoin", true);

		if (firstgoin) {
			try {
				if (hasMoneyCount > 0) {
					NotificationUtil.shwoNotify(MessageService.this, channel,
							headimg, uinfonickname, msg, userid,
							++BaseApplication.messageCount, 1);
				} else {
					NotificationUtil.shwoNotify(MessageService.this, channel,
							headimg, uinfonickname, msg, userid,
							++BaseApplication.messageCount, 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		PreferenceUtils.setPrefBoolean(context, "firstgoin", true);

		SessionList sessionList = new SessionList();
		sessionList.setChannel(index);
		sessionList.setStype(idType);
		sessionList.setAddtime(time * 1000);
		sessionList.setUpdatetime(time * 1000);
		sessionList.setUpuinfotime(time * 1000);

		// For "mpmsg" sessions the loop overwrites lastmsg, so the last item's title wins.
		// Example: [{"title":"A"},{"title":"B"}] gives "B".
		if ("mpmsg".equals(idType)) {
			try {
				JSONArray jsonArray = new JSONArray(msgitem);
				for (int i = 0; i < jsonArray.length(); i++) {
					sessionList.setLastmsg(jsonArray.optJSONObject(i).optString(
							"title"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			sessionList.setLastmsg(msg);
		}

		sessionList.setHeadimg(headimg);
		sessionList.setNickname(uinfonickname);
		sessionList.setRd(0);
		sessionList.setUid(userid);
		sessionList.setNewc(1);
		sessionList.setIsdel(0);
		sessionList.setIspay(hasMoneyCount);

		BaseApplication.getDB(Integer.parseInt("" + myid),
				getApplicationContext()).insertSessionList(MessageService.this,
				sessionList);

		// Builds the stored message as the type-18 branch does, except the image argument is
		// headimg.
		MessageList emsg = null;

		long oldtiem = PreferenceUtils.getSendTime(MessageService.this,
				"istime", 0);
		if ("news".equals(messagetype)) {
			try {
				JSONArray jsonArray = new JSONArray(msgitem);
				sCommon.log(jsonArray + "=====jsonArrayjsonArray==============="
						+ jsonArray.length());
				if (jsonArray.length() == 1) {
					if (System.currentTimeMillis() - oldtiem > (1000 * 60 * 2)) {
						emsg = ChatSendMessage.sendmsg("public_accounts_one",
								msgid, channel, myid, userid, msg, headurl,
								headimg, 3, 0, 1, needpay, paymoney, msgitem);
					} else {
						emsg = ChatSendMessage.sendmsg("public_accounts_one",
								msgid, channel, myid, userid, msg, headurl,
								headimg, 3, 0, 0, needpay, paymoney, msgitem);
					}
				} else if (jsonArray.length() > 1) {
					if (System.currentTimeMillis() - oldtiem > (1000 * 60 * 2)) {
						emsg = ChatSendMessage.sendmsg("public_accounts_more",
								msgid, channel, myid, userid, msg, headurl,
								headimg, 3, 0, 1, needpay, paymoney, msgitem);
					} else {
						emsg = ChatSendMessage.sendmsg("public_accounts_more",
								msgid, channel, myid, userid, msg, headurl,
								headimg, 3, 0, 0, needpay, paymoney, msgitem);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			if (System.currentTimeMillis() - oldtiem > (1000 * 60 * 2)) {
				emsg = ChatSendMessage.sendmsg(messagetype, msgid, channel,
						myid, userid, msg, headurl, headimg, 1, 0, 1, needpay,
						paymoney, msgitem);
			} else {
				emsg = ChatSendMessage.sendmsg(messagetype, msgid, channel,
						myid, userid, msg, headurl, headimg, 1, 0, 0, needpay,
						paymoney, msgitem);
			}
		}
		PreferenceUtils.setSendTime(MessageService.this, "istime",
				System.currentTimeMillis());

		// Stores the message only if its msgid is not already present.
		if (BaseApplication.getDB(Integer.parseInt("" + myid),
				getApplicationContext()).selectMsgid(msgid).length() == 0) {

			BaseApplication.getDB(Integer.parseInt("" + myid),
					MessageService.this).addChatMsg(MessageService.this, emsg);
		}

		System.out.println("=======================shshshhshjshshj========");

	}

	/**
	 * The myuid parameter hides the field and holds the other user's id. Server idType "mp" maps
	 * to "mpmsg" and any other value to "usermsg". The database row is updated with the current
	 * time, and when falg is true type 21 is broadcast with nickname, headimg and idType.
	 */
	public void getGenXinNameAndHeadImage(final Context context,
			final Long myidjj, final Long myuid, final String channel,
			final String msg, final Long time, final boolean falg) {
		sc.getServerUserInfo(myuid, new sCommon.ApiRequestCallback() {
			@Override
			public void callback(String url, JSONObject data, AjaxStatus status) {

				String uinfonickname = data.optJSONObject("data").optString(
						"nickname", "");
				String headimg = data.optJSONObject("data").optString(
						"headimg", "defaulted");

				String iDtype = data.optJSONObject("data").optString("idType",
						"usermsg");

				if (iDtype.equals("mp")) {
					iDtype = "mpmsg";
				} else {
					iDtype = "usermsg";
				}

				JSONObject jsonObject4 = new JSONObject();
				try {
					jsonObject4.put("nickname", uinfonickname);
					jsonObject4.put("headimg", headimg);
					jsonObject4.put("idType", iDtype);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sCommon.log(iDtype
						+ "==========================iDtype------" + data);
				BaseApplication
						.getDB(Integer.parseInt("" + String.valueOf(myidjj)),
								getApplicationContext()).updateHeadName(
								context, headimg, uinfonickname,
								System.currentTimeMillis(), channel);
				if (falg)
					BaseApplication.sendBroadcast("qingke1229", 21, jsonObject4,
							context);

			}

		});

	}

	/**
	 * Sorting makes the key independent of argument order: (7, 3) and (3, 7) both hash "3#7".
	 */
	public static String getMd5Index(Long myid, Long userid) {

		Long aa[] = new Long[] { myid, userid };
		Arrays.sort(aa);
		StringBuilder sb = new StringBuilder();
		sb.append(aa[0]);
		sb.append("#");
		sb.append(aa[1]);
		return sCommon.MD5(sb.toString());

	}

}

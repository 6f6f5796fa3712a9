/*
 * Runs a one-to-one chat screen for the channel named in the launch intent. It loads stored
 * messages into PublicAccounsAdapter and sends text and picture messages through
 * BaseApplication.service, writing each one to the per-user database as well. After startup most
 * updates arrive through the broadcast receiver registered in onCreate, which handles numbered
 * events on the "qingke1229" action and connectivity changes; it refreshes the adapter, the
 * database and the fields codetype and needString. sendB reads codetype to choose between a direct
 * send, a pay dialog or a wait notice. MSGPAGERNUM is a static page counter shared by initMsgData,
 * setlistView and onRefresh, and it is reset to zero in finish and onDestroy.
 */
package com.solrelin.qingke.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.solrelin.cls.SweetAlertDialog;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.chat.ChatMsgListView;
import com.chat.ChatSendMessage;
import com.chat.CirclePageIndicator;
import com.chat.FaceAdapter;
import com.chat.FacePageAdeapter;
import com.chat.JazzyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.CroutonUtil;
import com.solrelin.cls.ImageTool;
import com.solrelin.cls.NetUtil;
import com.solrelin.cls.NotificationUtil;
import com.solrelin.cls.PreferenceUtils;
import com.solrelin.cls.Utils;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.ChatExtendAdapter;
import com.solrelin.qingke.adapter.PublicAccounsAdapter;
import com.solrelin.qingke.bean.ChatExtend;
import com.solrelin.qingke.bean.MessageList;
import com.solrelin.qingke.bean.SessionList;
import com.solrelin.qingke.camera.CameraHelper;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicAccountsActivity extends BaseActivity implements ChatMsgListView.IXListViewListener, View.OnTouchListener {
	/**
	 * Static and written by every emoji pick in getGridView. It holds the absolute emoji index
	 * (page times BaseApplication.NUM plus the grid position).
	 */
	public static int defaultCount = 0;
	/**
	 * Static list that the album result in onActivityResult replaces with the "image_list" extra
	 * before sending each path.
	 */
	public static List<String> path = new ArrayList<String>();
	private sCommon sc = null;
	@InjectView(R.id.msg_listView) ChatMsgListView msgListView;
	@InjectView(R.id.msg_et) EditText msgEt;
	@InjectView(R.id.face_btn) ImageButton faceBtn;
	@InjectView(R.id.send_msg) Button sendBtn;
	@InjectView(R.id.btn_chat_other) Button btnChatOther;
	@InjectView(R.id.face_pager) JazzyViewPager  facePager;               // 表情
	@InjectView(R.id.indicator) CirclePageIndicator indicator;
	@InjectView(R.id.face_ll) LinearLayout faceLl;
	@InjectView(R.id.fram_id) FrameLayout fram_id;
	@InjectView(R.id.cron_title) TextView cronTitle;
	private Crouton crouton;
	@InjectView(R.id.photo_gv) GridView photoGv;                          //图库
	private List<String> mKeyList;
	/**
	 * Index of the visible emoji page, updated by the indicator's page listener. getGridView
	 * multiplies it by BaseApplication.NUM to turn a grid position into an index in the emoji map.
	 */
	private int mCurrentPage           = 0;
	/**
	 * True while the emoji panel is closed and the face button shows the emoji icon; false while
	 * the panel is open. setFaceBtn, setMsgEt, setBtnChatOther, onTouch and onKeyDown all read or
	 * reset it together with faceLl's visibility.
	 */
	private boolean faceflag           = true;
	private int ii                     = 0;
	private MyReceiver myReceiver      = null;
	private String userheadimg         = "";
	
	/**
	 * Page of stored messages that initMsgData reads. It is static, so every instance of this
	 * screen shares it.
	 */
	public static int MSGPAGERNUM;               //当前页码
	private List<SessionList> sessionlist = new ArrayList<SessionList>();
	private PublicAccounsAdapter publicAccounsAdapter = null;
	private String md5;
	private InputMethodManager mInputMethodManager    = null;
	private String channel                            = "";
	private long otheruid                             = 0;
	@InjectView(R.id.ll_chatmain_affix) LinearLayout llChatmainAffix;
	public SweetAlertDialog pDialog;
	/**
	 * User record from sCommon.getUserInfo. Its "uid" becomes userId, which picks the per-user
	 * database in every getDB call.
	 */
	private JSONObject unifo                                      = null;
	private String username = "";
	private File photocacheTempFile              = null;
	private File cacheTempFile                   = null;
	private String tmpfile                       = "";
	/**
	 * Index returned by the service's getMd5Index for this pair of users. Channel-init events
	 * (type 36) are acted on only when their channel equals this value.
	 */
	private String channelchat                   = "";
	private long userId                            = 0l;
	private MessageList message = null;
	/**
	 * Set to 1 by getNotice. onDestroy then deletes the stored notice if the message list is still
	 * empty.
	 */
	private int index = 0;
	private String baseurl = "";
	private List<MessageList> lists                        = new ArrayList<MessageList>();
	private ChatExtendAdapter chatExtendAdapter = null;
	private List<ChatExtend> chatExtendList     = new ArrayList<ChatExtend>();
	/**
	 * True while the attachment panel (llChatmainAffix) is shown. setBtnChatOther flips it, and
	 * every other panel change sets it to false.
	 */
	private boolean chatexmore                  = false;
	/**
	 * Raw "code" from the last type-36 event. It is copied into codetype only when the event's
	 * channel matches channelchat.
	 */
	private int codetype_ls = 0;
	private modalDialog selectpdm                            = null;
	/**
	 * Set by sendpayMsg: 1 when the balance covers the fee, so the confirm button sends; 0 when it
	 * opens the wallet instead.
	 */
	private int ismay = 0;
	/**
	 * Starts as the intent's "otherid" extra and is replaced by the uid of the first stored
	 * session when one exists.
	 */
	private long otherUid = 0;
	private String othername;
	/**
	 * Notice text that the type-36 handler changes for codes 2 and 3.
	 */
	private String needString= "第一次不能发图片哦~";
	private modalDialog itemdialog                              = null;
	private boolean falg                              = false;
	/**
	 * Last channel-init code accepted for this chat, starting at 0. sendB maps 0 and 3 to a direct
	 * send, 1 to the pay dialog and 2 to a wait dialog.
	 */
	private int codetype = 0;
	/**
	 * Transition choices for the emoji pager. initFacePage uses index 7, which is ZoomIn.
	 */
	private JazzyViewPager.TransitionEffect mEffects[] = { JazzyViewPager.TransitionEffect.Standard, JazzyViewPager.TransitionEffect.Tablet, JazzyViewPager.TransitionEffect.CubeIn, JazzyViewPager.TransitionEffect.CubeOut, JazzyViewPager.TransitionEffect.FlipVertical, JazzyViewPager.TransitionEffect.FlipHorizontal, JazzyViewPager.TransitionEffect.Stack, JazzyViewPager.TransitionEffect.ZoomIn, JazzyViewPager.TransitionEffect.ZoomOut, JazzyViewPager.TransitionEffect.RotateUp, JazzyViewPager.TransitionEffect.RotateDown, JazzyViewPager.TransitionEffect.Accordion, };
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before ButterKnife.inject, because inject looks the views up in
		// the content view that was just set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message);
		ButterKnife.inject(this);
		mInputMethodManager 		    = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);// 输入法管理器
		sc = new sCommon(this);
		unifo = sc.getUserInfo();
		//获取当前uid
		userId = unifo.optLong("uid");
		// Touching the message list goes to onTouch, which hides the keyboard and both panels.
		msgListView.setOnTouchListener(this);
		//禁用上拉加载更多
		msgListView.setPullLoadEnable(false);
		msgListView.setXListViewListener(this);
		//初始化适配器
		publicAccounsAdapter    = new PublicAccounsAdapter(this, lists,othername);
		msgListView.setAdapter(publicAccounsAdapter);
		tmpfile = "qingke1229"+".tmp";
		
		
		//初始化临时文件
		cacheTempFile = new File(sCommon.getSDAppFileXPath(".tmp"), tmpfile);
		
		//初始化图库
		setPhotoGv();
		//初始化广播
		initReceiver();
		if(BaseApplication.mNotificationManager!=null){
			NotificationUtil.cleardefaMyAppNotif();
		}
		Intent it = getIntent();
		channel = it.getStringExtra("channel");
		otherUid   = it.getLongExtra("otherid", 0);
		// Stores the other user's id under "nowuid" while the chat is open; onDestroy sets it back
		// to 0.
		PreferenceUtils.setPrefUid(PublicAccountsActivity.this, "nowuid", otherUid);
		
		// The callback runs whenever the server answers, so its head image and nickname can
		// replace the values taken from the stored session or the application fields below.
		sc.getServerUserInfo(otherUid, new sCommon.ApiRequestCallback() {

			@Override
			public void callback(String url, JSONObject data, AjaxStatus status) {
				sCommon.log(data+"=============asdasdasd============json");
				userheadimg = data.optJSONObject("data").optString("headimg");
				othername = data.optJSONObject("data").optString("nickname");
			}
		});
		
		
		// A non-empty result means a session row already exists for this channel. sendmsgsuss uses
		// that size to decide between inserting a session and updating it.
		sessionlist =  BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).selectSession3(PublicAccountsActivity.this, channel);
		
		if(sessionlist.size()>0){
			otherUid = sessionlist.get(0).getUid();
			userheadimg = sessionlist.get(0).getHeadimg();
			othername = sessionlist.get(0).getNickname();
		}else{
			// No stored session, so the head image and nickname come from values already held in
			// BaseApplication.
			userheadimg = BaseApplication.otherHeadimg;
			othername = BaseApplication.otherUname;
			
		}
		// Runs after otherUid is final, since the index depends on both user ids.
		channelchat = BaseApplication.service.getMd5Index(otherUid, userId);
		
		cronTitle.setText(othername);
		// Marks this channel's messages as read in the database before they are loaded.
		BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updateChatRead(PublicAccountsActivity.this, channel);
		//加载消息记录
		setlistView();
		sCommon.log("otherUil================"+otherUid);
		sCommon.log(channelchat+"================================真心喜欢时尚");
		initChannel();
		MSGPAGERNUM = 0;
		// The send button shows only while the input has text; when the text is empty the
		// attachment button takes its place.
		msgEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
			
				if(cs.length()>0){
					btnChatOther.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				}else{
					btnChatOther.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable cs) {
			}
		});
		
		// Emoji keys are copied in keySet order. getGridView reads values().toArray() and mKeyList
		// with the same index, which works because a map's keySet and values iterate in matching
		// order.
		Set<String> keySet = BaseApplication.mFaceMap.keySet();
		mKeyList = new ArrayList<String>();
		mKeyList.addAll(keySet);
		// Runs after mKeyList is filled, because clicks on the emoji grids read it.
		initFacePage();
	}
	
	
	/**
	 * Builds the attachment grid with two entries, camera and album, each with a label and an
	 * icon. A click closes the panel, then matches the entry's exuid against the literal ids
	 * 10001, 10002 and 10003.
	 */
	public void setPhotoGv(){
		ChatExtend chatExtend = new ChatExtend();
		chatExtend.setExuid(ChatExtend.PHOTO);
		chatExtend.setExname("拍照");
		Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photograph);
		chatExtend.setExphoto(photo);
		chatExtendList.add(chatExtend);
		
		ChatExtend chatExtend1 = new ChatExtend();
		chatExtend1.setExname("相册");
		chatExtend1.setExuid(ChatExtend.XIANGCE);
		Bitmap gapp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_graph);
		chatExtend1.setExphoto(gapp);
		chatExtendList.add(chatExtend1);
		
		chatExtendAdapter = new ChatExtendAdapter(PublicAccountsActivity.this, chatExtendList);
		photoGv.setAdapter(chatExtendAdapter);
		
		photoGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int arg2,long arg3) {
				llChatmainAffix.setVisibility(View.GONE);
				chatexmore = false;
				ChatExtend chatExtend = (ChatExtend) chatExtendAdapter.getItem(arg2);
				switch (chatExtend.getExuid()) {
				case 10001:
					// The camera path runs only on devices that report a camera; otherwise an
					// error box is shown.
					if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						 // outfile points at the temp file. actionSeelctPic falls back to reading
						 // it when the "img" result cannot be read.
						 outfile = Uri.fromFile(cacheTempFile);
						 Intent camerapic = new Intent(PublicAccountsActivity.this, CameraHelper.class);
						 // The result comes back to onActivityResult under SELECT_PICPHOTO, which
						 // starts the background photo task.
						 startActivityForResult(camerapic, SELECT_PICPHOTO);
					}else{
						sc.MessageBox(getString(R.string.msgtitle),"无法使用相机，请检查是否打开轻客相册权限～", SweetAlertDialog.ERROR_TYPE);
					}
					break;
				case 10002:
					Intent intent = new Intent(PublicAccountsActivity.this,PhotoSelActivity.class);
					intent.putExtra("inType", "chatMsg");
					// The album screen returns its choices under SELECT_PICALLTIPHOTO in the
					// "image_list" extra.
					startActivityForResult(intent, SELECT_PICALLTIPHOTO);
					break;
				case 10003:
					intent2Activity(BaiduMapActivity.class);
					break;
				}
			}
		});
	}
	
	/**
	 * Asks the service to initialise the channel. With the socket up it calls initchannel at once.
	 * With the network up but the socket down, it queues an
	 * {"event":"initchannel","data":{channel,tuid}} object in emitsendinit, which onDestroy
	 * clears. With no network it shows a toast and sets initnetwork.
	 */
	public void initChannel(){
		if(BaseApplication.network){
			initnetwork = false;
			
			if(BaseApplication.scoketSuccess){
				sCommon.log("zhsdkaskldklas===========================");
				BaseApplication.service.initchannel(channel, otherUid);
			}else{
				JSONObject emitsend = new JSONObject();
				try {
					JSONObject data = new JSONObject();
					data.put("channel",channel);
					data.put("tuid", otherUid);
					emitsend.put("data", data);
					emitsend.put("event", "initchannel");
				} catch (Exception e) {
					e.printStackTrace();
				}
				BaseApplication.emitsendinit.add(emitsend);
			}
		}else{
			showToast("网络已断开请重新检测设置");
			initnetwork = true;
		}
		
	}
	
	/**
	 * Listens for the app's "qingke1229" action and for connectivity changes; onDestroy
	 * unregisters the receiver.
	 */
	private void initReceiver() {
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("qingke1229");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myReceiver, filter);
	}

	// 广播接受者
	private class MyReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			// Switches on the action string. The app action carries an int event type under the
			// same "qingke1229" key and a JSON string in "param".
			switch (action) {
			case ConnectivityManager.CONNECTIVITY_ACTION:
				int netState = NetUtil.getNetworkState(PublicAccountsActivity.this);
				// A network state of 0 shows the disconnected crouton; any other state reaches a
				// branch that does nothing.
				if (netState != 0) {
					if (initnetwork) {
					}
				} else {
					CroutonUtil.showCustomCrouton(PublicAccountsActivity.this, "温馨提示", "网络已断开请重新检测设置",fram_id,0);
				}
				break;
			case "qingke1229":
				int type = intent.getIntExtra("qingke1229", 0);
				String pram = intent.getStringExtra("param");
				sCommon.log("MyReceiver====="+pram);
				switch (type) {
				// Event 18 is an incoming chat message. Messages for other channels are ignored.
				case 18:
					try {
						JSONObject json = new JSONObject(pram);
						// an article card ("news") is stored by MessageService and shows when the list is read again (20)
						if(json.optString("channel").equals(channel) && !"news".equals(json.optString("type"))){
							BaseApplication.updatachat = 0;
							System.out.println(json+"========================接收聊天消息=");
							long oldtiem = PreferenceUtils.getSendTime(PublicAccountsActivity.this, "istime", 0);
							MessageList messages;
							// Compares now with the last stored "istime". If more than 120000 ms
							// have passed, the eleventh sendmsg argument is 1, otherwise 0; for
							// example, a message 90000 ms after the last gets 0. "istime" is then
							// set to now, so sends and receives share one clock.
							if((System.currentTimeMillis()-oldtiem)>2*60*1000){
								messages = ChatSendMessage.sendmsg(json.optString("type"), json.optString("msgid"), json.optString("channel"), json.optLong("tuid"), json.optLong("fuid"), json.optString("msg"), json.optString("url"), userheadimg, 1, 0, 1, json.optDouble("needMoney", 0), json.optDouble("payMoneyTime", 0),"");
							}else{
								messages = ChatSendMessage.sendmsg(json.optString("type"), json.optString("msgid"), json.optString("channel"), json.optLong("tuid"), json.optLong("fuid"), json.optString("msg"), json.optString("url"), userheadimg, 1, 0, 0, json.optDouble("needMoney", 0), json.optDouble("payMoneyTime", 0),"");
							}
							
							PreferenceUtils.setSendTime(PublicAccountsActivity.this, "istime", System.currentTimeMillis());
							publicAccounsAdapter.upDateMsg(messages);
							
							publicAccounsAdapter.notifyDataSetChanged();
							msgListView.setSelection(publicAccounsAdapter.getCount());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Event 25 is a send receipt. The message with this msgid is marked through
				// setred, stored with status 0, and the adapter's fun(0) runs; the count from
				// selectMsgSu is only logged.
				case 25:
					System.out.println("=================MYUSERCHATMSGSUCESSMYUSERCHATMSGSUCESS===");
					try {
						JSONObject json = new JSONObject(pram);
						sCommon.log(json+"=============wwwwwww======hahaha");
						long oldtiem12 = PreferenceUtils.getSendTime(PublicAccountsActivity.this, "istime", 0);
						// md5 holds the seed from the last getMessagId call, so MD5(md5) equals
						// the most recently generated message id.
						sCommon.log(sCommon.MD5(md5)+"=======msgididididiidi========="+json.optString("msgid"));
						
						publicAccounsAdapter.setred(json.optString("msgid"));
						
						BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updateMsgSu(PublicAccountsActivity.this, 0, json.optString("msgid"));
						
						int c = BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).selectMsgSu(json.optString("msgid"));
						
						sCommon.log(c+"==============================cccccc");
						publicAccounsAdapter.fun(0);
						
						
						
						publicAccounsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Event 36 is a channel-init result. A code of -1 is ignored and 4 re-initialises
				// a matching channel. Other codes are applied only when msg.channel equals
				// channelchat, and they set codetype for sendB.
				case 36:
					try {
						JSONObject json = new JSONObject(pram);
						sCommon.log(channelchat+"=========BCTINITCHANNELBCTINITCHANNEL==============="+json);
						codetype_ls = json.optInt("code");
						if(codetype_ls != -1){
							if(codetype_ls==4){
								sCommon.log(channelchat+"===================codetype重新初始化======"+json.optJSONObject("data").optString("channel"));
								if(channelchat.equals(json.optJSONObject("data").optString("channel"))){
									codetype = codetype_ls;
									BaseApplication.service.initchannel(json.optJSONObject("data").optString("channel"), otherUid);
									publicAccounsAdapter.notifyDataSetChanged();
								}
							}else{
								if(channelchat.equals(json.optJSONObject("msg").optString("channel"))){
									sCommon.log("聊天界面里面的初始化====================="+codetype_ls);
									codetype = codetype_ls;
									switch (codetype_ls) {
									// Code 0 sets falg and runs setdfmsg, which updates the
									// database when any loaded message still has read -1.
									case 0:
										falg = true;
										setdfmsg(json.optJSONObject("msg").optString("channel"));
										break;
									// Code 1 clears pay data for the channel and stores the whole
									// event JSON under "paymsg", which sendpayMsg later reads to
									// get the fee.
									case 1:
										falg = false;
										
										String noticetext = json.optJSONObject("data").optString("tips");
										String channelinit = json.optJSONObject("msg").optString("channel");
										
										BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).clearpaymoney(PublicAccountsActivity.this, -1, channelinit,"");
										
										sCommon.log(channelinit+"==================幼稚吗");
										setdfmsg(channelinit);
										
										PreferenceUtils.setSendMsgP(PublicAccountsActivity.this, "issendssss2", true);
										PreferenceUtils.setPayMessage(PublicAccountsActivity.this, "paymsg", pram);
										
										
										sCommon.log(json.optJSONObject("data").optString("tips")+"=====================hshdhhjh0000---");
										
										String msgid = PreferenceUtils.getMsgId(PublicAccountsActivity.this, "msgidnotice", "");
										BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).selectNotice(msgid);
										
										LinkedList<MessageList> listMsg = BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).selectChatMessage(PublicAccountsActivity.this, channelinit, 0);
										sCommon.log(listMsg.size()+"===================================listystststts");
										// The notice id is six digits cut from the current
										// millisecond count, ending one digit before the last. For
										// "1234567890123", substring(6, 12) gives "789012".
										String tiemmsgid = System.currentTimeMillis()+"";
										// A notice is requested only when the channel has no
										// stored messages yet.
										if(listMsg.size()==0){
												BaseApplication.service.getNotice(noticetext, tiemmsgid.substring(tiemmsgid.length()-7, tiemmsgid.length()-1),otherUid,channelinit);
										}
										
										publicAccounsAdapter.notifyDataSetChanged();
										break;
									// Code 2 sets the flag under "issendssss2" to false, clears
									// the pay record for the stored pay msgid and scrolls to the
									// newest message.
									case 2:
										
										PreferenceUtils.setSendMsgP(PublicAccountsActivity.this, "issendssss2", false);
										needString = "请耐心等待回复吧~";
										String channel12 = json.optJSONObject("msg").optString("channel");
										String msgid111 = BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).readPaymsgid(channel12);
										
										BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).clearpaymoney(PublicAccountsActivity.this, -1, channel12,msgid111);
										setdfmsg(channel12);
										sCommon.log(msgid111+"========================过期msgid");
										scrollToBottomListItem();
										
										break;
									case 3:
										falg = false;
										
										needString = "第一条只能发送文字~";
										
										break;
									default:
										break;
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						sCommon.log("======printStackTrace======BCTINITCHANNELBCTINITCHANNEL======");
					}
					break;
				// Event 37 is a send error. The crouton shows the server text, and the last
				// generated message id is stored with status -4.
				case 37:
					try {
						JSONObject json = new JSONObject(pram);
						CroutonUtil.showCustomCrouton(PublicAccountsActivity.this, "发生错误", json.optString("msg"), fram_id, 0);
						BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updateMsgSu(PublicAccountsActivity.this, -4, sCommon.MD5(md5));
						publicAccounsAdapter.fun(-4);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 38:
					try {
						JSONObject json = new JSONObject(pram);
						int code = json.optInt("code");
						String act = json.optJSONObject("data").optString("act", "");
						String msgid = json.optJSONObject("data").optString("msgid", "");
						
						CroutonUtil.showCustomCrouton(PublicAccountsActivity.this, "消息提示", json.optString("msg"), fram_id, 0);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case 39:
					sCommon.log("BTCOPENMSG====================");
					setlistView();
					publicAccounsAdapter.notifyDataSetChanged();
					
					break;
				// Event 49 is the result of a pay-message action. With code 0, "openmsg" opens
				// BaseApplication.oneurl in the browser when it is set and stores payMoneyTime 1,
				// while "close" stores -2. Code -5 stores -1. The flag under "issendssss2" is then
				// cleared whatever the code.
				case 49:
					try {
						JSONObject json = new JSONObject(pram);
						int code = json.optInt("code");
						String act = json.optJSONObject("data").optString("act", "");
						String msgid = json.optJSONObject("data").optString("msgid", "");
						
						sCommon.log(code+"=============actactactactact ======="+act);
						
						switch (code) {
						case 0:
							if(act.equals("openmsg")){
								sCommon.log(BaseApplication.oneurl+"==================================BaseApplication.oneurl222");
								if(BaseApplication.oneurl!=null){
									sCommon.log(BaseApplication.oneurl+"==================================BaseApplication.oneurl333");
									Intent oneurl = new Intent(PublicAccountsActivity.this,webBrowers.class);
									oneurl.putExtra("url", BaseApplication.oneurl);
									startActivity(oneurl);
								}
								BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updatePayMoneyTime(getApplicationContext(), 1, msgid);
							}else if(act.equals("close")){
								BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updatePayMoneyTime(getApplicationContext(), -2, msgid);
							}
							CroutonUtil.showCustomCrouton(PublicAccountsActivity.this, "消息提示", json.optString("msg"), fram_id, 1);
							break;
						case -5:
							BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updatePayMoneyTime(getApplicationContext(), -1, msgid);
							CroutonUtil.showCustomCrouton(PublicAccountsActivity.this, "消息提示", json.optString("msg"), fram_id, 0);
							break;
						case -4:
							CroutonUtil.showCustomCrouton(PublicAccountsActivity.this, "消息提示", json.optString("msg"), fram_id, 0);
							break;
						default:
							break;
						}
						
						
						
						publicAccounsAdapter.notifyDataSetChanged();
						PreferenceUtils.setISend2(PublicAccountsActivity.this, "issendssss2", false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 20:
					setlistView();
					publicAccounsAdapter.notifyDataSetChanged();
					break;
				case 24:
					try {
						JSONObject json = new JSONObject(pram);
						sCommon.log(json+"=============================自己消息myyyy");
						sCommon.log(json.optString("url")+"=================url===sd==sf=sd=f=sd=f=sd=f=sd=");
						if(json.optString("url").length()!=0){
							BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updateUrl(PublicAccountsActivity.this, json.optString("url"), json.optString("msgid"));
						}
						publicAccounsAdapter.setred(json.optString("msgid"));
						publicAccounsAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 35:
					//更新页面
					scrollToBottomListItem();
					publicAccounsAdapter.notifyDataSetChanged();
					break;
				case 50:
					PreferenceUtils.setISend2(PublicAccountsActivity.this, "issendssss2", false);
					setlistView();
					publicAccounsAdapter.notifyDataSetChanged();
					break;
				case 51:
					publicAccounsAdapter.notifyDataSetChanged();
					break;
				case 53:
					//更新页面
					setlistView();
					publicAccounsAdapter.notifyDataSetChanged();
					break;
				// Event 54 rebuilds the adapter over the current lists and scrolls to the end, but
				// only on the first page.
				case 54:
					if(MSGPAGERNUM==0){
						sCommon.log(lists.size()+"============================lisioaidisd===="+msgListView);
						try {
							publicAccounsAdapter  = new PublicAccounsAdapter(PublicAccountsActivity.this, lists,othername);
							msgListView.setAdapter(publicAccounsAdapter);
							msgListView.setSelection(publicAccounsAdapter.getCount());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						for(int i=0;i<lists.size();i++){
							sCommon.log(lists.get(i).getType()+"==============================geyeyeadsghfkjgsd");
						}
					}
					break;
					
				case 56:
					setlistView();
					publicAccounsAdapter.notifyDataSetChanged();
					break;	
				default:
					break;
				}
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Reloads page MSGPAGERNUM from the database. On later pages it replaces the adapter and
	 * scrolls to the end. On page 0 it hands the list to the existing adapter, and the receiver's
	 * callers follow with notifyDataSetChanged.
	 */
	public void setlistView() {
		lists = initMsgData();
		sCommon.log("list.sizeeeeee==========="+lists.size());
		if(MSGPAGERNUM>0){
			publicAccounsAdapter    = new PublicAccounsAdapter(this, lists,othername);
			msgListView.setAdapter(publicAccounsAdapter);
			publicAccounsAdapter.notifyDataSetChanged();
			msgListView.setSelection(publicAccounsAdapter.getCount());
		}else{
			publicAccounsAdapter.setmMsgList(lists);
		}
	}
	// 动画函数
	public void slideview(float a, float b, View view) {
		// Moves the view horizontally from a to b over 5000 ms with an overshoot, starting after a
		// 1000 ms delay. When it ends, the view is laid out at the shifted position so it stays
		// there: for a=0 and b=120, left grows by 120.
		TranslateAnimation translateAnimation = new TranslateAnimation(a, b, 0, 0);
		translateAnimation.setInterpolator(new OvershootInterpolator());
		translateAnimation.setDuration(5000);
		translateAnimation.setStartOffset(1000);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}	
			@Override
			public void onAnimationEnd(Animation animation) {
				int left = view.getLeft() + (int) (b - a);
				int top = view.getTop();
				int width = view.getWidth();
				int hight = view.getHeight();
				view.clearAnimation();
				view.layout(left, top, left + width, top + hight);
			}
		});
		view.startAnimation(translateAnimation);
	}

	/**
	 * Returns true only for ACTION_MOVE, so move events are used up and the emoji grid cannot
	 * scroll; taps still reach it.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}

	/**
	 * Builds one seven-column emoji grid for page i. Position BaseApplication.NUM is the delete
	 * key; every other position inserts the emoji at page times NUM plus the position.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);// 设置背景
		gv.setCacheColorHint(0);// 设置后 拖放item时背景不会变成黑色
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(PublicAccountsActivity.this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int arg2,long arg3) {
				if (arg2 == BaseApplication.NUM) {
					int selectionStart = msgEt.getSelectionStart();// 获取光标的位置
					String body = msgEt.getText().toString();
					// Delete removes a whole "[...]" token when the character before the cursor is
					// "]", otherwise one character. For "hi[ok]" with the cursor at 6,
					// lastIndexOf("[", 5) is 2, so characters 2 to 6 are removed and "hi" is left.
					if (selectionStart > 0) {
						String tempStr2 = body.substring(selectionStart - 1, selectionStart);
						if ("]".equals(tempStr2)) {
							int start = body.lastIndexOf("[", selectionStart - 1);
							int end = selectionStart;
							msgEt.getText().delete(start, end);
						} else {
							msgEt.getText().delete(selectionStart - 1,selectionStart);
						}
					}
				} else {
					// Uses mCurrentPage rather than i, which gives the same page because only the
					// visible grid can be clicked. With NUM=20, page 1 and position 3, count is
					// 23.
					int count = mCurrentPage * BaseApplication.NUM + arg2;// 计算位置
					defaultCount = count;
					Bitmap bitmap = null;
					bitmap = BitmapFactory.decodeResource(getResources(),((Integer) BaseApplication.mFaceMap.values().toArray()[count]).intValue());// 按位置从表情表中取图片资源
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = Utils.dip2px(PublicAccountsActivity.this,25);
						int newWidth = Utils.dip2px(PublicAccountsActivity.this,25);
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行合理的压缩
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(PublicAccountsActivity.this, newBitmap);
						String emojiStr = mKeyList.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the key from its first '[' to its ']' inclusive.
						// The text stays the key, so the delete key can find the token again.
						spannableString.setSpan(imageSpan,emojiStr.indexOf('['),emojiStr.indexOf(']') + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// A decoded emoji is added at the end of the text, while the fallback
						// below inserts plain key text at the cursor.
						msgEt.append(spannableString);
					} else {
						String ori = msgEt.getText().toString();
						int index = msgEt.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						// Without a bitmap the key is inserted as text at the cursor, and the
						// cursor is moved past it.
						stringBuilder.insert(index, mKeyList.get(count));
						msgEt.setText(stringBuilder.toString());
						msgEt.setSelection(index + mKeyList.get(count).length());
					}
				}
			}
		});
		return gv;
	}
	
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Builds six emoji pages in order, and page i uses FaceAdapter for page i.
		for (int i = 0; i < 6; ++i) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv,facePager);
		facePager.setAdapter(adapter);
		facePager.setCurrentItem(mCurrentPage);
		facePager.setTransitionEffect(mEffects[7]);
		// The indicator is looked up again by the same id as the injected field. Its page listener
		// keeps mCurrentPage in step with the pager.
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(facePager);
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
	
	
	@SuppressWarnings("static-access")
	private List<MessageList> initMsgData() {
		List<MessageList> list12 = BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).selectChatMsg(PublicAccountsActivity.this, channel, MSGPAGERNUM);
		sCommon.log(list12.size()+"======="+"从数据库中读出==============="+MSGPAGERNUM);
		List<MessageList> msgList = new ArrayList<MessageList>();
		if(list12.size()>0){
			for (int i=0;i<list12.size();i++) {
				MessageList mgelist = list12.get(i);
				if(list12.get(i).getLink().length()>0){
					try {
						JSONArray json = new JSONArray(list12.get(i).getLink());
						
						List<JSONObject> objectslist = new ArrayList<JSONObject>();
						List<JSONObject> onelist = new ArrayList<JSONObject>();
						for(int j =0;j<json.length();j++){
							if(j==0){
								onelist.add(json.optJSONObject(0));
							}else{
								objectslist.add(json.optJSONObject(j));
							}
							
							sCommon.log(json.optJSONObject(0)+"==================jasdhajsdhasdjasjdiiiiii");
						}
						
						mgelist.setOnepic(onelist.get(0).optString("pic"));
						mgelist.setOnetitle(onelist.get(0).optString("title"));
						mgelist.setOnelink(onelist.get(0).optString("link"));
						sCommon.log(onelist.get(0).optString("link")+"======================onelistonelistonelistonelist===="+onelist.get(0).optString("title"));
						mgelist.setItemlist(objectslist);
						msgList.add(mgelist);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					msgList.add(mgelist);
				}
			}
		}
		return msgList;
	}
	
	/**
	 * Shows a modal with the given text; its confirm button only dismisses it.
	 */
	public void getDialog(String str){
		itemdialog = new modalDialog(this, R.style.alert_dialog, R.layout.chat_dialog);
		itemdialog.setCanceledOnTouchOutside(true);
		itemdialog.show();
		TextView zhuti    = (TextView) itemdialog.findViewById(R.id.zhuti);
		TextView btn    = (TextView) itemdialog.findViewById(R.id.comfit);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				itemdialog.dismiss();
			}
		});
		zhuti.setText(str);
	}
	
	
	@OnClick(R.id.back_btn)public void finishback(){
		finish();
		MSGPAGERNUM = 0;
	}
	
	/**
	 * Tapping the input closes the emoji and attachment panels, restores the emoji icon and
	 * scrolls to the newest message.
	 */
	@OnClick(R.id.msg_et)public void setMsgEt(){
		faceflag = true;
		chatexmore = false;
		msgListView.setSelection(publicAccounsAdapter.getCount());
		faceLl.setVisibility(View.GONE);
		llChatmainAffix.setVisibility(View.GONE);
		faceBtn.setBackgroundResource(R.drawable.icon_emoji);
	}
	/**
	 * Opening the attachment panel hides the keyboard, and a second tap closes the panel. Either
	 * way the emoji panel is closed.
	 */
	@OnClick(R.id.btn_chat_other)public void setBtnChatOther(){
		if(!chatexmore){
			chatexmore = true;
			llChatmainAffix.setVisibility(View.VISIBLE);
			mInputMethodManager.hideSoftInputFromWindow(msgEt.getWindowToken(),0);
		}else{
			chatexmore = false;
			llChatmainAffix.setVisibility(View.GONE);
		}
		faceflag = true;
		faceLl.setVisibility(View.GONE);
		faceBtn.setBackgroundResource(R.drawable.icon_emoji);
	}
	
	
	private static final int SELECT_PICPHOTO = 2;
	private static final int SELECT_PICALLTIPHOTO = 3;
	private Uri outfile = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_PICPHOTO:  //拍照
			// The camera helper returns the image location in "img". baseurl keeps it for
			// showSelectPic, and the background task does the decoding.
			if(data!=null){
				baseurl  = data.getStringExtra("img");
				sCommon.log(baseurl+"=======================bashshshshshshiii");
				new actionSeelctPic(PublicAccountsActivity.this, data, requestCode).execute();
			}else{
				showToast("拍照已取消");
			}
			break;
		case SELECT_PICALLTIPHOTO:                          //选择多张图片
			if(data!=null){
				try {
					path = (List<String>) data.getSerializableExtra("image_list");
					// Each chosen path is loaded, turned into a base64 JPEG data URI, then sent,
					// shown and stored. After the loop the session preview is updated once with
					// "[图片]".
					for(String paths :path){
						sCommon.log("paths====================="+paths);
					
						Bitmap bmp = ImageTool.getUrlImage(paths);
						String bmpbit64 = photoImage.bitmaptoString(bmp);
						bmpbit64 = "data:image/jpeg;base64,"+bmpbit64;
						long oldtiem = PreferenceUtils.getSendTime(PublicAccountsActivity.this, "istime", 0);
						sCommon.log(oldtiem-System.currentTimeMillis()+"================================asdhahsdhahshdhhhhh-------");
						if((System.currentTimeMillis()-oldtiem)>2*60*1000){
							message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, paths,userheadimg, 0, -1, 1, 0, 0, "");
						}else{
							message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, paths,userheadimg, 0, -1, 0, 0, 0, "");
						}
						
						
						BaseApplication.service.sendMsg(message);
						publicAccounsAdapter.upDateMsg(message);
						msgListView.setSelection(publicAccounsAdapter.getCount());
						BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).addChatMsg(PublicAccountsActivity.this, message);
					}
					BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updateNews(PublicAccountsActivity.this, System.currentTimeMillis(), "[图片]", 0, 0, channel);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	private void showSelectPic(Bitmap bmp) {
		sCommon.log(bmp+"================================bmpsssjjjjjjjjjjssssss");
		String bmpbit64 = photoImage.bitmaptoString(bmp);
		bmpbit64 = "data:image/jpeg;base64,"+bmpbit64;
		
		long oldtiem = PreferenceUtils.getSendTime(PublicAccountsActivity.this, "istime", 0);
		sCommon.log(oldtiem-System.currentTimeMillis()+"================================asdhahsdhahshdhhhhh-------");
		if((System.currentTimeMillis()-oldtiem)>2*60*1000){
			message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, baseurl.replace("file://", ""),userheadimg, 0, -1, 1, 0, 0,"");
		}else{
			message = ChatSendMessage.sendmsg("pic", getMessagId(), channel, userId, otherUid, bmpbit64, baseurl.replace("file://", ""),userheadimg, 0, -1, 0, 0, 0,"");
		}
		
		
		BaseApplication.service.sendMsg(message);
		publicAccounsAdapter.upDateMsg(message);
		msgListView.setSelection(publicAccounsAdapter.getCount());
		BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).addChatMsg(PublicAccountsActivity.this, message);
	}

	//将未发送成功的消息标记为失败
	public void setdfmsg(String channel){
		
		for (MessageList messageList : lists)
		{
			if(messageList.getRead() == -1){
				BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updateMsgSuFiual(PublicAccountsActivity.this, -4, channel);
			}
		}
	}

	/**
	 * Sends only when the network is up, the socket is connected and the flag under "issendssss2"
	 * is false. codetype then chooses a direct send, the pay dialog or the wait dialog; any other
	 * value does nothing.
	 */
	@OnClick(R.id.send_msg)public void sendB(){
		
		boolean issend = PreferenceUtils.getISend2(PublicAccountsActivity.this, "issendssss2", false);
		
		sCommon.log(BaseApplication.network+"===================networdk==="+codetype);
		if(BaseApplication.network){
			if(BaseApplication.scoketSuccess){
				if(!issend){
					switch (codetype) {
					case 0:
						sendmsgsuss();
						break;
					case 1:
						sendpayMsg();
						break;
					case 2:
						getDialog("请等待对方回复吧");
						break;
					case 3:
						sendmsgsuss();
						break;
					default:
						break;
					}
				}else{
					getDialog("您有新消息还没处理");
				}
			}else{
				CroutonUtil.showCustomCrouton(PublicAccountsActivity.this, "温馨提示", "聊天正在在初始化，请稍等...", fram_id, 1);
			}
		}else{
			showToast("网络已断开请重新检测设置");
		}
		
		
	}
	
	/**
	 * Shows the fee from the stored "paymsg" JSON. It compares the user's "noReviewMoney" with
	 * that fee: when the balance is lower the button becomes the recharge label and opens the
	 * wallet, otherwise it sends through sendmsgsuss.
	 */
	public void sendpayMsg(){
		selectpdm = new modalDialog(this, R.style.alert_dialog, R.layout.modal_dialog_ding);
		selectpdm.show();
		selectpdm.setTitle("支付金额");
		TextView may_tv    = (TextView) selectpdm.findViewById(R.id.may_tv);
		TextView may_id    = (TextView) selectpdm.findViewById(R.id.may_id);
		TextView may_tx    = (TextView) selectpdm.findViewById(R.id.may_tx);
		
		String paymsg = PreferenceUtils.getPayMessage(PublicAccountsActivity.this, "paymsg", "");
		String manyds = "";
		
		try {
			JSONObject json = new JSONObject(paymsg);
			manyds = json.optJSONObject("data").optString("chatfee");
			may_tv.setText("￥"+json.optJSONObject("data").optString("chatfee"));
			may_id.setText("ID："+otherUid+" "+othername);
			may_tx.setText("需要向TA支付"+json.optJSONObject("data").optString("chatfee")+"元");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ImageButton close = (ImageButton) selectpdm.findViewById(R.id.close_btn);
		close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectpdm.dismiss();
			}
		});
		Button btn_commit = (Button) selectpdm.findViewById(R.id.btn_commit);
		
		double mymay = sc.getUserInfo().optDouble("noReviewMoney");
		if(mymay<Double.parseDouble(manyds)){
			btn_commit.setText("充值");
			ismay = 0;
		}else{
			btn_commit.setText("确认支付");
			ismay = 1;
		}
		
		btn_commit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(ismay == 0){
					Intent intent = new Intent(PublicAccountsActivity.this, MyWalletActivity.class);
					intent.putExtra("from", "QingKeCircleActivity");
					intent.putExtra("goTo", "pay");
					startActivityForResult(intent,2443332);
				}else{
					sendmsgsuss();
				}
				selectpdm.dismiss();
			}
		});
		
	}
	
	/**
	 * Builds the text message, shows it, stores it and sends it in that order. It then creates or
	 * updates the session row, clears the input and records the send time in "istime" for the
	 * two-minute check.
	 */
	public void sendmsgsuss(){
		String msg = msgEt.getText().toString();
		
		long oldtiem = PreferenceUtils.getSendTime(PublicAccountsActivity.this, "istime", 0);
		sCommon.log((oldtiem-System.currentTimeMillis())+"================================asdhahsdhahshdhhhhh-------");
		if((System.currentTimeMillis()-oldtiem)>2*60*1000){
			message = ChatSendMessage.sendmsg("text", getMessagId(), channel,userId, otherUid, msg, "", "",0, -1, 1, 0, 0,"");
		}else{
			message = ChatSendMessage.sendmsg("text", getMessagId(), channel,userId, otherUid, msg, "", "",0, -1, 0, 0, 0,"");
		}
		
		
		
		publicAccounsAdapter.upDateMsg(message);
		msgListView.setSelection(publicAccounsAdapter.getCount());
		BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).addChatMsg(PublicAccountsActivity.this, message);
		
		System.out.println(otherUid+"=================otherId====="+userId);
		BaseApplication.service.sendMsg(message);
		
		// The first message of a new chat inserts a session row and reloads sessionlist, so later
		// sends take the update branch.
		if(sessionlist.size() == 0){
			sCommon.log("jajjajajajajajsad--das-d-as----");
			//聊天页面生成session
			SessionList session = new SessionList();
			session.setChannel(channel);
			session.setStype("usermsg");
			session.setAddtime(System.currentTimeMillis());
			session.setUpdatetime(System.currentTimeMillis());
			session.setUpuinfotime(System.currentTimeMillis());
			session.setLastmsg(msg);
			session.setHeadimg(userheadimg);
			session.setNickname(othername);
			session.setRd(0);
			session.setUid(otherUid);
			session.setNewc(0);
			session.setIsdel(0);
			session.setIspay(0);
			BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).insertSessionList(this,session);
			sessionlist = BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).selectSession3(this,channel);
		}else{
			BaseApplication.getDB(Integer.parseInt(userId+""),getApplicationContext()).updateNews(PublicAccountsActivity.this, System.currentTimeMillis(), msg, 0, 0, channel);
		}
		msgEt.setText("");
		PreferenceUtils.setSendTime(PublicAccountsActivity.this, "istime", System.currentTimeMillis());
	}
	
	/**
	 * Adds a local "textnotice" message, saves its id under "msgidnotice" and sets index to 1, so
	 * onDestroy removes the notice if no messages loaded.
	 */
	public void getNotice(String channel,String notice,String msgid){
		PreferenceUtils.setMsgId(PublicAccountsActivity.this, "msgidnotice", msgid);
		MessageList message2 = ChatSendMessage.sendmsg("textnotice", msgid, channel,userId, otherUid, notice, "", "",3, 10, 0, 0, 0,"");
		publicAccounsAdapter.upDateMsg(message2);
		msgListView.setSelection(publicAccounsAdapter.getCount());
		BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).addChatMsg(PublicAccountsActivity.this, message2);
		index = 1;
	}
	
	/**
	 * Opening the emoji panel focuses the input, hides the keyboard and shows the keyboard icon.
	 * Closing it toggles the keyboard back and restores the emoji icon. Both ways close the
	 * attachment panel.
	 */
	@OnClick(R.id.face_btn)public void setFaceBtn() {
		if (faceflag) {
			msgEt.setFocusable(true);
			msgEt.requestFocus();
			faceLl.setVisibility(View.VISIBLE);
			mInputMethodManager.hideSoftInputFromWindow(msgEt.getWindowToken(),0);
			faceflag = false;
			faceBtn.setBackgroundResource(R.drawable.icon_keybord);
		} else {
			mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);// 显示键盘
			faceBtn.setBackgroundResource(R.drawable.icon_emoji);
			faceflag = true;
			faceLl.setVisibility(View.GONE);
		}
		chatexmore = false;
		llChatmainAffix.setVisibility(View.GONE);
	}
	
	/**
	 * Blocks the calling thread for one second; an interruption is only printed.
	 */
	private void sleep(){
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	public void scrollToBottomListItem() {
		if (msgListView != null)
			msgListView.setSelection(publicAccounsAdapter.getCount());
	}
	private boolean initnetwork = false;
	/**
	 * The seed is the current milliseconds, userId and a number from randomInt(10000, 99999)
	 * joined as text, and it is kept in md5. The method returns its MD5, so MD5(md5) can later
	 * reproduce the last id.
	 */
	public String getMessagId(){
		md5 = System.currentTimeMillis()+""+userId+""+sCommon.randomInt(10000,99999);
		return sCommon.MD5(md5);
	}
	
	@Override
	public void onRefresh() {
		sCommon.log("onRefresh=============="+lists.size());
		MSGPAGERNUM++;
		List<MessageList> msgLists = initMsgData();
		
		int position = publicAccounsAdapter.getCount(); 
		
		publicAccounsAdapter 
		.setmMsgList(msgLists);
		msgListView.stopRefresh();
		
		msgListView.setSelection(publicAccounsAdapter.getCount()-position);
	}
	@Override
	public void onLoadMore() {
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MSGPAGERNUM = 0;
		
		BaseApplication.emitsendinit.clear();
		
		unregisterReceiver(myReceiver);
		PreferenceUtils.setPrefUid(PublicAccountsActivity.this, "nowuid", 0);
		
		if(index == 1 && lists.size()==0){
			BaseApplication.getDB(Integer.parseInt(userId+""),PublicAccountsActivity.this).deleteNewNotice(PreferenceUtils.getMsgId(PublicAccountsActivity.this, "msgidnotice", ""), "textnotice");
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		MSGPAGERNUM = 0;
	}
	
	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the emoji panel open, back closes both panels; otherwise it finishes the screen.
		// Back returns true, and other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(!faceflag){
				faceLl.setVisibility(View.GONE);
				llChatmainAffix.setVisibility(View.GONE);
				faceBtn.setBackgroundResource(R.drawable.icon_emoji);
				faceflag = true;
				chatexmore = false;
			}else {
				finish();
			}
			
		} else {
			flag = super.onKeyDown(keyCode, event);

		}
		return flag;

	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg0.getId()) {
		case R.id.msg_listView:
			mInputMethodManager.hideSoftInputFromWindow(msgEt.getWindowToken(),0);
			
			faceLl.setVisibility(View.GONE);
			llChatmainAffix.setVisibility(View.GONE);
			faceBtn.setBackgroundResource(R.drawable.icon_emoji);
			faceflag = true;
			chatexmore = false;
			
			break;
		case R.id.msg_et:
			mInputMethodManager.showSoftInput(msgEt, 0);
			
			faceLl.setVisibility(View.GONE);
			llChatmainAffix.setVisibility(View.GONE);
			faceBtn.setBackgroundResource(R.drawable.icon_emoji);
			faceflag = true;
			chatexmore = false;
			
			break;

		}
		return false;
	}
	
	/**
	 * Decodes in two passes. The first reads only the bounds and returns null when a side is -1.
	 * The second decodes with a power-of-two inSampleSize taken from the longer side over maxsize.
	 * For a 3000x2000 image and maxsize 500, the ratio is 6, the sample is 4 and the bitmap is
	 * 750x500.
	 */
	public Bitmap getThumbnail(Uri uri, int maxsize) throws FileNotFoundException, IOException {
		Bitmap bitmap = null;

		InputStream input = this.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;//optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
			return null;
		}

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
		if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) {
			// 分辨率小于限定值，不进行缩放
			if (onlyBoundsOptions.outHeight > maxsize) {
				// outWidth and outHeight are output fields that decodeStream overwrites; only
				// inSampleSize changes the decode.
				bitmapOptions.outWidth = onlyBoundsOptions.outWidth * maxsize / onlyBoundsOptions.outHeight;
				bitmapOptions.outHeight = maxsize;
				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(onlyBoundsOptions.outHeight / maxsize);
			}
		} else {
			if (onlyBoundsOptions.outWidth > maxsize) {
				bitmapOptions.outHeight = onlyBoundsOptions.outHeight * maxsize / onlyBoundsOptions.outWidth;
				bitmapOptions.outWidth = maxsize;
				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(onlyBoundsOptions.outWidth / maxsize);
			}
		}
		bitmapOptions.inJustDecodeBounds = false;
		bitmapOptions.inDither = true;//optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional 		
		sCommon.log("bitmapOptions:" + bitmapOptions.toString());
		input = this.getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		return bitmap;
	}
	
	/**
	 * Floors the ratio and keeps its highest set bit, giving 4 for 6.0 and 1 for any ratio below
	 * 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0) return 1;
		else return k;
	}
	
	/**
	 * Turns a camera result into a compressed bitmap off the main thread while a progress dialog
	 * is shown. doInBackground returns "end" on success or "error" otherwise, and onPostExecute
	 * sends the bitmap only on "end".
	 */
	private class actionSeelctPic extends AsyncTask<Bitmap, String, String> {
		private Intent data      = null;
		private Activity act     = null;
		private Bitmap bmp        = null;
		private SweetAlertDialog aspdm = null;
		private int requestCode   = 0;
		
		private actionSeelctPic(Activity act, Intent data, int requestCode) {
			this.act            = act;
			this.data           = data;
			this.requestCode    = requestCode;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			String error = values[0];
			String msg = values[1];
			if (error.equals("update")) {
				aspdm.setTitle(msg);
			} else if (error.equals("null")) {
				sc.MessageBox("艾玛~再来一次", "据说是火星太靠近地球，发生未知异常造成中断，再试一下", SweetAlertDialog.ERROR_TYPE).showContentText(true);
			} else {
				MobclickAgent.onEvent(PublicAccountsActivity.this, "PublicAccountsActivity ActionPohto", error + ":" + msg);
				sc.MessageBox("发生错误", msg, SweetAlertDialog.ERROR_TYPE).showContentText(true);
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			aspdm = new SweetAlertDialog(act, SweetAlertDialog.PROGRESS_TYPE);
			aspdm.setTitle("正在处理照片...");
			aspdm.setCancelable(false);
			aspdm.show();
			MobclickAgent.onEvent(PublicAccountsActivity.this, "PublicAccountsActivity ActionPohto", "Start");
		}
		
		@Override
		protected String doInBackground(Bitmap... p) {
			try {
				BitmapAjaxCallback.clearCache();
				int maxsize = 1000;
				ContentResolver cr = getContentResolver();
				try {
					if (bmp != null)
						bmp.recycle();
					sCommon.log("URI:聊天================"+data.getData());
					
					Uri uri = Uri.parse(data.getStringExtra("img"));
					InputStream input = cr.openInputStream(uri);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(input, null, opt);
					int width = opt.outWidth;
					int height = opt.outHeight;
					input.close();
					// Doubles the sample size until both sides fit within 1000. A 4000x3000 image
					// gets s=4 and decodes at 1000x750.
					int s = 1;
					while (width / s > maxsize || height / s > maxsize) {
						s *= 2;
					}
					opt = new BitmapFactory.Options();
					opt.inSampleSize = s;
					input = cr.openInputStream(uri);
					bmp = BitmapFactory.decodeStream(input, null, opt);
					publishProgress("update", "正在读取照片...");
					FileOutputStream out = new FileOutputStream(cacheTempFile);
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.close();
					input.close();
				} catch (OutOfMemoryError e) {
					sCommon.log("AAA>>>OutOfMemoryError-------------------------" + e.toString());
					int zoomSize = 500;
					Uri uri = Uri.parse(data.getStringExtra("img"));
					bmp = getThumbnail(uri, zoomSize);
					
				} catch (Exception e) {
					sCommon.log("AAA>>>Exception-------------------------" + e.toString());
					InputStream input = cr.openInputStream(outfile);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(input, null, opt);
					int width = opt.outWidth;
					int height = opt.outHeight;
					input.close();
					int s = 1;
					while (width / s > maxsize || height / s > maxsize) {
						s *= 2;
					}
					opt = new BitmapFactory.Options();
					opt.inSampleSize = s;
		
					input = cr.openInputStream(outfile);
					bmp = BitmapFactory.decodeStream(input, null, opt);
					publishProgress("update", "正在读取照片...");
					FileOutputStream out = new FileOutputStream(cacheTempFile);
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
				}
				publishProgress("update", "正在压缩图片...");
				FileOutputStream out = new FileOutputStream(cacheTempFile);
				if (bmp == null || out == null) {
					publishProgress("null", "正在压缩图片...");
				} else {
					// compressImage gets 191 as its third argument; its result replaces bmp, which
					// onPostExecute hands to showSelectPic.
					bmp = photoImage.compressImage(bmp, out,191);
					return "end";
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				publishProgress("error", "文件未能读取: " + e.getMessage());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				publishProgress("error", "处理照片时内存溢出\n解决方案：\n1. 请选择小一点的照片\n2. 完整退出轻客后，重新打开直接点击进入任务详情再提交任务～(注意不要点击首面下方的导航)");
			} catch (RuntimeException e) {
				e.printStackTrace();
				publishProgress("error", "处理照片时发生错误:" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress("error", "处理照片时发生异常:" + e.getMessage());
			}
			return "error";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			aspdm.dismissWithAnimation();
			// Sends the bitmap only on success and recycles it afterwards, since showSelectPic has
			// already turned it into base64.
			if (result.equals("end") && bmp != null) {
				showSelectPic(bmp);
				if (bmp != null && !bmp.isRecycled())
					bmp.recycle();
				MobclickAgent.onEvent(PublicAccountsActivity.this, "PublicAccountsActivity ActionPohto", "end");
			}
		}
	}
}

/*
 * Application subclass that holds app-wide static state: message type and broadcast names, handler
 * message codes, counters, the current location, selected image paths, a shared database handle
 * and an emoji lookup table. At startup it initializes the Baidu map SDK, loads the emoji table
 * from a text asset and initializes the image editing SDK. Other code reads and writes the static
 * fields directly, so they act as shared mutable globals across screens. sendBroadcast gives a
 * common shape to the app's internal broadcasts.
 */
package com.solrelin.global;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.mapapi.SDKInitializer;
import com.solrelin.cls.DBManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import us.pinguo.edit.sdk.PGEditImageLoader;
import us.pinguo.edit.sdk.base.PGEditSDK;

public class BaseApplication extends Application {

	public static MessageService service;
	public static List<JSONObject> emitsendinit = new ArrayList<JSONObject>();
	public static final String LEDNOTIFY = "led";
	public static final String VIBRATIONNOTIFY = "vibration_list";
	public static final String TICKER = "ticker";
	public static JSONObject userMessage;
	public static final String MESSAGE_TYPE_PUBLIC_ACCOUNTS_MORE = "public_accounts_more";
	public static final String MESSAGE_TYPE_PUBLIC_ACCOUNTS_ONE = "public_accounts_one";
	public static final String MESSAGE_TYPE_PUBLIC_ACCOUNTS = "news";
	public static final String MESSAGE_TYPE_FILE = "file";
	public static final String MESSAGE_TYPE_RECORD = "record";
	public static final String MESSAGE_TYPE_IMG = "pic";
	public static final String MESSAGE_TYPE_TEXT = "text";
	public static final String MESSAGE_TYPE_TEXT_NOTICE = "textnotice";
	public static int messageCount = 0;
	public static final String BAIDUMAP_lATLNG = "baidumap_latlng";
	public static final String ISSEND = "issend";
	public static final String ISSENDMSGS = "issendssss";
	public static final String ISSENDMSGS2 = "issendssss2";
	public static final String ISTIME = "istime";
	public static final String FIRSTGOIN = "firstgoin";
	public static final String NOWUID = "nowuid";
	public static final String APPLICATION_NAME = "myApp";
	public static final String NOTICEMSG = "niticemsg";
	public static final String MSGIDNOTICE = "msgidnotice";
	public static final String NOTIMSGCOUNT = "notimsgcount";
	public static final String PAYMSG = "paymsg";
	/**
	 * The message codes in this class (17 to 25, 34 to 41, 49 to 57 and 65) are all distinct, so a
	 * new one needs an unused value.
	 */
	public static final int NEWSUSER = 20;
	public static final int UPDATAHEADNAME = 19;
	public static final int QINGKE = 17;
	public static final int USERCHATMESSAGE = 18;
	public static final int DELETESESSION = 22;
	public static final int ADDMSGSUCESS = 23;
	public static final int MYUSERCHATMESSAGE = 24;
	public static final int MYUSERCHATMSGSUCESS = 25;
	public static final String QINGKE_ACTION = "com.solrelin.qingke";
	public static final String QINGKE_CHAT_MESSAGE_ACTION = "qingke1229";
	public static NotificationManager notificationManagerMax = null;
	public static final int UPDATASQLHEADNAME = 21;
	public static final int SHUAXINSHUJU = 35;
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";
	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_IMAGE_LIST2 = "image_list2";
	public static NotificationManager mNotificationManager = null;
	public static Map<Long, Integer> myNotifa = new HashMap<Long, Integer>();

	public static Map<Long, Integer> idcout = new HashMap<Long, Integer>();
	public static double myLatitude = 0;
	public static double myLongitude = 0;
	public static boolean isxsdisstans = true;
	public static final int NOT_SEL_IMAGE = 0;
	public static final int SEL_IMAGE = 1;
	public static String payCount = "0.1";
	public static int otherPhoto = 9;
	public static int havehotoCount = 0;
	public static int NUM = 20;
	public static final int NUM_PAGE = 6;

	public static final int UPDATAHEADNAMEOTHER = 34;
	public static String otherHeadimg;
	public static String otherUname;
	public static String oneurl;

	public static final int BCTINITCHANNEL = 36;// 有聊初始化频道
	public static final int BCTSENDMSGERROR = 37;// 有聊初始化发送消息
	public static final int BCTERROR = 38;
	public static final int BTCOPENMSG = 39;// 有聊推送打开内容
	public static final int MSGZHIDING = 41;
	public static final int UPDATALISTCHAT = 40;// 更新session
	public static final int CLEARPAY = 50;// 清除pay
	public static final int FRESHCHATLIST = 51;
	
	public static final int PAYSUCCESS = 65;
	
	public static final int MAX_IMAGE_SIZE = 9;

	public static Boolean isScreenOn;
	public static boolean network = true;
	/**
	 * LinkedHashMap keeps entries in emoji file order; a repeated key keeps its first position but
	 * takes the later drawable id.
	 */
	public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	public static int updatachat = 0;
	public static boolean guanbiSocket = false;
	public static boolean scoketSuccess = true;

	public static final int  UPDATAONEMSG=52;
	public static final int UPDATAMYPIC=53;
	// 读取当前聊天列表的值
	public static final int READCHATLIST = 54;
	// 读取当前头像
	public static final int READHEADIMG = 55;
	// 更新当前自己发的数据
	public static final int UPDATAMYMSG = 56;
	public static final int SENDMSGFAIUL = 57;

	public static final int BCTPAYMSG = 49;// 那个商家进来了

	public static List<String> mSelectedImage = new ArrayList<String>();
	/**
	 * application 数据库连接
	 */
	public static DBManager db = null;

	/**
	 * Creates the handle only once: the uid matters only on the first successful call, and later
	 * calls return the same instance whatever uid they pass. If getInstance throws, the exception
	 * is swallowed and null is returned, and the next call tries again.
	 */
	public static DBManager getDB(int uid, Context context) {
		try {
			if (db == null) {
				db = DBManager.getInstance(context, uid);
			}
		} catch (Exception e) {
		}
		return db;
	}

	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so the map SDK, the emoji table in
		// mFaceMap and the image SDK are all ready before screens use them.
		SDKInitializer.initialize(this);
		ParseData(getEmojiFile(this));
		
		PGEditImageLoader.initImageLoader(this);
		
		PGEditSDK.instance().initSDK(this);
	}
	public static List<String> getEmojiFile(Context context) {
        try {
            List<String> list = new ArrayList<String>();
            // Reads the asset named emoji line by line as UTF-8. On an IOException it returns
            // null, which ParseData treats as nothing to load.
            InputStream in = context.getResources().getAssets().open("emoji");
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String str = null;
            while ((str = br.readLine()) != null) {
                list.add(str);
            }
            in.close();
            br.close();
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
	private void ParseData(List<String> data) {
        try {
            // Each line is split on commas: the second part becomes the key and the first part is
            // looked up as a drawable name, so a line "a,b" maps key "b" to the id of drawable
            // "a". A line without a comma throws inside the loop. Because the catch sits outside
            // the loop, parsing stops at that line and earlier entries are kept.
            if (data == null) { return; }
            for (String str : data) {
                String[] text = str.split(",");
                mFaceMap.put(text[1], getResource(text[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	  /**
	   * getIdentifier returns 0 when no drawable has that name, so such an entry maps to 0 rather
	   * than being skipped.
	   */
	  public int getResource(String imageName) {
	        Context ctx = getBaseContext();
	        int resId = getResources().getIdentifier(imageName, "drawable",
	                ctx.getPackageName());
	        return resId;
	    }

	public void onLowMemory() {
		super.onLowMemory();
		// Frees the AQuery bitmap memory cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * The action string doubles as the extra key for state, so a receiver reads the int under the
	 * same name it filtered on. obj is sent as its toString under param, and any failure is
	 * swallowed.
	 */
	public static void sendBroadcast(String intent, int state, Object obj, Context context) {
		try {
			Intent intent2 = new Intent();
			intent2.setAction(intent);
			intent2.putExtra(intent, state);
			if (obj != null) {
				intent2.putExtra("param", obj.toString());
			}
			context.sendBroadcast(intent2);
		} catch (Exception e) {
		}
	}

}

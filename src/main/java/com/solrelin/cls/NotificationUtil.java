/*
 * Builds and cancels status-bar notifications. shwoNotify gets an avatar from the AQuery cache,
 * from the bundled noavatar for the "defaulted" URL, or from a download, and puts it into a
 * RemoteViews layout. getShowNotif then gives each sender one notification id through
 * BaseApplication.myNotifa, counts messages in BaseApplication.idcout and posts a notification
 * that opens ChatMessageActivity. notifyClient needs mWakeLock and
 * BaseApplication.mNotificationManager, which shwoNotify sets, and it posts the mNotification that
 * setNotification builds. showNotification and cleardefaNotif post and cancel one notification
 * with id 0.
 */
package com.solrelin.cls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.ChatMessageActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * App通知控制类
 */
public class NotificationUtil {
	private static Vibrator mVibrator;
	private static final String APP_NAME = "qingke";
	private static final int MAX_TICKER_MSG_LEN = 50;
	private static Notification mNotification;
	private static Intent mNotificationIntent;
	/**
	 * Message count for each jid; only setNotification uses it.
	 */
	private static Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
	private static NotificationCompat.Builder mBuilder;
	private static Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
	/**
	 * Both id maps take new ids from this counter, which is incremented before use, so the first
	 * sender gets 3 and the next gets 4, and neither path reuses id 0.
	 */
	private static int mLastNotificationId = 2;
	protected static PowerManager.WakeLock mWakeLock;
	
    int notifyId=101;
    
    /**
     * 控制呼吸灯
     * @param context
     * @param notify
     */
	public static void setLEDNotification(Context context,Notification notify) {
    	
    	// The LED is on when the "led" preference is missing; it blinks green, 300 ms on and 1000
    	// ms off.
    	boolean isLEDNotify=PreferenceUtils.getPrefBoolean(context, "led", true);
    	if(isLEDNotify){
    		notify.ledARGB = Color.GREEN;
            notify.ledOnMS = 300;
            notify.ledOffMS = 1000;
            notify.flags |= Notification.FLAG_SHOW_LIGHTS;
    	}
    	
    }
    
    /**
     * 显示自定义通知
     * @param context
     * @param channel
     * @param url
     * @param name
     * @param msg
     * @param userId
     * @param count
     * @param ispay 0免费1收费
     */
	public static void shwoNotify(final Context context,final String channel, final String url, final String name, final String msg,
			final Long userId, final int count,final int ispay) {
		
		// Each call creates a new wake lock and replaces the static one that notifyClient uses.
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
		BaseApplication.mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		final RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.view_custom);
		final ImageView iv=new ImageView(context);
		AQuery aq = new AQuery(iv);
		Bitmap placeholder = aq.getCachedImage(url);
		// A cached avatar lets the notification be posted at once, without waiting for a download.
		if(placeholder!=null){
			view_custom.setImageViewBitmap(R.id.custom_icon, placeholder);
			getShowNotif(context,channel, view_custom,url,name,msg,userId,count,ispay);
		}else{
			// The "defaulted" URL means no avatar, so the bundled noavatar image is used.
			if ("defaulted".equals(url)) {
				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.noavatar);
				view_custom.setImageViewBitmap(R.id.custom_icon, bmp);
				getShowNotif(context,channel, view_custom,url,name,msg,userId,count,ispay);
				
			} else {
				// Otherwise nothing is posted until the download callback runs, and the callback
				// posts the notification with whatever bitmap it gets.
				aq.id(iv).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
					
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						iv.setImageBitmap(bm);
						view_custom.setImageViewBitmap(R.id.custom_icon, bm);
						getShowNotif(context,channel, view_custom, url,name,msg,userId,count,ispay);
					}
				});
			}
		}
		
	}
	
	public static void cleardefaMyAppNotif(){
		if(BaseApplication.mNotificationManager!=null){
			if(BaseApplication.myNotifa!=null||BaseApplication.myNotifa.isEmpty()==false){
				 Set<Long> key = BaseApplication.myNotifa.keySet();
				 	Iterator<Long> it = key.iterator();
					while (it.hasNext()) {
						// Each stored sender id is cancelled in the notification manager.
						long key2 = it.next();
						Integer id2 = BaseApplication.myNotifa.get(key2);
						BaseApplication.mNotificationManager.cancel(id2);
						
					}
			}
			
		}
		// Clearing both maps means the next message from any sender gets a fresh id and its count
		// starts again at 1.
		BaseApplication.myNotifa.clear();
		BaseApplication.idcout.clear();
	}
	
	public static void getShowNotif(final Context context,final String channel,RemoteViews view_custom,String url,String name,String msg,
			final Long userId,int count,int ispay){

		int notifyId ;
		// Any nonzero ispay replaces the message body with the fixed paid-message label.
		if(ispay!=0){
			msg="[付费消息]";
		}
		
		// A repeat sender reuses its id, so the existing notification is updated instead of a new
		// one being added. For example, the third message shows "[3条]name：msg".
		if (BaseApplication.myNotifa.containsKey(userId)) {
			notifyId=BaseApplication.myNotifa.get(userId);
			int idcout=BaseApplication.idcout.get(userId);
			BaseApplication.idcout.put(userId,idcout+1);

			view_custom.setTextViewText(R.id.tv_custom_content,
					"[" +String.valueOf(BaseApplication.idcout.get(userId))+"条]"
							+ name + "：" + msg);
		} else {
			mLastNotificationId++;
			notifyId=mLastNotificationId;
			BaseApplication.myNotifa.put(userId, notifyId);
			view_custom.setTextViewText(R.id.tv_custom_content,
					name + "：" + msg);
			BaseApplication.idcout.put(userId, 1);
		}

		view_custom.setImageViewResource(R.id.sm_image, R.drawable.icon_app);
		view_custom.setTextViewText(R.id.tv_custom_title, name);
		
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContent(view_custom)
				.setContentIntent(getDefalutIntent(context,channel, Notification.FLAG_AUTO_CANCEL))
				.setWhen(System.currentTimeMillis())
				.setTicker(name + "：发送了一条新消息")
				.setPriority(Notification.PRIORITY_DEFAULT)
				// 设置该通知优先级
				.setOngoing(false)
				.setSmallIcon(R.drawable.icon_app)
				.setAutoCancel(true);
		Notification notify = mBuilder.build();
		notify.contentView = view_custom;
		notify.when = System.currentTimeMillis();
		setLEDNotification(context,notify);
		// Replaces the builder's content intent with a FLAG_UPDATE_CURRENT one, which refreshes
		// the channel extra of any PendingIntent already held under the same request code.
		notify.contentIntent = getDefalutIntent(context,channel, PendingIntent.FLAG_UPDATE_CURRENT);
		BaseApplication.mNotificationManager.notify(notifyId, notify);
	}

	public static PendingIntent getDefalutIntent(Context context,String channel,int flags) {
		Intent intent = new Intent(context, ChatMessageActivity.class);
		intent.putExtra("channel", channel);
		// Using channel.hashCode() as the request code gives each channel its own PendingIntent; a
		// null channel throws NullPointerException here.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, channel.hashCode(),intent, flags);
		return pendingIntent;
	}
	
	public void notifyClient(Context context, String fromJid, String fromUserName,
			String message, boolean showNotification) {
		
		
		if (showNotification) {
			
			// The wake lock keeps the CPU running while the notification is built and posted; the
			// finally block releases it even when that work throws.
			mWakeLock.acquire();
			try {
			setNotification(context, fromJid, fromUserName, message);
			int notifyId;
			if (mNotificationId.containsKey(fromJid))
				notifyId = mNotificationId.get(fromJid);
			else {
				mLastNotificationId++;
				notifyId = mLastNotificationId;
				mNotificationId.put(fromJid, notifyId);
			}
			
			Boolean vibraNotify = PreferenceUtils.getPrefBoolean(context, "vibration_list", true);

			if(vibraNotify){
				// Vibrates for 400 ms unless the "vibration_list" preference is false; it is on
				// when the preference is missing.
				mVibrator.vibrate(400);
			}

			// Posts the static mNotification, so setNotification must run first, as it does above.
			BaseApplication.mNotificationManager.notify(notifyId, mNotification);
			} finally {
				mWakeLock.release();
			}
		}
	}
	
	public static void setNotification(Context context, String fromJid, String fromUserId,
			String message) {
		

		int mNotificationCounter = 0;
		if (mNotificationCount.containsKey(fromJid))
			mNotificationCounter = mNotificationCount.get(fromJid);

		mNotificationCounter++;
		mNotificationCount.put(fromJid, mNotificationCounter);
		
		// Falls back to the jid when the user name is null or empty.
		String author = (fromUserId != null && fromUserId.length() != 0) ? fromUserId : fromJid;
		
		String title = author;
		String ticker = author;
		
		boolean isTicker = PreferenceUtils.getPrefBoolean(context, "ticker", true); 
		if (isTicker) {
			// The ticker is cut at the first newline and capped at 50 characters. "hi\nthere"
			// gives "hi [...]"; an 80-character line gives its first 50 characters plus " [...]";
			// a short line with no newline has limit 0 and stays whole.
			int newline = message.indexOf('\n');
			int limit = newline >= 0 ? newline : 0;
			if (limit > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN)
				limit = MAX_TICKER_MSG_LEN;

			String messageSummary = message;
			if (limit > 0) {
				messageSummary = message.substring(0, limit) + " [...]";
			}
			
			ticker += ":\n" + messageSummary;
		}

		mNotification = new Notification(R.drawable.icon_app, ticker, System.currentTimeMillis());

		Uri userNameUri = Uri.parse(fromJid);

		mNotificationIntent = new Intent(context, ChatMessageActivity.class);

		mNotificationIntent.setData(userNameUri);
		mNotificationIntent.putExtra("chatId", fromUserId);
		mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification on this path shares one
		// PendingIntent, whose chatId extra and data URI come from the latest sender.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(context, title, message, pendingIntent);

		// The badge number is set only from the second message on.
		if (mNotificationCounter > 1)
			mNotification.number = mNotificationCounter;
		
		// Plain assignment replaces any flags set earlier, keeping only auto-cancel.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}
	
	/**
	 * 显示公共通知
	 */
	public static void showNotification(Context context,final String title, final String msg,final int index,
			final String channel) {

		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		BaseApplication.notificationManagerMax = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon_app, title,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		// This path vibrates every time, without checking the vibration preference.
		mVibrator.vibrate(400);
		Intent notificationIntent = new Intent();
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setComponent(new ComponentName(context.getPackageName(),
				"com.solrelin.qingke.activity.StartActivity"));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, msg, contentItent);
		// The fixed id 0 makes each call replace the previous general notification.
		BaseApplication.notificationManagerMax.notify(0, notification);
	}
	
	public static void cleardefaNotif(){
		if(BaseApplication.notificationManagerMax!=null){
			BaseApplication.notificationManagerMax.cancel(0);
			// Clearing the manager makes later calls do nothing until showNotification runs again.
			BaseApplication.notificationManagerMax=null;
		}
		
	}
}

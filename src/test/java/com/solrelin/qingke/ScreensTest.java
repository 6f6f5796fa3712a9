package com.solrelin.qingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.solrelin.cls.PhotoSelecteHelper;
import com.solrelin.global.MessageService;
import com.solrelin.qingke.activity.*;
import com.solrelin.qingke.bean.ImageItem;
import com.solrelin.qingke.camera.CameraHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of the manifest but StartActivity opens from the intent its caller sends, with a bound user
 * stored and no server, and shows its layout (or, for a screen without one, hands on what it should).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

	/** Row: screen, the caller's intent, what it shows: a view id of its layout or a view type it holds,
	 *  or for screens with no UI of their own the screen class / intent action they hand on to. */
	@Parameters(name = "{index}: {0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
			// tabs of StartActivity and screens nobody starts with extras
			{ HomeCron.class, with(), R.id.btn_gotowebview },
			{ RoatePage.class, with(), R.id.btn_show_date },
			{ UserCenter.class, with(), R.id.userinfobox },
			{ ChatListActivity.class, with(), R.id.message_list },
			{ QingkeFinder.class, with(), R.id.groupbox },
			{ MainActivity.class, with(), R.id.cron_top_bar },
			{ NoLoginActivity.class, with(), R.id.nologin_mobile },
			{ UcEditMyInfo.class, with(), R.id.qingkeid },
			{ UcUserCodeListAll.class, with(), R.id.user_code_log_listview },
			{ UcUserMoneyListAll.class, with(), R.id.user_withdrawal_log_listview },
			{ UcUserScoreLog.class, with(), R.id.user_code_log_listview },
			{ UcUserShouYiListAll.class, with(), R.id.user_code_log_listview },
			{ WithdrawalActivity.class, with(), R.id.tp_list },
			{ NoticeActivity.class, with(), R.id.notice_list },
			{ PageText.class, with(), R.id.paly_photo },
			{ IntegralWallActivity.class, with(), R.id.app_list },
			{ PositionMapActivity.class, with(), R.id.bmapView },
			{ RefreshTestActivity.class, with(), R.id.pull_to_refresh },
			{ BaiduMapActivity.class, with(), MapView.class },
			// screens opened with extras (as in UserHomepage, ChatListActivity, ShowInfo, PageText, ...)
			{ ShowInfo.class, with("id", 5001L), R.id.listviewbox },
			{ ShowCodeInfo.class, with("id", 7001L), R.id.itembox },
			{ userCodeList.class, with("selecteddate", "2026-12-17"), R.id.usercodelistview },
			{ CommentActivity.class, with("_id", 6001L), R.id.comment_list },
			{ ComplainActivity.class, with("reporttype", "publishcron", "dataid", "1001",
					"dataimg", "http://app.example/upload/c.jpg", "datatext", "a task", "reportmsg", ""), R.id.complain_content },
			{ UserHomepage.class, with("uid", 1002L), R.id.userhomepage_cronlistview },
			{ FansListActivity.class, with("ftype", "followme", "uid", 1002L), R.id.listview },
			{ ChatMessageActivity.class, with("channel", MessageService.getMd5Index(1001L, 1002L), "otherid", 1002L),
					R.id.msg_listView },
			{ PublicAccountsActivity.class, with("channel", MessageService.getMd5Index(1001L, 9L), "otherid", 9L),
					R.id.msg_listView },
			{ ImagePagerActivity.class, with("image_urls", list("http://app.example/upload/a.jpg", "http://app.example/upload/b.jpg"),
					"image_tips", list("a", "b"), "image_index", 1, "exit_anim", true), R.id.pager },
			{ MyWalletActivity.class, with("from", "QingKeCircleActivity", "goTo", "pay"), R.id.my_bonus },
			{ PayActivity.class, with("from", "QingKeCircleActivity", "goTo", "pay"), R.id.alipay_box },
			{ WebPayActivity.class, with("from", "webBrowers", "goTo", "pay", "money", "10",
					"ticketid", "t100", "paytype", "cron"), R.id.confirm },
			{ webBrowers.class, with("url", "http://app.example/m/cron/mange.html"), R.id.webview },
			{ savePic.class, with("url", "http://app.example/upload/a.jpg"), R.id.imgv },
			{ EditPhotoActivity.class, with("postneedmoney", "1"), R.id.gridview },
			{ DescribeActivity.class, with("title", "为什么发轻客圈需要付费", "content", "门槛"), R.id.describe_content },
			{ PhotoSelActivity.class, with("inType", "editPhoto"), R.id.id_gridView },
			{ PreviewActivity.class, with("position", 0, "itemlist", images("/sdcard/DCIM/a.jpg")), R.id.viewPager },
			// no UI of their own: what they hand on to
			{ CameraHelper.class, with(), MediaStore.ACTION_IMAGE_CAPTURE },
			{ PhotoSelecteHelper.class, with("needfilter", ""), Intent.ACTION_PICK },
			{ webScheme.class, with().setAction(Intent.ACTION_VIEW).setData(Uri.parse("qingke://croninfo/5001")), ShowInfo.class },
			{ CreateShortCut.class, with().setAction(Intent.ACTION_CREATE_SHORTCUT), StartActivity.class },
		});
	}

	private final Class<? extends Activity> screen;
	private final Intent intent;
	private final Object shows;

	public ScreensTest(Class<? extends Activity> screen, Intent intent, Object shows) {
		this.screen = screen;
		this.intent = intent;
		this.shows = shows;
	}

	/** The app's state behind every screen: a bound user stored as the server sends it (with its notice counts),
	 *  and the chat service running (HomeCron starts it). */
	@Before
	public void storeBoundUserAndStartChatService() {
		RuntimeEnvironment.getApplication().getSharedPreferences("qingke_public", Context.MODE_PRIVATE).edit()
				.putString("uinfo", "{\"uid\":1001,\"nickname\":\"n\",\"headimg\":\"\",\"bindtype\":\"mobile\",\"client_ver\":\"1.5.2\","
						+ "\"UserCount\":{\"ApiUserNotice\":0,\"ApiUserNotice_time\":0,\"ApiUserNotice_msg\":\"\",\"NewMessage\":0}}")
				.putString("accesskey", "k").commit();
		Robolectric.buildService(MessageService.class).create();
	}

	@Test
	public void opensFromItsCallersIntent() {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		Activity a = Robolectric.buildActivity(screen, delivered(intent)).setup().get();
		if (shows instanceof Integer) {
			assertFalse("finishing", a.isFinishing());
			assertNotNull("view of its layout", a.findViewById((Integer) shows));
		} else if (shows instanceof Class && View.class.isAssignableFrom((Class<?>) shows)) {
			assertFalse("finishing", a.isFinishing());
			assertNotNull("content view", find(a.getWindow().getDecorView(), (Class<?>) shows));
		} else {
			// the next screen, or (a launcher's shortcut request) the intent handed back
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(a).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
			assertNotNull("hands on", next);
			assertEquals(shows instanceof String ? shows : ((Class<?>) shows).getName(),
					shows instanceof String ? next.getAction() : next.getComponent().getClassName());
		}
	}

	/** The intent as the system hands it over: through a Parcel (a LinkedList extra arrives as an ArrayList). */
	private static Intent delivered(Intent sent) {
		Parcel p = Parcel.obtain();
		try {
			sent.writeToParcel(p, 0);
			p.setDataPosition(0);
			Intent it = Intent.CREATOR.createFromParcel(p);
			it.setExtrasClassLoader(ScreensTest.class.getClassLoader());
			return it;
		} finally {
			p.recycle();
		}
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** An intent with the given extras (key, value, ...), put with the type each value has. */
	private static Intent with(Object... kv) {
		Intent it = new Intent();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof String) {
				it.putExtra(k, (String) v);
			} else if (v instanceof Long) {
				it.putExtra(k, (long) (Long) v);
			} else if (v instanceof Integer) {
				it.putExtra(k, (int) (Integer) v);
			} else if (v instanceof Boolean) {
				it.putExtra(k, (boolean) (Boolean) v);
			} else {
				it.putExtra(k, (Serializable) v);
			}
		}
		return it;
	}

	/** Callers hand photo lists over as LinkedList. */
	private static LinkedList<String> list(String... s) {
		return new LinkedList<String>(Arrays.asList(s));
	}

	private static ArrayList<ImageItem> images(String... paths) {
		ArrayList<ImageItem> l = new ArrayList<ImageItem>();
		for (String p : paths) {
			ImageItem item = new ImageItem();
			item.setThumbnailPath(p);
			l.add(item);
		}
		return l;
	}
}

package com.solrelin.qingke.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solrelin.qingke.R;
import com.solrelin.qingke.camera.CameraHelper;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The tasks tab from the launcher: the task list, a task's detail and what the user does there, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class TasksTest {

	@Before
	public void server() {
		Host.freshServer();
	}

	/** An API call to the stand-in server as the signed-in user, e.g. what it now holds. */
	static JSONObject api(String action, String query) throws Exception {
		String key = Host.app().getSharedPreferences("qingke_public", 0).getString("accesskey", "");
		try (InputStream in = new URL("https://qingke.example/" + action + ".api?accesstoken=" + key + "&" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The signed-in user's record on the server. */
	static JSONObject me() {
		try {
			return api("getuserinfo", "me=yes").getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static StartActivity start;

	/** The tasks tab of a start as the seeded device, once its first page has arrived. */
	static HomeCron home(String device) {
		start = startAs(device);
		HomeCron home = (HomeCron) Host.tab(start, "HomeCron");
		Host.waitFor("the first page", () -> rows(home) > 0 || shown(home, R.id.cron_allno) || shown(home, R.id.cron_like_allno)
				|| shown(home, R.id.cron_allok));
		return home;
	}

	/** A start as the seeded device, signed in afresh (no other user's key kept). */
	static StartActivity startAs(String device) {
		Host.app().getSharedPreferences("qingke_public", 0).edit().clear().commit();
		return Host.startAs(device);
	}

	static GridView grid(HomeCron home) {
		return ((PullToRefreshGridView) home.findViewById(R.id.gridView1)).getRefreshableView();
	}

	static int rows(HomeCron home) {
		ListAdapter a = grid(home).getAdapter();
		return a == null ? 0 : a.getCount();
	}

	static List<String> titles(HomeCron home) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < rows(home); i++) r.add(((JSONObject) grid(home).getAdapter().getItem(i)).optString("title"));
		return r;
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/** The user's pull on the grid: the listener the screen gave the pull-to-refresh view, as the view calls it. */
	@SuppressWarnings("unchecked")
	static void pull(HomeCron home, boolean up) {
		PullToRefreshGridView gv = (PullToRefreshGridView) home.findViewById(R.id.gridView1);
		PullToRefreshBase.OnRefreshListener2<GridView> l = ReflectionHelpers.getField(gv, "mOnRefreshListener2");
		if (up) l.onPullUpToRefresh(gv);
		else l.onPullDownToRefresh(gv);
	}

	/** A tap on the task row with this title (the row's picture takes the touch). */
	static void tapTask(HomeCron home, String title) {
		int i = titles(home).indexOf(title);
		assertTrue(title + " listed", i >= 0);
		View row = grid(home).getAdapter().getView(i, null, grid(home));
		View pic = row.findViewById(R.id.itembigbox);
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the task as a row of the list does, and waits for its detail. */
	static ShowInfo openTask(long id) {
		Intent i = new Intent(Host.app(), ShowInfo.class).putExtra("id", id);
		ShowInfo si = Robolectric.buildActivity(ShowInfo.class, i).setup().get();
		Host.waitFor("the task's detail", () -> text(si, R.id.cron_title).length() > 0);
		Host.waitFor("its uploads", () -> uploads(si).size() > 0 || !shown(si, R.id.listviewbox));
		return si;
	}

	/** The uploads the detail lists, as the server's ids. */
	static List<Long> uploads(ShowInfo si) {
		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		List<Long> r = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) r.add(lv.getAdapter().getItemId(i));
		return r;
	}

	// ------------------------------------------------------------------ the tab bar

	@Test
	public void eachTabShowsItsIconAndItsWholeLabel() {
		StartActivity sa = startAs("seed-dev-10001");
		int[] tabs = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
		for (int id : tabs) {
			RadioButton b = (RadioButton) sa.findViewById(id);
			assertNotNull(b.getCompoundDrawables()[1]);
			assertTrue("label of " + b.getText() + " fits under its icon",
					b.getCompoundPaddingTop() + b.getLineHeight() <= b.getHeight() - b.getPaddingBottom());
		}
	}

	// ------------------------------------------------------------------ job 1: browse

	@Test
	public void theListPagesToItsEndAndPullingDownReloads() throws Exception {
		HomeCron home = home("seed-dev-10001");
		JSONObject first = api("cronlist", "page=1&isme=no");
		assertEquals(2, first.getJSONObject("pager").getInt("pagecount"));
		assertEquals(10, rows(home));
		assertEquals(first.getJSONArray("data").getJSONObject(0).getString("title"), titles(home).get(0));

		pull(home, true);
		Host.waitFor("the second page", () -> rows(home) == 11);
		assertEquals(api("cronlist", "page=2&isme=no").getJSONArray("data").getJSONObject(0).getString("title"), titles(home).get(10));

		pull(home, true);
		assertEquals("已经没有更多任务了~", toast());
		assertEquals(11, rows(home));

		pull(home, false);
		Host.waitFor("page one again", () -> rows(home) == 10);
	}

	@Test
	public void eachSwitchShowsItsRowsOrItsEmptyState() {
		HomeCron home = home("seed-dev-10001");
		home.findViewById(R.id.unlike).performClick();
		Host.waitFor("no favourites", () -> shown(home, R.id.cron_like_allno));
		assertEquals(0, rows(home));

		home.findViewById(R.id.done).performClick();
		Host.waitFor("my tasks", () -> rows(home) == 1);
		assertEquals("晒出身边的绿色植物", titles(home).get(0));
		assertTrue(!shown(home, R.id.cron_like_allno) && !shown(home, R.id.cron_allno));

		HomeCron fresh = home("seed-dev-10007"); // no uploads yet
		fresh.findViewById(R.id.done).performClick();
		Host.waitFor("no tasks of mine", () -> shown(fresh, R.id.cron_allno));
		fresh.findViewById(R.id.goto_cronlist_btn).performClick();
		Host.waitFor("all tasks", () -> rows(fresh) == 10);
		assertTrue(!shown(fresh, R.id.cron_allno));
	}

	// ------------------------------------------------------------------ job 2: open a task

	@Test
	public void aRowOpensItsTaskWithHeaderStepsAndUploads() throws Exception {
		HomeCron home = home("seed-dev-10001");
		tapTask(home, "轻客周年庆活动"); // a row with gotourl
		Intent web = shadowOf((Activity) start).getNextStartedActivity();
		assertEquals(webBrowers.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example/m/cron/anniversary.html", web.getStringExtra("url"));

		api("useraddfav", "type=donate&logid=101"); // two tips make 101 the most tipped upload
		api("useraddfav", "type=donate&logid=101");
		tapTask(home, "拍一张今天的早餐");
		ShadowActivityResult open = new ShadowActivityResult((Activity) start);
		assertEquals(1L, open.intent.getLongExtra("id", 0));
		ShowInfo si = Robolectric.buildActivity(ShowInfo.class, open.intent).setup().get();
		Host.waitFor("the task's detail", () -> text(si, R.id.cron_title).length() > 0 && uploads(si).size() > 0);
		assertEquals("拍一张今天的早餐", text(si, R.id.cron_title));
		assertEquals("轻客官方", text(si, R.id.cron_from_source));
		assertEquals("已有2人完成", text(si, R.id.progress_tips));
		assertEquals("拍下你的早餐，分享好心情", text(si, R.id.des));
		assertEquals(3, ((android.view.ViewGroup) si.findViewById(R.id.steplist)).getChildCount());
		assertEquals(List.of(101L, 102L), uploads(si)); // most tipped first
		Host.waitFor("the blurred icon behind the header", () -> si.findViewById(R.id.topbgbox).getBackground() != null);
		Host.waitFor("the example photo", () -> ((android.widget.ImageView) si.findViewById(R.id.endphoto)).getDrawable() != null);

		si.findViewById(R.id.sort_new).performClick();
		Host.waitFor("the newest first", () -> uploads(si).equals(List.of(102L, 101L)));

		TextView search = (TextView) si.findViewById(R.id.search_bar);
		search.setText("豆浆");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		Host.waitFor("the match", () -> uploads(si).equals(List.of(101L)));

		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 101);
		Intent photo = shadowOf(si).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("https://qingke.example/img/log101.png",
				((List<?>) photo.getSerializableExtra("image_urls")).get(photo.getIntExtra("image_index", -1)));
	}

	@Test
	public void theUploadsPageByScrolling() throws Exception {
		startAs("seed-dev-10001");
		ShowInfo si = openTask(5);
		assertEquals(10, uploads(si).size());
		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Host.waitFor("the second page", () -> uploads(si).size() == 11);
		JSONArray all = api("croninfo", "id=5&page=2&sortby=donate_des").getJSONObject("data").getJSONArray("uploadlist");
		assertEquals(all.getJSONObject(0).getLong("_id"), (long) uploads(si).get(10));
	}

	// ------------------------------------------------------------------ job 3: complete a task

	/** A photo on the device, as the camera or the picker hands it back. */
	static Uri photo() throws Exception {
		Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		File f = new File(Host.app().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aPhotoWithTextCompletesTheTaskAndTheListsReload() throws Exception {
		HomeCron home = home("seed-dev-10001");
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		tapTask(home, "拍一张今天的早餐");
		ShowInfo si = Robolectric.buildActivity(ShowInfo.class, new ShadowActivityResult((Activity) start).intent).setup().get();
		Host.waitFor("the task's detail", () -> uploads(si).size() == 2);
		CheckBox agree = (CheckBox) si.findViewById(R.id.checkBox);
		View action = si.findViewById(R.id.cron_action_bt);
		agree.setChecked(false);
		assertFalse(action.isEnabled());
		agree.setChecked(true);
		assertTrue(action.isEnabled());

		action.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 系统相机
		ShadowActivity.IntentForResult cam = shadowOf(si).getNextStartedActivityForResult();
		assertEquals(CameraHelper.class.getName(), cam.intent.getComponent().getClassName());
		assertEquals(0, cam.intent.getIntExtra("camrea", -1));
		shadowOf(si).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("img", photo().toString()));
		Host.waitFor("the photo ready to submit", () -> shown(si, R.id.submitbt) && shown(si, R.id.uploadphoto));

		si.findViewById(R.id.submitbt).performClick(); // the task asks for text too
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.textcontent)).setText("我的早餐是包子");
		ask.findViewById(R.id.modal_confirm).performClick();
		Host.waitFor("the new upload first", () -> uploads(si).size() == 3);
		JSONObject mine = api("croninfo", "id=1&page=1&sortby=").getJSONObject("data").getJSONArray("uploadlist").getJSONObject(0);
		assertEquals(10001, mine.getLong("uid"));
		assertEquals("我的早餐是包子", mine.getString("textcontent"));
		assertEquals(mine.getLong("_id"), (long) uploads(si).get(0));
		File sent = new File(com.solrelin.cls.sCommon.getSDAppFileXPath(".tmp"), "qingke1229.tmp");
		assertArrayEquals(Files.readAllBytes(sent.toPath()), fetch(mine.getString("fileurl")));

		Host.waitFor("the task list without the done task", () -> !titles(home).contains("拍一张今天的早餐") && rows(home) == 10);
		si.finish();
		assertEquals(200, shadowOf(si).getResultCode());
	}

	@Test
	public void withoutANicknameTheTaskAsksForOneFirst() throws Exception {
		startAs("seed-dev-10007");
		ShowInfo si = openTask(2);
		View action = si.findViewById(R.id.cron_action_bt);
		action.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.nickname)).setText("新");
		ask.findViewById(R.id.modal_confirm).performClick();
		assertTrue(ask.isShowing()); // one letter is too short
		((EditText) ask.findViewById(R.id.nickname)).setText("新来的");
		ask.findViewById(R.id.modal_confirm).performClick();
		Host.waitFor("the nickname on the server", () -> "新来的".equals(me().optString("nickname")));

		action.performClick();
		Intent pick = shadowOf(si).getNextStartedActivityForResult().intent;
		assertEquals(com.solrelin.cls.PhotoSelecteHelper.class.getName(), pick.getComponent().getClassName());
	}

	/** The activity the start's tab started for a result, as the tab host hands it on. */
	static final class ShadowActivityResult {
		final Intent intent;

		ShadowActivityResult(Activity from) {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
			assertNotNull("a screen started for a result", r);
			intent = r.intent;
		}
	}
}

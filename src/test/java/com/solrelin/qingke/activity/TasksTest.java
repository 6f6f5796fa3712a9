/*
 * Drives the app's tasks screens in Robolectric as a seeded device would, and checks each visible
 * result against the server that Host.freshServer sets up before every test. The static helpers
 * come in layers. api() and me() read server state with the access key the app saved; home(),
 * startAs() and openTask() bring up a signed-in screen and wait for its first data. Smaller
 * helpers then read rows, titles and uploads off the widgets. Tests that go through the tab bar
 * need the shared start field, because HomeCron starts its screens from that start activity, so
 * the intents are read there.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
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
import com.solrelin.qingke.software.SoftwareListenerService;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		// The key is whatever the app saved under accesskey after signing in; before that it is
		// empty and the call goes out with an empty token.
		String key = Host.app().getSharedPreferences("qingke_public", 0).getString("accesskey", "");
		// The query is appended as given, so callers pass pairs already joined with & and not
		// escaped.
		try (InputStream in = new URL("https://qingke.example/" + action + ".api?accesstoken=" + key + "&" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The signed-in user's record on the server. */
	static JSONObject me() {
		try {
			// Checked exceptions become an AssertionError so me() can sit inside the conditions
			// given to Host.waitFor, where api() itself could not be called.
			return api("getuserinfo", "me=yes").getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// Set by home(); tests read the intents that the tasks tab started from it, because the tab's
	// screens start activities through this start.
	static StartActivity start;

	/** The tasks tab of a start as the seeded device, once its first page has arrived. */
	static HomeCron home(String device) {
		start = startAs(device);
		HomeCron home = (HomeCron) Host.tab(start, "HomeCron");
		// The first page can end in any of four states: rows in the grid, or one of the three
		// empty-state views, depending on the switch and the user. Waiting for any one of them
		// covers each case.
		Host.waitFor("the first page", () -> rows(home) > 0 || shown(home, R.id.cron_allno) || shown(home, R.id.cron_like_allno)
				|| shown(home, R.id.cron_allok));
		return home;
	}

	/** A start as the seeded device, signed in afresh (no other user's key kept). */
	static StartActivity startAs(String device) {
		// Clearing the whole preference file drops the earlier user's accesskey, so the sign-in
		// that follows is this device's own.
		Host.app().getSharedPreferences("qingke_public", 0).edit().clear().commit();
		return Host.startAs(device);
	}

	static GridView grid(HomeCron home) {
		// The pull-to-refresh widget wraps the real grid; rows, titles and taps all work on the
		// wrapped GridView.
		return ((PullToRefreshGridView) home.findViewById(R.id.gridView1)).getRefreshableView();
	}

	static int rows(HomeCron home) {
		ListAdapter a = grid(home).getAdapter();
		// Before the first answer arrives the grid has no adapter, so this reads 0 rather than
		// throwing.
		return a == null ? 0 : a.getCount();
	}

	static List<String> titles(HomeCron home) {
		List<String> r = new ArrayList<>();
		// Each adapter item is the task's JSON object from the server; optString gives an empty
		// title, not an exception, if the field is absent.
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
		// The widget keeps its listener in a private field, so it is read by reflection and called
		// directly, without faking a drag gesture.
		PullToRefreshBase.OnRefreshListener2<GridView> l = ReflectionHelpers.getField(gv, "mOnRefreshListener2");
		// A pull up asks for the next page; a pull down reloads from page one.
		if (up) l.onPullUpToRefresh(gv);
		else l.onPullDownToRefresh(gv);
	}

	/** A tap on the task row with this title (the row's picture takes the touch). */
	static void tapTask(HomeCron home, String title) {
		int i = titles(home).indexOf(title);
		assertTrue(title + " listed", i >= 0);
		// A fresh row view is built from the adapter, so the listeners the adapter binds for row i
		// are on it even if the grid never laid that row out.
		View row = grid(home).getAdapter().getView(i, null, grid(home));
		View pic = row.findViewById(R.id.itembigbox);
		// A down and an up at the same point, 10 ms apart, make a short tap with no movement and
		// no long press.
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A tap, then the main looper runs (the screens built with Butterknife take one tap at a time). */
	static void tap(Activity a, int id) {
		// performClick only posts work to the main looper; idling it runs that work before the
		// test reads the result.
		a.findViewById(id).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	static String toast() {
		// When no toast has been shown this returns the text "null", so the equality checks fail
		// cleanly instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}


	/** Opens the task as a row of the list does, and waits for its detail. */
	static ShowInfo openTask(long id) {
		// The id goes in as a long; the tests read it back with getLongExtra, so an int extra
		// would not be found.
		Intent i = new Intent(Host.app(), ShowInfo.class).putExtra("id", id);
		ShowInfo si = Robolectric.buildActivity(ShowInfo.class, i).setup().get();
		Host.waitFor("the task's detail", () -> text(si, R.id.cron_title).length() > 0);
		Host.waitFor("its steps", () -> ((android.view.ViewGroup) si.findViewById(R.id.steplist)).getChildCount() > 0);
		Host.runFor(200); // the uploads follow
		return si;
	}

	/** The uploads the detail lists, as the server's ids. */
	static List<Long> uploads(ShowInfo si) {
		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		List<Long> r = new ArrayList<>();
		// Only the rows between the header and footer views are uploads, and for those getItemId
		// is the upload's server _id.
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
			// Index 1 of the compound drawables is the top one, so each tab's icon sits above its
			// label.
			assertNotNull(b.getCompoundDrawables()[1]);
			// The label's first line must end above the bottom padding. Compound top padding
			// includes the icon, so this fails when the icon pushes the text out of the button.
			assertTrue("label of " + b.getText() + " fits under its icon",
					b.getCompoundPaddingTop() + b.getLineHeight() <= b.getHeight() - b.getPaddingBottom());
		}
	}

	// ------------------------------------------------------------------ browse

	@Test
	public void theListPagesToItsEndAndPullingDownReloads() throws Exception {
		HomeCron home = home("seed-dev-10001");
		// The server pages the full list ten at a time; pagecount 2 with 10 rows shown means page
		// two holds the rest.
		JSONObject first = api("cronlist", "page=1&isme=no");
		assertEquals(2, first.getJSONObject("pager").getInt("pagecount"));
		assertEquals(10, rows(home));
		assertEquals(first.getJSONArray("data").getJSONObject(0).getString("title"), titles(home).get(0));

		pull(home, true);
		// The second page adds a single task, so 10 + 1 = 11 rows.
		Host.waitFor("the second page", () -> rows(home) == 11);
		assertEquals(api("cronlist", "page=2&isme=no").getJSONArray("data").getJSONObject(0).getString("title"), titles(home).get(10));

		// With both pages loaded a further pull is answered with the end-of-list toast, and the
		// row count stays at 11.
		pull(home, true);
		assertEquals("已经没有更多任务了~", toast());
		assertEquals(11, rows(home));

		// The reload replaces the rows with page one, so the count drops back to 10 rather than
		// growing.
		pull(home, false);
		Host.waitFor("page one again", () -> rows(home) == 10);
	}

	@Test
	public void eachSwitchShowsItsRowsOrItsEmptyState() {
		HomeCron home = home("seed-dev-10001");
		// The favourites switch; this user has no favourite tasks yet, so only its empty view
		// shows.
		home.findViewById(R.id.unlike).performClick();
		Host.waitFor("no favourites", () -> shown(home, R.id.cron_like_allno));
		assertEquals(0, rows(home));

		// The switch for the user's own tasks: one task, and neither empty view may stay visible.
		home.findViewById(R.id.done).performClick();
		Host.waitFor("my tasks", () -> rows(home) == 1);
		assertEquals("晒出身边的绿色植物", titles(home).get(0));
		assertTrue(!shown(home, R.id.cron_like_allno) && !shown(home, R.id.cron_allno));

		HomeCron fresh = home("seed-dev-10007"); // no uploads yet
		fresh.findViewById(R.id.done).performClick();
		Host.waitFor("no tasks of mine", () -> shown(fresh, R.id.cron_allno));
		// The empty view's button leads back to the full list, which fills the first page of ten.
		fresh.findViewById(R.id.goto_cronlist_btn).performClick();
		Host.waitFor("all tasks", () -> rows(fresh) == 10);
		assertTrue(!shown(fresh, R.id.cron_allno));
	}

	// ------------------------------------------------------------------ open a task

	@Test
	public void aRowOpensItsTaskWithHeaderStepsAndUploads() throws Exception {
		HomeCron home = home("seed-dev-10001");
		tapTask(home, "轻客周年庆活动"); // a row with gotourl
		// A row that carries a gotourl opens the web screen from the start activity, not the
		// task's detail.
		Intent web = shadowOf((Activity) start).getNextStartedActivity();
		assertEquals(webBrowers.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example/m/cron/anniversary.html", web.getStringExtra("url"));

		// Both tips are sent before the task opens, so its first load already sorts 101 ahead of
		// 102.
		api("useraddfav", "type=donate&logid=101"); // two tips make 101 the most tipped upload
		api("useraddfav", "type=donate&logid=101");
		tapTask(home, "拍一张今天的早餐");
		// HomeCron starts the detail for a result; the intent is taken from the start activity and
		// then built by hand, because Robolectric does not launch it.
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

		// The newest-first sort has to reverse the order from the tip-count sort.
		si.findViewById(R.id.sort_new).performClick();
		Host.waitFor("the newest first", () -> uploads(si).equals(List.of(102L, 101L)));

		TextView search = (TextView) si.findViewById(R.id.search_bar);
		search.setText("豆浆");
		// The search runs on the keyboard's done action, not on each change of text.
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		Host.waitFor("the match", () -> uploads(si).equals(List.of(101L)));

		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		// The position of the first upload is the header count; 101 is passed as the row id.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 101);
		Intent photo = shadowOf(si).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), photo.getComponent().getClassName());
		// The pager gets the whole list of image URLs plus an index; the tapped upload's URL is
		// the entry at that index.
		assertEquals("https://qingke.example/img/log101.png",
				((List<?>) photo.getSerializableExtra("image_urls")).get(photo.getIntExtra("image_index", -1)));
	}

	@Test
	public void theUploadsPageByScrolling() throws Exception {
		startAs("seed-dev-10001");
		ShowInfo si = openTask(5);
		assertEquals(10, uploads(si).size());
		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		// Selecting the last row is how the list reaches its end, which loads the next page of
		// uploads.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		Host.waitFor("the second page", () -> uploads(si).size() == 11);
		// The second page is asked for in the default order, by tips, descending, and its first
		// upload must be the eleventh row.
		JSONArray all = api("croninfo", "id=5&page=2&sortby=donate_des").getJSONObject("data").getJSONArray("uploadlist");
		assertEquals(all.getJSONObject(0).getLong("_id"), (long) uploads(si).get(10));

		TextView search = (TextView) si.findViewById(R.id.search_bar);
		// The search goes to the server from page one, so a match found after scrolling comes back
		// as the only row.
		search.setText("宠物照10");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		Host.waitFor("the match alone, from the first page", () -> uploads(si).equals(List.of(120L)));
	}

	// ------------------------------------------------------------------ complete a task

	/** A photo on the device, as the camera or the picker hands it back. */
	static Uri photo() throws Exception {
		// A 1200×900 picture of one colour, written as a JPEG at quality 90; it gives the upload
		// code a real file to scale and send.
		Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		// Each call writes over the same cache file.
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
		// The camera feature is declared present so the screen offers the camera as a choice.
		shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		tapTask(home, "拍一张今天的早餐");
		ShowInfo si = Robolectric.buildActivity(ShowInfo.class, new ShadowActivityResult((Activity) start).intent).setup().get();
		Host.waitFor("the task's detail", () -> uploads(si).size() == 2);
		CheckBox agree = (CheckBox) si.findViewById(R.id.checkBox);
		View action = si.findViewById(R.id.cron_action_bt);
		// The agree box must be ticked before the action button becomes enabled; unticking
		// disables it again.
		agree.setChecked(false);
		assertFalse(action.isEnabled());
		agree.setChecked(true);
		assertTrue(action.isEnabled());

		action.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 系统相机
		ShadowActivity.IntentForResult cam = shadowOf(si).getNextStartedActivityForResult();
		assertEquals(CameraHelper.class.getName(), cam.intent.getComponent().getClassName());
		// The camera helper is told which source to use through the extra camrea; 0 is the system
		// camera picked above.
		assertEquals(0, cam.intent.getIntExtra("camrea", -1));
		// The helper's result hands back the photo as a URI string under img, as CameraHelper
		// would.
		shadowOf(si).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("img", photo().toString()));
		Host.waitFor("the photo ready to submit", () -> shown(si, R.id.submitbt) && shown(si, R.id.uploadphoto));

		si.findViewById(R.id.submitbt).performClick(); // the task asks for text too
		// The text dialog is the newest dialog; its confirm button sends the photo and the text
		// together.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.textcontent)).setText("我的早餐是包子");
		ask.findViewById(R.id.modal_confirm).performClick();
		Host.waitFor("the new upload first", () -> uploads(si).size() == 3);
		// With no sort given, the server lists the newest upload first, so index 0 is the one just
		// sent.
		JSONObject mine = api("croninfo", "id=1&page=1&sortby=").getJSONObject("data").getJSONArray("uploadlist").getJSONObject(0);
		assertEquals(10001, mine.getLong("uid"));
		assertEquals("我的早餐是包子", mine.getString("textcontent"));
		assertEquals(mine.getLong("_id"), (long) uploads(si).get(0));
		// The bytes the app wrote to this temp file must be exactly what the server now serves for
		// the upload.
		File sent = new File(com.solrelin.cls.sCommon.getSDAppFileXPath(".tmp"), "qingke1229.tmp");
		assertArrayEquals(Files.readAllBytes(sent.toPath()), fetch(mine.getString("fileurl")));

		// Completing the task makes the tasks tab reload. The done task leaves the list and the
		// page still fills to ten.
		Host.waitFor("the task list without the done task", () -> !titles(home).contains("拍一张今天的早餐") && rows(home) == 10);
		si.finish();
		// The detail returns 200 as its result when it closes after a completed upload.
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
		// A name of one character is refused and the dialog stays open.
		assertTrue(ask.isShowing()); // one letter is too short
		((EditText) ask.findViewById(R.id.nickname)).setText("新来的");
		ask.findViewById(R.id.modal_confirm).performClick();
		Host.waitFor("the nickname on the server", () -> "新来的".equals(me().optString("nickname")));

		// With the nickname set, the same button goes on to the photo picker.
		action.performClick();
		Intent pick = shadowOf(si).getNextStartedActivityForResult().intent;
		assertEquals(com.solrelin.cls.PhotoSelecteHelper.class.getName(), pick.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ one upload with its comments, favourites

	/** The upload's comments screen, opened from its row in the task's detail. */
	static CommentActivity comments(ShowInfo si, long upload) {
		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		// The adapter position is the upload's place among the uploads plus the header rows.
		int i = uploads(si).indexOf(upload) + lv.getHeaderViewsCount();
		// The comment button belongs to a row view built fresh from the adapter; its click starts
		// CommentActivity from the detail.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_comment).performClick();
		return commentsOf(shadowOf(si).getNextStartedActivity());
	}

	static CommentActivity commentsOf(Intent i) {
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		CommentActivity ca = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		Host.waitFor("the upload and its comments", () -> text(ca, R.id.item_nickname).length() > 0);
		return ca;
	}

	static CommentActivity comments(long upload) {
		return commentsOf(new Intent(Host.app(), CommentActivity.class).putExtra("_id", upload));
	}

	static ListView commentList(CommentActivity ca) {
		return (ListView) ca.findViewById(R.id.comment_list);
	}

	static int commentRows(CommentActivity ca) {
		// The count takes away only header views; the comment list is not read as having footers.
		return commentList(ca).getAdapter().getCount() - commentList(ca).getHeaderViewsCount();
	}

	static View commentRow(CommentActivity ca, int i) {
		ListView lv = commentList(ca);
		// i counts comments from 0; the headers come before them in adapter positions.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static JSONArray serverComments(long upload) throws Exception {
		// The server's first page of comments, newest first, as the tests below rely on.
		return api("cronext", "type=postlist&logid=" + upload + "&page=1").getJSONArray("data");
	}

	@Test
	public void anUploadShowsItsCommentsTakesANewOneAndLikes() throws Exception {
		HomeCron home = home("seed-dev-10001");
		CommentActivity ca = comments(openTask(1), 101);
		assertEquals("小红", text(ca, R.id.item_nickname));
		assertEquals("今天的早餐是豆浆油条", text(ca, R.id.item_textcontent));
		assertEquals("1", text(ca, R.id.item_like_btn));
		assertEquals("0", text(ca, R.id.play_tour));
		// The upload starts with one like, no tips and one seeded comment.
		assertEquals(1, commentRows(ca));
		assertEquals("看起来很好吃", ((TextView) commentRow(ca, 0).findViewById(R.id.comment_text)).getText().toString());

		((EditText) ca.findViewById(R.id.comment_et)).setText("真香");
		ca.findViewById(R.id.post_comment_btn).performClick();
		Host.waitFor("the new comment", () -> commentRows(ca) == 2);
		// The server puts the new comment first, and it records the signed-in user as its author.
		JSONObject newest = serverComments(101).getJSONObject(0);
		assertEquals("真香", newest.getString("msg"));
		assertEquals(10001, newest.getLong("uid"));

		ca.findViewById(R.id.item_like_btn).performClick();
		Host.waitFor("the like", () -> text(ca, R.id.item_like_btn).equals("2"));
		// The upload's favourite count and this user's favourite flag come back in the info object
		// of the same postlist call.
		JSONObject info = api("cronext", "type=postlist&logid=101&page=1").getJSONObject("info");
		assertEquals(2, info.getInt("favcount"));
		assertEquals("yes", info.getString("isfav"));

		int seeded = 1; // 201, older than the new one
		// After the new comment the seeded one moves to index 1, both on the screen and on the
		// server.
		commentRow(ca, seeded).findViewById(R.id.item_like_btn).performClick();
		Host.waitFor("the comment's like", () -> ((TextView) commentRow(ca, seeded).findViewById(R.id.item_like_btn)).getText().toString().equals("1"));
		assertTrue(serverComments(101).getJSONObject(seeded).getBoolean("favstatus"));

		// the liked upload's task is now a favourite
		home.findViewById(R.id.unlike).performClick();
		Host.waitFor("the favourite task", () -> titles(home).equals(List.of("拍一张今天的早餐")));
	}

	@Test
	public void commentsPageByScrolling() throws Exception {
		startAs("seed-dev-10001");
		// The 21 comments added here plus the upload's one seeded comment make 22 in all.
		for (int i = 0; i < 21; i++) api("cronext", "type=postadd&logid=103&msg=c" + i);
		CommentActivity ca = comments(103);
		// The first page holds 20 comments.
		assertEquals(20, commentRows(ca));
		commentList(ca).setSelection(commentList(ca).getAdapter().getCount() - 1);
		// Scrolling to the end loads the last 2 of the 22.
		Host.waitFor("the second page", () -> commentRows(ca) == 22);
	}

	// ------------------------------------------------------------------ donate

	static void donate(CommentActivity ca, String button) {
		// The tip count view is also the tip button; it opens the payment dialog.
		ca.findViewById(R.id.play_tour).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Every tip is 0.10; the commit button's label shows whether the wallet can pay it or must
		// be recharged first.
		assertEquals("打赏对方0.10元", ((TextView) d.findViewById(R.id.may_tx)).getText().toString());
		TextView commit = (TextView) d.findViewById(R.id.btn_commit);
		assertEquals(button, commit.getText().toString());
		commit.performClick();
	}

	@Test
	public void aTipMovesMoneyAndCountsAndTooSmallABalanceIsRefused() throws Exception {
		startAs("seed-dev-10008");
		CommentActivity ca = comments(101);
		donate(ca, "确认支付");
		Host.waitFor("the tip", () -> text(ca, R.id.play_tour).equals("1"));
		assertEquals("打赏成功", toast());
		// The balance left is 0.05, so the next 0.10 tip is more than the wallet holds.
		assertEquals(0.05, me().getDouble("noReviewMoney"), 0.001);

		donate(ca, "确认支付"); // the screen still holds the old balance; the server refuses
		Host.waitFor("the server's answer", () -> toast().equals("余额不足，请先充值"));
		assertEquals("1", text(ca, R.id.play_tour));
		assertEquals(0.05, me().getDouble("noReviewMoney"), 0.001);

		startAs("seed-dev-10003"); // nothing in the wallet: the upload's button in the task offers to recharge
		ShowInfo si = openTask(1);
		ListView lv = (ListView) si.findViewById(R.id.listviewbox);
		lv.getAdapter().getView(uploads(si).indexOf(101L) + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.play_tour).performClick();
		TextView commit = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit);
		assertEquals("充值", commit.getText().toString());
		commit.performClick();
		// Recharging opens the wallet for a result, with goTo set to pay.
		ShadowActivity.IntentForResult pay = shadowOf(si).getNextStartedActivityForResult();
		assertEquals(MyWalletActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals("pay", pay.intent.getStringExtra("goTo"));
		// A cancelled recharge must leave the task's detail open.
		shadowOf(si).receiveResult(pay.intent, Activity.RESULT_CANCELED, null); // back from the wallet without paying
		assertFalse(si.isFinishing());
	}

	// ------------------------------------------------------------------ report

	static ComplainActivity complaint(Activity from) {
		// The report screen is started as a plain activity from whichever screen raised it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(ComplainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(null, shadowOf(from).getNextStartedActivity()); // one report screen only
		return Robolectric.buildActivity(ComplainActivity.class, i).setup().get();
	}

	@Test
	public void aReportOfATaskReachesTheServerWithItsPosterAndAReasonIsRequired() {
		startAs("seed-dev-10001");
		ShowInfo si = openTask(2);
		si.findViewById(R.id.cron_from_source).performClick(); // a user's task links to its poster
		Intent poster = shadowOf(si).getNextStartedActivity();
		assertEquals(UserHomepage.class.getName(), poster.getComponent().getClassName());
		assertEquals(10002L, poster.getLongExtra("uid", 0));
		assertTrue(shown(si, R.id.complain_btn));
		si.findViewById(R.id.complain_btn).performClick();
		ComplainActivity c = complaint(si);
		// Sending with no reason chosen is refused first, then sending with no text; each step
		// shows its own toast.
		tap(c, R.id.complain_comit);
		assertEquals("请选择投诉性质", toast());
		// img1 picks the first reason, which reaches the server as the property value asserted
		// below.
		tap(c, R.id.img1);
		tap(c, R.id.complain_comit);
		assertEquals("请填写投诉原因", toast());
		((EditText) c.findViewById(R.id.complain_edt)).setText("盗用别人的照片");
		tap(c, R.id.complain_comit);
		Host.waitFor("the answer", () -> Host.dialogText().equals("举报已提交，我们会尽快处理"));
		// The reports the server recorded, oldest first. For a task the data id is the poster's
		// uid and the data text is the task's title.
		Map<String, Object> r = com.solrelin.stub.StubServer.start().reports().get(0);
		assertEquals("publishcron", r.get("reporttype"));
		assertEquals("10002", r.get("dataid"));
		assertEquals("广告", r.get("property"));
		assertEquals("盗用别人的照片", r.get("report"));
		assertEquals("晒出身边的绿色植物", r.get("datatext"));
	}

	@Test
	public void anUploadAndACommentAreReportedAgainstTheirAuthors() {
		startAs("seed-dev-10001");
		CommentActivity ca = comments(101);
		// The upload's menu button opens a sheet with report and share.
		ca.findViewById(R.id.next_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_complain).performClick();
		ComplainActivity c = complaint(ca);
		assertEquals("usercron", c.getIntent().getStringExtra("reporttype"));
		assertEquals("10002", c.getIntent().getStringExtra("dataid"));
		assertEquals("今天的早餐是豆浆油条", text(c, R.id.complain_content));

		// Each comment row has its own report button. The report names the comment's author,
		// 10003, not the upload's.
		commentRow(ca, 0).findViewById(R.id.item_report_btn).performClick();
		ComplainActivity cc = complaint(ca);
		assertEquals("cronpost", cc.getIntent().getStringExtra("reporttype"));
		assertEquals("10003", cc.getIntent().getStringExtra("dataid"));
		tap(cc, R.id.img6);
		((EditText) cc.findViewById(R.id.complain_edt)).setText("骂人");
		tap(cc, R.id.complain_comit);
		// The upload's report screen was only opened, so the comment's report is the only one
		// recorded.
		Host.waitFor("the report", () -> com.solrelin.stub.StubServer.start().reports().size() == 1);
		assertEquals("看起来很好吃", com.solrelin.stub.StubServer.start().reports().get(0).get("datatext"));
	}

	// ------------------------------------------------------------------ share

	/** Shares through the sheet's button and answers the share stand-in; returns what it offered to share. */
	static String share(Dialog sheet, int button, boolean send) {
		// Each share button raises an alert dialog; its message holds what would be shared.
		sheet.findViewById(button).performClick();
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String shared = shadowOf(d).getMessage().toString();
		// The positive button sends and the negative one cancels; runFor then lets the result come
		// back.
		d.getButton(send ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.runFor(100);
		return shared;
	}

	@Test
	public void aTaskAndAnUploadAreSharedAndTheResultIsToasted() {
		startAs("seed-dev-10001");
		ShowInfo si = openTask(1);
		si.findViewById(R.id.share_bt).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(share(sheet, R.id.share_wxfriend, false).contains("http://qingke.example/mshare/info/1.html"));
		// A cancelled share must not toast success.
		assertFalse("分享成功".equals(toast()));
		assertTrue(share(sheet, R.id.share_wxcircle, true).contains("http://qingke.example/mshare/info/1.html"));
		assertEquals("分享成功", toast());

		// Clears the earlier success toast so the upload's share has to raise its own.
		ShadowToast.reset();
		CommentActivity ca = comments(101);
		ca.findViewById(R.id.next_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
		assertTrue(share(ShadowDialog.getLatestDialog(), R.id.share_qzone, true).contains("http://app.example/mshare/infolog/101.html"));
		assertEquals("分享成功", toast());
	}

	// ------------------------------------------------------------------ location

	@Test
	public void theFixGoesToTheServerOnlyWhenTheUserMoved() {
		try {
			System.setProperty("stub.latitude", "22.55"); // under 1 km from the seeded 22.543099,114.057868
			System.setProperty("stub.longitude", "114.06");
			startAs("seed-dev-10001");
			// Allows time for a fix to be sent; the stored location must keep its seeded value
			// because the move is under 1 km.
			Host.runFor(1500);
			assertEquals("[22.543099,114.057868]", me().optJSONArray("location").toString());

			System.setProperty("stub.latitude", "23.13"); // Guangzhou
			System.setProperty("stub.longitude", "113.26");
			startAs("seed-dev-10001");
			Host.waitFor("the new position", () -> "[23.13,113.26]".equals(String.valueOf(me().optJSONArray("location"))));
			assertEquals("CN", me().optString("country"));
			assertEquals(23.13, com.solrelin.global.BaseApplication.myLatitude, 1e-9);
		} finally {
			// The properties are process-wide, so they are cleared even when an assertion fails,
			// or later tests would see these coordinates.
			System.clearProperty("stub.latitude");
			System.clearProperty("stub.longitude");
		}
	}

	// ------------------------------------------------------------------ app-wall task

	static final String WALL_APP = "com.example.qinguc";

	/** The system's part: it binds the listener service the task asks for; returns the service. */
	static SoftwareListenerService listenerService() {
		// The service is created directly, and its binder is registered for its component, so a
		// bindService from the task gets this instance.
		SoftwareListenerService svc = Robolectric.buildService(SoftwareListenerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(Host.app(), SoftwareListenerService.class), svc.onBind(new Intent()));
		return svc;
	}

	/** The device's foreground app: the task's app or not, for so many seconds of the listener's polling. */
	static void play(boolean wallApp, int seconds) {
		// The device shows a single running process, the task's app or the launcher, marked
		// foreground.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(wallApp ? WALL_APP : "com.android.launcher", 1,
				new String[] {wallApp ? WALL_APP : "com.android.launcher"});
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) Host.app().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
		// Moving the main looper's clock forward this many seconds runs that many seconds of the
		// listener's polling with that app in front.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	static View step(ShowInfo si, int i) {
		// A step's text view is the stepdes child of the step's view in steplist.
		return ((android.view.ViewGroup) si.findViewById(R.id.steplist)).getChildAt(i).findViewById(R.id.stepdes);
	}

	/** The task's app, downloaded through its step (the download stand-in fetches what the server serves). */
	static void download(ShowInfo si) throws Exception {
		step(si, 0).performClick();
		// A one-element array, because the waitFor lambda cannot assign a local variable; it keeps
		// the intent it found.
		Intent[] install = new Intent[1];
		Host.waitFor("the install", () -> (install[0] = shadowOf(si).getNextStartedActivity()) != null);
		// The install intent carries the APK MIME type, and the saved file must match the server's
		// download byte for byte.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(android.os.Environment.getExternalStorageDirectory(), "AiQingke/轻UC.apk");
		assertArrayEquals(fetch("http://app.example/down/qinguc.apk"), Files.readAllBytes(apk.toPath()));
	}

	static List<Map<String, Object>> plays() {
		return com.solrelin.stub.StubServer.start().plays();
	}

	@Test
	public void aWallTaskDownloadsStartsAndReportsItsAppOnceUsedLongEnough() throws Exception {
		startAs("seed-dev-10001");
		// The user's lottery chances before the task, under the field name socre.
		long chances = me().getLong("socre");
		listenerService();
		ShowInfo si = openTask(3);
		assertEquals("完成此任务将获得2次抽奖机会!", text(si, R.id.des));
		// A wall task shows the progress check in place of the usual action button.
		assertTrue(shown(si, R.id.show_check_wall) && !shown(si, R.id.cron_action_bt));
		download(si);
		step(si, 1).performClick();
		assertEquals(new ComponentName(WALL_APP, WALL_APP + ".MainActivity"), shadowOf(si).getNextStartedActivity().getComponent());

		// 179 seconds is one short of the 180 needed, so nothing is reported yet.
		play(true, 179);
		Thread.sleep(300); // a report, if any, reaches the server
		assertTrue(plays().isEmpty());
		// One more second makes 180 unbroken seconds; the report carries status 1, keep_time 180
		// and the task's id.
		play(true, 1);
		Host.waitFor("the report", () -> plays().size() == 1);
		Map<String, Object> done = plays().get(0);
		assertEquals("1", done.get("status"));
		assertEquals("180", done.get("keep_time"));
		assertEquals("3", done.get("cron_id"));
		Host.waitFor("the reward", () -> me().optLong("socre") == chances + 2);
		assertEquals("任务完成，奖励稍后会发送至您的账户", toast());
		// Further use after the report must not report again.
		play(true, 60);
		assertEquals(1, plays().size()); // reported once

		// A fresh detail of the same task now reads its progress as done.
		ShowInfo again = openTask(3);
		again.findViewById(R.id.show_check_wall).performClick();
		assertEquals("当前任务进度：已完成", Host.dialogText());
	}

	@Test
	public void wallTimeCountsOnlyUnbrokenUseAndLeavingEarlyReportsIt() throws Exception {
		startAs("seed-dev-10003");
		SoftwareListenerService svc = listenerService();
		ShowInfo si = openTask(3);
		si.findViewById(R.id.show_check_wall).performClick();
		assertEquals("当前任务进度：未完成", Host.dialogText());
		// The app is in front before it was downloaded through the task, and those 100 seconds do
		// not count.
		play(true, 100); // not downloaded through the app: no time counts
		download(si);
		// Two runs of 100 seconds split by one second away do not add to 200; neither reaches 180,
		// so no report is sent.
		play(true, 100);
		play(false, 1); // the app left the foreground: the count starts again
		play(true, 100);
		Thread.sleep(300); // a report, if any, reaches the server
		assertTrue(plays().isEmpty());

		// Unbinding with time counted sends a report with status 0 and the last unbroken run, 100,
		// not 200.
		svc.onUnbind(new Intent()); // the user left the task's screen; the system unbinds the listener
		Host.waitFor("the report of the early leave", () -> plays().size() == 1);
		assertEquals("0", plays().get(0).get("status"));
		assertEquals("100", plays().get(0).get("keep_time"));
		assertEquals("可惜咯~~再坚持一会任务就完成了", toast());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void aLinkInAStepShowsInItsColourAndOpensInTheBrowser() {
		startAs("seed-dev-10001");
		ShowInfo si = openTask(12);
		// The step's text is styled: the link's words carry a colour span and a click span.
		android.text.Spanned t = (android.text.Spanned) ((TextView) step(si, 0)).getText();
		int at = t.toString().indexOf("计步方法");
		android.text.style.ForegroundColorSpan[] colour = t.getSpans(at, at + 1, android.text.style.ForegroundColorSpan.class);
		assertEquals(si.getResources().getColor(R.color.white), colour[0].getForegroundColor());
		// Calling the click span directly opens the web screen with the link's URL.
		t.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(step(si, 0));
		Intent web = shadowOf(si).getNextStartedActivity();
		assertEquals(webBrowers.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example/m/steps.html", web.getStringExtra("url"));
	}

	@Test
	public void theUserCentreNoticeShowsTheUserCentreTab() {
		StartActivity sa = startAs("seed-dev-10001");
		Host.tab(sa, "HomeCron");
		// The notice goes out as a broadcast with type showGotoUcenter while the tasks tab is
		// showing.
		new com.solrelin.cls.sCommon(sa).sendBroadCast("type", "showGotoUcenter");
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Tab index 4 is the fifth button, radio_button4.
		assertEquals(4, sa.getTabHost().getCurrentTab());
	}

	/** The activity the start's tab started for a result, as the tab host hands it on. */
	static final class ShadowActivityResult {
		/**
		 * The intent HomeCron started for a result, kept so the test can build the started screen
		 * itself.
		 */
		final Intent intent;

		ShadowActivityResult(Activity from) {
			// Reading the next started-for-result intent consumes it, so each instance takes the
			// next one in turn.
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
			assertNotNull("a screen started for a result", r);
			intent = r.intent;
		}
	}
}

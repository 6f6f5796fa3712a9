/*
 * Robolectric tests that drive the picture pager, saving a picture reached from a task step's
 * link, the two map screens and two pull-to-refresh screens, each against a server reset before
 * every test. Several tests reach their screens through helpers statically imported from
 * DiscoverTest and read private map and spinner state through its field helper. The helpers here
 * work together with those: shownPhoto picks the pager page in view, install registers a fake app
 * with the shadow package manager so the map's chooser can find it, and drag plays a pull-down
 * gesture into a view.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static com.solrelin.qingke.activity.DiscoverTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.map.MapView;
import com.baidu.stub.StubGeo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.qingke.R;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The photo viewer, saving a picture, the map screens and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class PhotosAndMapTest {

	@Before
	public void server() {
		// Runs before every test, so no test sees the requests, codes or users another test left
		// on the server.
		Host.freshServer();
	}

	@Test
	public void theViewerShowsTheTappedPictureOfAPostAndZooms() {
		PageText pt = circle("seed-dev-10001");
		android.widget.GridView grid = (android.widget.GridView) post(page(pt, 0), 0).findViewById(R.id.scroll_img);
		// Adapter position 1 is the post's second picture, so the pager must open on item 1 of a
		// two-item set, as the asserts below check.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.backgroud_iv).performClick();
		ImagePagerActivity v = opened(ImagePagerActivity.class);
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		// The picture loads asynchronously and the pager lays out its pages later, so shownPhoto
		// can return null, or a view without a drawable, until both have happened.
		Host.waitFor("the picture", () -> shownPhoto(pager) != null && shownPhoto(pager).getDrawable() != null);
		uk.co.senab.photoview.PhotoView photo = shownPhoto(pager);
		// Setting and reading back a scale of 2 checks that the shown page is a PhotoView that
		// accepts zoom.
		photo.setScale(2f);
		assertEquals(2f, photo.getScale(), 0.01);
		pager.setCurrentItem(0);
		// The indicator is the one-based position over the count: item 0 of 2 reads 1/2.
		assertEquals("1/2", ((TextView) v.findViewById(R.id.indicator)).getText().toString());
		v.finish();
		// Opened from a post's grid, finishing must queue the zoom_exit animation; the next test
		// checks that a viewer opened by a plain intent does not.
		assertEquals(R.anim.zoom_exit, shadowOf(v).getPendingTransitionExitAnimationResourceId());
	}

	/** The PhotoView of the viewer's current page. */
	static uk.co.senab.photoview.PhotoView shownPhoto(ViewPager pager) {
		// A page is the current one when its left edge equals the pager's scroll offset: with page
		// width W, item 1 sits at left W and the pager is scrolled to W.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) return (uk.co.senab.photoview.PhotoView) page.findViewById(R.id.image);
		}
		// No child lines up before the pager's first layout, and callers waiting on the result
		// treat null as not yet shown.
		return null;
	}

	@Test
	public void theViewerShowsTipsFromTheGivenIndex() {
		// The lists are LinkedLists, which are Serializable but not ArrayLists, so putExtra takes
		// its Serializable overload for both the urls and the tips.
		Intent i = new Intent(Host.app(), ImagePagerActivity.class).putExtra("image_urls", new java.util.LinkedList<>(List.of(
				"https://qingke.example/img/a.png", "https://qingke.example/img/b.png", "https://qingke.example/img/c.png")))
				.putExtra("image_tips", new java.util.LinkedList<>(List.of("甲", "乙", "丙"))).putExtra("image_index", 2);
		ImagePagerActivity v = Robolectric.buildActivity(ImagePagerActivity.class, delivered(i)).setup().get();
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		// Gives the pager time to settle on the requested index before its state is read.
		Host.runFor(200);
		assertEquals(2, pager.getCurrentItem());
		// Index 2 of three urls reads 3/3 after the one-based shift.
		assertEquals("3/3", ((TextView) v.findViewById(R.id.indicator)).getText().toString());
		// The tip shown is the one at the same index as the url, here the third of the three.
		assertEquals("丙", ((TextView) shownPhoto(pager).getRootView().findViewById(R.id.image_desc)).getText().toString());
		v.finish();
		assertTrue(R.anim.zoom_exit != shadowOf(v).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void aStepLinksPictureIsSavedToTheDownloadFolder() throws Exception {
		String url = "https://qingke.example/img/step-poster.png";
		// A bare activity is enough as the context and parent for the step adapter; no screen of
		// the app is needed to reach the link.
		android.app.Activity task = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		android.widget.LinearLayout steps = new android.widget.LinearLayout(task);
		com.solrelin.qingke.adapter.cronStepListAdapter a = new com.solrelin.qingke.adapter.cronStepListAdapter(task, steps);
		// The step text carries an HTML anchor, which becomes a ClickableSpan in the bound
		// TextView.
		a.addItem(new org.json.JSONObject().put("num", 1).put("text", "保存<a href=\"" + url + "\">活动海报</a>"));
		a.notifyDataSetChanged();
		TextView step = (TextView) steps.getChildAt(0).findViewById(R.id.stepdes);
		android.text.Spanned linked = (android.text.Spanned) step.getText();
		// Clicking the first span of the step text is what opens the save screen.
		linked.getSpans(0, linked.length(), android.text.style.ClickableSpan.class)[0].onClick(step);
		savePic s = opened(savePic.class);
		Host.waitFor("the picture", () -> ((ImageView) s.findViewById(R.id.imgv)).getDrawable() != null);
		s.findViewById(R.id.btn_save).performClick();
		// The saved message gives the path below external storage, which must lie in the Download
		// folder.
		Host.waitFor("the saved message", () -> Host.dialogText().startsWith("图片已保存至SD卡：/Download/"));
		// Cutting the fixed prefix leaves the relative path, later resolved against the external
		// storage directory.
		String where = Host.dialogText().substring("图片已保存至SD卡：".length());
		assertTrue(where, where.endsWith(".png"));
		File saved = new File(Environment.getExternalStorageDirectory(), where);
		byte[] served;
		// The url is read again here so the saved file can be compared byte for byte with what the
		// server returns for it.
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void theMapShowsTheTargetAndTheOwnPositionAndGoOffersTheInstalledMapApps() throws Exception {
		// maplatitude and maplongitude are the target, and mLantitude and mLongtitude the own
		// position; the route checks below find them as dlat and slat.
		Intent i = new Intent(Host.app(), PositionMapActivity.class).putExtra("maplatitude", 39.999).putExtra("maplongitude", 116.275)
				.putExtra("mapname", "颐和园").putExtra("mapaddress", "海淀区新建宫门路19号").putExtra("mapcity", "北京").putExtra("mapposition", 1)
				.putExtra("mLantitude", 39.915).putExtra("mLongtitude", 116.404);
		PositionMapActivity m = Robolectric.buildActivity(PositionMapActivity.class, i).setup().get();
		assertEquals("颐和园", ((TextView) m.findViewById(R.id.map_name)).getText().toString());
		assertEquals("海淀区新建宫门路19号", ((TextView) m.findViewById(R.id.map_address)).getText().toString());
		Object map = ((MapView) m.findViewById(R.id.bmapView)).getMap();
		List<Object> markers = field(map, "markers");
		// Only the target gets a marker, placed at the target latitude.
		assertEquals(1, markers.size());
		assertEquals(39.999, ((LatLng) field(markers.get(0), "position")).latitude, 1e-9);
		// The own position arrives from the location stub after setup, so its data is waited for
		// before being compared with StubGeo.
		Host.waitFor("the own position", () -> field(map, "myLocationData") != null);
		assertEquals(StubGeo.latitude(), (double) field(field(map, "myLocationData"), "latitude"), 1e-6);

		// no map app: the market page of Baidu Map
		m.findViewById(R.id.go_alimap).performClick();
		// nextIntent gives the activity started by the click; with no map app installed it is a
		// market page for the package named in its data.
		Intent market = nextIntent();
		assertEquals(Uri.parse("market://details?id=com.baidu.BaiduMap"), market.getData());
		// Amap installed: the chooser lists it alone, and it gets a driving route
		install("com.autonavi.minimap", "高德地图");
		m.findViewById(R.id.go_alimap).performClick();
		View chooser = dialog().findViewById(android.R.id.content);
		assertEquals(View.GONE, chooser.findViewById(R.id.baidu_ll).getVisibility());
		assertEquals("高德地图", text(chooser, R.id.name_map1));
		chooser.findViewById(R.id.gaode_ll).performClick();
		Uri route = nextIntent().getData();
		// The route names the app as its source and runs from the own position (slat 39.915) to
		// the target (dlat 39.999).
		assertEquals("qingke", route.getQueryParameter("sourceApplication"));
		assertEquals("39.915", route.getQueryParameter("slat"));
		assertEquals("39.999", route.getQueryParameter("dlat"));
		// Baidu Map too: its route intent
		install("com.baidu.BaiduMap", "百度地图");
		m.findViewById(R.id.go_alimap).performClick();
		chooser = dialog().findViewById(android.R.id.content);
		assertEquals("百度地图", text(chooser, R.id.name_map));
		chooser.findViewById(R.id.baidu_ll).performClick();
		Intent baidu = nextIntent();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		assertTrue(baidu.getDataString(), baidu.getDataString().contains("destination=latlng:39.999,116.275"));
		// The trailing ampersand checks that the city given as mapcity forms the whole region
		// value and that another parameter follows it.
		assertTrue(baidu.getDataString(), baidu.getDataString().contains("region=北京&"));
	}

	static void install(String pkg, String label) {
		// The fake app needs only a package name and an ApplicationInfo with a non-localized
		// label, which is the label read without resources.
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(Host.app().getPackageManager()).installPackage(p);
	}

	@Test
	public void theOwnPositionMapShowsWhereTheDeviceIs() {
		BaiduMapActivity b = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
		// BaiduMapActivity's MapView is taken as the first child of the content frame, since no id
		// is used for it here.
		MapView view = (MapView) ((android.view.ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
		Object map = view.getMap();
		Host.waitFor("the own position", () -> field(map, "myLocationData") != null);
		// The map centres on the stub's own position and has my-location display turned on.
		assertEquals(StubGeo.longitude(), ((LatLng) field(map, "target")).longitude, 1e-6);
		assertTrue((boolean) field(map, "myLocationEnabled"));
	}

	@Test
	public void theTestScreensPullStopsAndTheIntegralWallsPullLoadsFromTheServer() {
		// The refresh test screen must start refreshing on a pull and stop on its own within 1300
		// ms.
		RefreshTestActivity r = Robolectric.buildActivity(RefreshTestActivity.class).setup().get();
		PullToRefreshView spinner = (PullToRefreshView) r.findViewById(R.id.pull_to_refresh);
		drag(spinner);
		assertTrue((boolean) field(spinner, "refreshing"));
		Host.runFor(1300);
		assertFalse((boolean) field(spinner, "refreshing"));

		Host.startAs("seed-dev-10001");
		IntegralWallActivity w = Robolectric.buildActivity(IntegralWallActivity.class).setup().get();
		PullToRefreshListView apps = (PullToRefreshListView) w.findViewById(R.id.app_list);
		ListView list = apps.getRefreshableView();
		// The header count is taken before the pull, so the later row count leaves out headers and
		// footers alike.
		int headers = list.getHeaderViewsCount();
		drag(apps);
		// Three data rows must come from the server once refreshing has ended; getItem at headers
		// plus one is then the second of them.
		Host.waitFor("the items from the server in place of the first rows", () -> !apps.isRefreshing() && list.getAdapter().getCount() - headers - list.getFooterViewsCount() == 3);
		assertEquals("每天都有现金大奖", list.getAdapter().getItem(headers + 1));
	}

	/** The user's pull-down gesture on a view. */
	static void drag(View v) {
		// Times start at 0 and grow by 10 ms per event, giving a down at y 10, twenty moves from
		// 30 to 600 in steps of 30 and an up at 600 at 210 ms.
		long t = 0;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t += 10, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t + 10, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
		// Lets the view react to the released pull before the caller checks its state.
		Host.runFor(100);
	}
}

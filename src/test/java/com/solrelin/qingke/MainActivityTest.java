/*
 * A Robolectric test of MainActivity. The stub server is reset before each test, a seeded user
 * signs in, and the screen is opened from an explicit intent. Every view check compares the screen
 * with what the same API query returns to the same user. The test walks the undone and done task
 * lists in the grid, then the lottery tab's prize money, prize descriptions and winners list. It
 * then returns to the first tab and taps a task, which must start ShowInfo with that task's id.
 * The Config installs the host package's tab shadows, so the activity's tabs run while the test
 * runs.
 */
package com.solrelin.qingke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.activity.ShowInfo;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The older home screen (nothing starts it): opened from its own intent, it shows the task grid and the lottery day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class MainActivityTest {

	@Before
	public void fresh() {
		Host.freshServer(); // the start registers push tokens, MainActivity updates the user
	}

	/** What the server answers the signed-in user for this action and query. */
	private static JSONObject api(sCommon so, String action, String query) throws Exception {
		// Reads the whole response as UTF-8 text and parses it as one JSON object. The stream is
		// closed even when parsing fails.
		try (InputStream in = new URL(so.apiUrl(action) + "&" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void showsTheTasksTheLotteryDayAndOpensATask() throws Exception {
		Host.startAs("seed-dev-10001");
		MainActivity ma = Robolectric.buildActivity(MainActivity.class, new Intent(Host.app(), MainActivity.class)).setup().get();
		sCommon so = new sCommon(ma);
		GridView grid = ((PullToRefreshGridView) ma.findViewById(R.id.gridView1)).getRefreshableView();
		JSONObject undone = api(so, "cronlist", "page=1&isme=no");
		// Polls until the grid holds as many items as the server's data array for page 1. The next
		// line then checks that the first item's _id matches, which checks order as well as count.
		Host.waitFor("the task grid", () -> grid.getAdapter().getCount() == undone.optJSONArray("data").length());
		assertEquals(undone.optJSONArray("data").optJSONObject(0).optLong("_id"), ((JSONObject) grid.getAdapter().getItem(0)).optLong("_id"));

		ma.findViewById(R.id.done).performClick();
		JSONObject done = api(so, "cronlist", "page=1&isme=yes");
		Host.waitFor("the done tasks", () -> grid.getAdapter().getCount() == done.optJSONArray("data").length());

		ma.findViewById(R.id.nav2).performClick();
		// Today's date comes from sCommon.getDateTime(false). The day's money must equal the text
		// of day_price, and the third entry's des, after a bullet, must equal the text of des_3.
		JSONObject day = api(so, "getcode", "date=" + sCommon.getDateTime(false) + "&show=yes");
		TextView price = (TextView) ma.findViewById(R.id.day_price);
		Host.waitFor("the day's prizes", () -> day.optJSONObject("startconfig").optString("daymoney").equals(price.getText().toString()));
		assertEquals("●" + day.optJSONArray("data").optJSONObject(2).optString("des"),
				((TextView) ma.findViewById(R.id.des_3)).getText().toString());
		ListView winners = ((PullToRefreshListView) ma.findViewById(R.id.usercodelistview)).getRefreshableView();
		int count = api(so, "codeuserlist", "date=" + sCommon.getDateTime(false) + "&page=1").optJSONArray("data").length();
		// The ListView's adapter also counts header and footer views, so both are subtracted
		// before comparing with the server's winner count.
		Host.waitFor("the winners", () -> winners.getAdapter().getCount() - winners.getHeaderViewsCount() - winners.getFooterViewsCount() == count);

		ma.findViewById(R.id.nav1).performClick(); // the lottery tab went back to the undone tasks
		Host.waitFor("the undone tasks", () -> grid.getAdapter().getCount() == undone.optJSONArray("data").length());
		// The click passes a null view at position 0. The started intent is only read from the
		// shadow, and its "id" extra must equal the first undone task's _id.
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(ma).getNextStartedActivity();
		assertEquals(ShowInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(undone.optJSONArray("data").optJSONObject(0).optLong("_id"), open.getLongExtra("id", 0));
	}
}

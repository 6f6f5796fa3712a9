/*
 * Checks another user's homepage, reached by clicking a poster's header in the circle, through one
 * long test. It covers the profile and counters, the uploads list and its row actions, the counter
 * lists, unfollowing and following again, and sending a message. It then opens the signed-in
 * user's own page. Later assertions depend on earlier steps, because the fan count and the circle
 * list change with each follow toggle.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static com.solrelin.qingke.activity.DiscoverTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrelin.cls.sCommon;
import com.solrelin.global.MessageService;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.UserHomepageCronListAdapter;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A user's homepage, opened from an avatar in the circle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class UserHomepageTest {

	@Before
	public void server() {
		// Reseeds the server and clears the picture library's static caches, so likes, donations
		// and follows from an earlier test cannot shift the counts asserted here.
		Host.freshServer();
	}

	/** The homepage of the poster of row i of the circle's first tab, loaded. */
	static UserHomepage homepage(PageText pt, int row, String nickname) {
		// Clicks the header of that row in tab 0, takes the UserHomepage it opened, and waits for
		// the profile to load over the network. Matching the nickname also proves that the page
		// belongs to the expected poster.
		post(page(pt, 0), row).findViewById(R.id.head_background).performClick();
		UserHomepage h = opened(UserHomepage.class);
		Host.waitFor("the profile", () -> text(h.findViewById(android.R.id.content), R.id.user_name).equals(nickname));
		return h;
	}

	// Reads from the activity's content view; it returns null when the id is not a TextView.
	static String shown(UserHomepage h, int id) {
		return text(h.findViewById(android.R.id.content), id);
	}

	@Test
	public void aHomepageShowsTheProfileFollowsListsAndMessages() throws Exception {
		// Device seed-dev-10001 signs in as user 10001 (the chat channel below pairs 10001 with
		// 10002), and row 1's poster is user 10002.
		PageText pt = circle("seed-dev-10001");
		UserHomepage h = homepage(pt, 1, "小红");
		assertEquals("轻客ID:10002", shown(h, R.id.user_id));
		assertEquals(" 22岁，浙江杭州，累计中奖12.00元", shown(h, R.id.user_info));
		// The gender icon is checked by the resource id its drawable was created from, not by
		// pixels.
		assertEquals(R.drawable.icon_sex_female, shadowOf(((ImageView) h.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
		assertEquals("1\n任务", shown(h, R.id.task_count));
		assertEquals("1\n轻客圈", shown(h, R.id.favoured_count));
		assertEquals("0\n关注", shown(h, R.id.attention_count));
		assertEquals("2\n粉丝", shown(h, R.id.fan_count));
		assertEquals("已关注", shown(h, R.id.following));
		// The certified badge stays hidden on another user's page; the own page at the end shows
		// it.
		assertEquals(View.GONE, h.findViewById(R.id.v_box).getVisibility());
		View top = h.findViewById(R.id.user_homepage_top);
		// The header background is only set once the blurred copy exists in the cache, keyed by
		// the face URL plus "bg". So the test waits for that file before checking the drawable
		// type.
		Host.waitFor("the blurred header", () -> new sCommon(h).getCacheFile(sCommon.getWxFace("https://qingke.example/img/u10002.png", 3) + "bg") != null);
		assertTrue(top.getBackground() instanceof BitmapDrawable);

		// the uploads: task title, comment, photo, like, donate
		ListView uploads = (ListView) h.findViewById(R.id.userhomepage_cronlistview);
		// One upload is expected; the row is built directly through getView with no recycled view.
		UserHomepageCronListAdapter a = (UserHomepageCronListAdapter) uploads.getAdapter();
		assertEquals(1, a.getCount());
		View row = a.getView(0, null, uploads);
		assertEquals("拍一张今天的早餐", text(row, R.id.item_del_btn));
		row.findViewById(R.id.item_del_btn).performClick();
		// The title button opens the task by its id (1), while the comment button opens the log
		// entry by _id 101.
		assertEquals(1L, nextIntent().getLongExtra("id", 0));
		row.findViewById(R.id.item_comment).performClick();
		assertEquals(101L, nextIntent().getLongExtra("_id", 0));
		row.findViewById(R.id.item_pic).performClick();
		Intent photo = nextIntent();
		assertEquals("[https://qingke.example/img/log101.png]", photo.getSerializableExtra("image_urls").toString());
		assertEquals("[今天的早餐是豆浆油条]", photo.getSerializableExtra("image_tips").toString());
		row.findViewById(R.id.item_like_btn).performClick();
		// The like count text changes only after the server answers, so the test waits for it to
		// read 2.
		Host.waitFor("the like", () -> text(row, R.id.item_like_btn).equals("2"));
		// A donation of 0.1 is checked against the balance read just before it. The 0.001
		// tolerance absorbs floating-point error in the subtraction.
		double before = me(h).getDouble("noReviewMoney");
		row.findViewById(R.id.play_tour).performClick();
		dialog().findViewById(R.id.btn_commit).performClick();
		Host.waitFor("the donation", () -> Math.abs(me(h).optDouble("noReviewMoney") - (before - 0.1)) < 0.001);

		// the circle list (followed), the counters' lists
		h.findViewById(R.id.favoured_count).performClick();
		// Clicking the circle counter swaps the list area: the circle list shows and the uploads
		// list hides.
		ListView circle = (ListView) h.findViewById(R.id.user_qkq_list);
		assertEquals(View.VISIBLE, circle.getVisibility());
		assertEquals(View.GONE, uploads.getVisibility());
		assertEquals("周末去西湖走了走[微笑]", ((org.json.JSONObject) circle.getAdapter().getItem(0)).getString("text"));
		h.findViewById(R.id.attention_count).performClick();
		// Both counter lists open the same kind of screen, told apart by ftype ("mefollow" for
		// follows, "followme" for fans) and bound to the viewed user's uid.
		Intent list = nextIntent();
		assertEquals("mefollow", list.getStringExtra("ftype"));
		assertEquals(10002L, list.getLongExtra("uid", 0));
		h.findViewById(R.id.fan_count).performClick();
		assertEquals("followme", nextIntent().getStringExtra("ftype"));

		// unfollow hides the circle list; follow again shows it
		h.findViewById(R.id.follwing_box).performClick();
		// The follow box toggles. Unfollowing drops fans from 2 to 1, empties the circle list and
		// shows the tip in its place.
		Host.waitFor("the unfollow", () -> shown(h, R.id.following).equals("关注"));
		assertEquals("1\n粉丝", shown(h, R.id.fan_count));
		assertEquals(0, circle.getAdapter().getCount());
		assertEquals("关注后才能查看TA的动态", shown(h, R.id.nolistshow_tips));
		h.findViewById(R.id.follwing_box).performClick();
		Host.waitFor("the follow", () -> shown(h, R.id.following).equals("已关注"));
		assertEquals("2\n粉丝", shown(h, R.id.fan_count));
		// After following again, the circle list reloads asynchronously, so its single row is
		// awaited rather than asserted at once.
		Host.waitFor("the circle list again", () -> circle.getAdapter().getCount() == 1);

		// a message opens the chat and closes the homepage
		h.findViewById(R.id.send_msg).performClick();
		Intent chat = nextIntent();
		assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
		// The chat channel is MessageService.getMd5Index of the two ids, with the signed-in user
		// first.
		assertEquals(MessageService.getMd5Index(10001L, 10002L), chat.getStringExtra("channel"));
		assertEquals(10002L, chat.getLongExtra("otherid", 0));
		// Starting the chat also finishes the homepage.
		assertTrue(h.isFinishing());

		// one's own page: the certified badge and its link, no message button
		UserHomepage mine = homepage(pt, 0, "小明");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.v_box).getVisibility());
		assertEquals("实名认证用户", shown(mine, R.id.v_info));
		assertEquals(View.GONE, mine.findViewById(R.id.send_msg).getVisibility());
		mine.findViewById(R.id.v_box).performClick();
		Intent cert = nextIntent();
		// The badge links to the certification page in the browser with its menu enabled.
		assertEquals("http://app.example/m/cert.html", cert.getStringExtra("url"));
		assertTrue(cert.getBooleanExtra("isShowMenu", false));
	}
}

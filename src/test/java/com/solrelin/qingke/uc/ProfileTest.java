/*
 * Opens the user-centre tab for a given device, taps the info box to reach UcEditMyInfo, and edits
 * its fields through input and choice dialogs. An edit is checked in up to four places: the
 * server's record read through Uc.me, the app's stored user info, the editor's own field and the
 * user-centre summary. The shadows listed in @Config let the real TabHost run the tab activities.
 * @Before resets the server, so each test starts from the same records.
 */
package com.solrelin.qingke.uc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solrelin.qingke.R;
import com.solrelin.qingke.UcEditMyInfo;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** The profile editor from the user centre: each edit reaches the server, the stored record and the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class ProfileTest {

	// The user-centre activity from the latest editor call, kept so a test can check the summary
	// after an edit.
	private Activity uc;

	@Before
	public void fresh() {
		Host.freshServer();
	}

	private UcEditMyInfo editor(String device) {
		// The waits let the start-up's own requests and the editor's first load settle; the editor
		// is taken as the next activity the info box started.
		uc = Host.tab(Host.startAs(device), "UserCenter");
		Host.runFor(1500);
		uc.findViewById(R.id.userinfobox).performClick();
		UcEditMyInfo e = Host.next(uc, UcEditMyInfo.class);
		Host.runFor(500);
		return e;
	}

	/** Types into the latest edit dialog and presses its 确定修改. */
	@Test
	public void eachEditReachesTheServerAndTheScreens() {
		UcEditMyInfo e = editor("seed-dev-10001");
		assertEquals("10001", Host.text(e, R.id.qingkeid));
		assertEquals("xiaoming@example.com", Host.text(e, R.id.alipayid));

		e.findViewById(R.id.alipayid).performClick();
		Uc.type("13912345678");
		// Each new value is first waited for on the server, then on the editor, and the stored
		// copy is read only after the editor has redrawn.
		Host.waitFor("the new Alipay id", () -> "13912345678".equals(Uc.me().optString("alipayid")));
		Host.waitFor("the redraw", () -> "13912345678".equals(Host.text(e, R.id.alipayid)));
		assertEquals("13912345678", Uc.stored("alipayid"));
		Host.waitFor("the user centre", () -> "支付宝：13912345678".equals(Host.text(uc, R.id.alipayid)));

		e.findViewById(R.id.btn_sex).performClick();
		// Item 1 of the sex list is the choice the server stores as "w" and the editor shows as
		// 女生, as the asserts below check.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.waitFor("the sex", () -> "女生".equals(Host.text(e, R.id.btn_sex)));
		e.findViewById(R.id.btn_age).performClick();
		Uc.type("26");
		Host.waitFor("the age", () -> "26".equals(Host.text(e, R.id.btn_age)));
		e.findViewById(R.id.btn_qq).performClick();
		Uc.type("778899");
		Host.waitFor("the QQ", () -> "778899".equals(Host.text(e, R.id.btn_qq)));
		assertEquals("w", Uc.me().optString("sex"));
		assertEquals("26", Uc.me().optString("age"));
		assertEquals("778899", Uc.stored("qq"));
	}

	@Test
	public void anAlipayIdIsAPhoneNumberOrAnEmail() {
		UcEditMyInfo e = editor("seed-dev-10001");
		e.findViewById(R.id.alipayid).performClick();
		// A plain word and an empty entry both get the same warning, and neither reaches the
		// server: half a second later the record still holds the original Alipay id.
		Uc.type("xiaoming");
		assertEquals("请输入邮箱或者手机号码～", Uc.dialogTitle());
		e.findViewById(R.id.alipayid).performClick();
		Uc.type("");
		assertEquals("请输入邮箱或者手机号码～", Uc.dialogTitle());
		Host.runFor(500);
		assertEquals("xiaoming@example.com", Uc.me().optString("alipayid"));
	}

	@Test
	public void anEmptyCityIsTakenFromTheLocationAndThenKept() {
		Host.startAs("seed-dev-10003");
		// The city and province are blanked on the server before the editor opens, so the editor
		// starts with an empty city field.
		Uc.api("upuserinfo", "", "province=&city=");
		UcEditMyInfo e = editor("seed-dev-10003");
		assertEquals("", Host.text(e, R.id.btn_city));
		// With the GPS provider reported on, the tap locates straight away; the button then shows
		// province and city joined, here the same name twice.
		shadowOf((android.location.LocationManager) e.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		e.findViewById(R.id.btn_city).performClick(); // location is on: no question, it locates
		Host.waitFor("the located city", () -> "北京市".equals(Uc.me().optString("city")));
		Host.waitFor("the redraw", () -> "北京市北京市".equals(Host.text(e, R.id.btn_city)));
		e.findViewById(R.id.btn_city).performClick();
		// Once a city is set, a second tap only warns that it cannot be changed.
		assertEquals("地区为自动获取，不可修改哦，么么哒～", Uc.dialogTitle());
	}
}

/*
 * Drives the circle's posting flow in Robolectric. Before each test a fresh server starts, ten
 * small JPEGs are written, and their paths are served by a test content provider. The test opens
 * the post editor from the circle, picks, previews and deletes pictures, adds an emoji and a
 * category tag, pays the fee and uploads. The pick, back and commit helpers perform the user's
 * taps and hand an activity result back. back parcels the result through delivered, so extras
 * arrive as copies. The picture list is a static on EditPhotoActivity, so it is cleared before
 * each test.
 */
package com.solrelin.qingke.activity;

import static com.solrelin.qingke.host.Host.text;
import static com.solrelin.qingke.activity.DiscoverTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.host.Host;
import com.solrelin.qingke.host.RealTabActivity;
import com.solrelin.qingke.host.RealTabHost;
import com.solrelin.qingke.host.RealTabSpec;
import com.solrelin.qingke.host.TabLocalActivityManager;
import com.solrelin.qingke.tagview.TagView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Posting to the circle from its post button: pictures, preview, text, tag, fee and the upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabLocalActivityManager.class})
public class CirclePostTest {

	/** The device's image store (the host's part): the pictures under DCIM/Camera. */
	public static class Media extends ContentProvider {
		/**
		 * Filled by the before-each step. It is static because Robolectric creates the provider
		 * instance itself, so the test can only share data with it through a class-level field.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query answers one _data column with one row per entry in paths, in list order.
			// The uri, projection, selection and sort order are ignored.
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			for (String p : paths) c.addRow(new Object[] {p});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes have no effect here: insert yields null, and delete and update report zero
			// rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void serverAndPictures() throws Exception {
		Host.freshServer();
		EditPhotoActivity.mDataList.clear(); // the app's static state as a fresh start has it
		// Sets the static otherPhoto back to 9 so a value left by an earlier test does not carry
		// into this one.
		BaseApplication.otherPhoto = 9;
		// mkdirs returns false when the folder already exists, which does no harm because the
		// result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Media.paths.clear();
		for (int i = 0; i < 10; i++) {
			File f = new File(dir, "p" + i + ".jpg");
			// Width 40 + i gives the ten bitmaps widths of 40 to 49 pixels at a height of 30, and
			// the colour step makes each file's content differ too.
			Bitmap b = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xff336699 + i * 0x1000);
			// try-with-resources closes the stream even if compress throws.
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Media.paths.add(f.getAbsolutePath());
		}
		// Registers Media under the authority "media" after paths is filled, so any query to that
		// authority returns the ten files.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** Opens the picker from the add cell, ticks the first n pictures, taps 完成 and hands the result back. */
	static PhotoSelActivity pick(EditPhotoActivity ep, int n) {
		GridView cells = (GridView) ep.findViewById(R.id.gridview);
		// While fewer than nine pictures are held, the last cell is the add cell. For example,
		// with one picture the count is 2, so add is 1.
		int add = cells.getAdapter().getCount() - 1;
		// Clicking with a freshly bound view fires the grid's item listener, which starts the
		// picker for a result.
		cells.performItemClick(cells.getAdapter().getView(add, null, cells), add, add);
		ShadowActivity.IntentForResult r = shadowOf(ep).getNextStartedActivityForResult();
		PhotoSelActivity sel = Robolectric.buildActivity(PhotoSelActivity.class, r.intent).setup().get();
		GridView g = (GridView) sel.findViewById(R.id.id_gridView);
		for (int i = 0; i < n; i++) {
			// Each tick clicks the image view of a newly bound row i. runFor(30) lets the picker's
			// posted work finish before the next tick.
			g.getAdapter().getView(i, null, g).findViewById(R.id.id_item_image).performClick();
			Host.runFor(30);
		}
		sel.findViewById(R.id.id_done).performClick();
		back(ep, r, sel);
		return sel;
	}

	/** The screen's result handed back to the screen that asked for it, as the system does (through a Parcel). */
	static void back(android.app.Activity to, ShadowActivity.IntentForResult asked, android.app.Activity from) {
		Intent r = shadowOf(from).getResultIntent();
		// Only EditPhotoActivity and PageText are expected as targets; any other screen fails the
		// cast. delivered passes a null result intent through as null, so the callback still runs.
		if (to instanceof EditPhotoActivity) ((EditPhotoActivity) to).onActivityResult(asked.requestCode, shadowOf(from).getResultCode(), delivered(r));
		else ((PageText) to).onActivityResult(asked.requestCode, shadowOf(from).getResultCode(), delivered(r));
	}

	static int pictures(EditPhotoActivity ep) {
		// Reads the shared static list; ep is not used, it only names the screen the count belongs
		// to.
		return EditPhotoActivity.mDataList.size();
	}

	static void commit(EditPhotoActivity ep, String text) {
		((EditText) ep.findViewById(R.id.message_et)).setText(text);
		ep.findViewById(R.id.btn_commit).performClick();
		// The 100 ms run lets the click's toast or fee dialog appear before the caller inspects
		// it.
		Host.runFor(100);
	}

	@Test
	public void aPostWithNinePicturesReachesTheServerInItsCategoryAndPaysTheFee() throws Exception {
		PageText pt = circle("seed-dev-10001");
		// The balance is read from the server before posting, so the fee can later be checked as a
		// difference.
		double before = me(pt).getDouble("noReviewMoney");
		pt.findViewById(R.id.paly_photo).performClick();
		ShadowActivity.IntentForResult toEdit = shadowOf(pt).getNextStartedActivityForResult();
		assertEquals("1", toEdit.intent.getStringExtra("postneedmoney"));
		EditPhotoActivity ep = Robolectric.buildActivity(EditPhotoActivity.class, toEdit.intent).setup().get();
		// The tag row becomes visible only once the categories have arrived, and posting needs a
		// category.
		Host.waitFor("the categories to post in", () -> ep.findViewById(R.id.tag_ll).getVisibility() == View.VISIBLE);

		// three pictures; the preview deletes one, the cell's cross another
		pick(ep, 3);
		assertEquals(3, pictures(ep));
		GridView cells = (GridView) ep.findViewById(R.id.gridview);
		// Tapping picture position 1, the second, opens the preview instead of the picker.
		cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
		ShadowActivity.IntentForResult toPreview = shadowOf(ep).getNextStartedActivityForResult();
		// The intent is parcelled the way the system would, so the preview works on a copy of the
		// picture list rather than the editor's own.
		PreviewActivity pv = Robolectric.buildActivity(PreviewActivity.class, delivered(toPreview.intent)).setup().get();
		// The preview opens at the tapped position.
		assertEquals(1, ((android.support.v4.view.ViewPager) pv.findViewById(R.id.viewPager)).getCurrentItem());
		pv.findViewById(R.id.detele_tv).performClick();
		Host.runFor(100);
		pv.findViewById(R.id.back_iv).performClick();
		back(ep, toPreview, pv);
		assertEquals(2, pictures(ep));
		// The cross on cell 0 removes that picture directly, without the preview: 2 becomes 1.
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.detele_iv).performClick();
		assertEquals(1, pictures(ep));
		// eight free places are left: the ninth tick is refused
		pick(ep, 9);
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, pictures(ep));
		assertEquals(9, cells.getAdapter().getCount()); // no add cell at nine

		// the describe screen, an emoji, the category tag
		ep.findViewById(R.id.des_iv).performClick();
		Host.runFor(100);
		assertEquals("为什么发轻客圈需要付费", nextIntent().getStringExtra("title"));
		ep.findViewById(R.id.face_btn).performClick();
		Host.runFor(100);
		assertEquals(View.VISIBLE, ep.findViewById(R.id.face_ll).getVisibility());
		// Reads the face pager adapter's private views list; page 0 is a grid of emoji.
		List<View> faces = field(((android.support.v4.view.ViewPager) ep.findViewById(R.id.face_pager)).getAdapter(), "views");
		GridView page = (GridView) faces.get(0);
		EditText et = (EditText) ep.findViewById(R.id.message_et);
		et.setText("周末一起去爬山吧");
		// Puts the caret at the end, so the emoji is appended after the text rather than inserted
		// before it.
		et.setSelection(et.length());
		// Clicking item 0 with a null view inserts a bracketed emoji code at the caret.
		page.performItemClick(null, 0, 0);
		String text = et.getText().toString();
		assertTrue(text, text.startsWith("周末一起去爬山吧[") && text.endsWith("]"));
		ep.findViewById(R.id.tag_ll).performClick();
		Host.runFor(100);
		PopupWindow pop = shadowOf((android.app.Application) Host.app()).getLatestPopupWindow();
		// all with View.NO_ID collects every view without an id, which includes the tag views. The
		// one labelled 美食 is clicked.
		for (View t : all(pop.getContentView(), View.NO_ID))
			if (t instanceof TagView && ((TagView) t).getText().toString().equals("美食")) t.performClick();
		assertEquals("美食", ((TextView) ep.findViewById(R.id.tg_name)).getText().toString());

		// the fee from the balance, then one upload
		commit(ep, text);
		assertEquals("发布需要支付1.00元", text(dialog().findViewById(android.R.id.content), R.id.may_tx));
		assertEquals("确认支付", text(dialog().findViewById(android.R.id.content), R.id.btn_commit));
		dialog().findViewById(R.id.btn_commit).performClick();
		// The editor finishes only after the paid upload succeeds.
		Host.waitFor("the upload", ep::isFinishing);
		assertEquals(1, shadowOf(ep).getResultIntent().getIntExtra("success", 0));
		// The balance dropped by exactly the fee of 1, within 0.001.
		assertEquals(before - 1, me(pt).getDouble("noReviewMoney"), 0.001);

		// the circle goes to the category's tab, which shows the post with its nine pictures
		back(pt, toEdit, ep);
		ViewPager pager = (ViewPager) pt.findViewById(R.id.pager);
		// The circle switches to tab 3, the category of the chosen tag.
		assertEquals(3, pager.getCurrentItem());
		View food = page(pt, 3);
		// The page starts with one post; the new post makes two and is listed first.
		Host.waitFor("the new post", () -> posts(food).getCount() == 2);
		assertEquals(text, posts(food).getItem(0).getString("text"));
		org.json.JSONArray pics = posts(food).getItem(0).getJSONArray("pic");
		assertEquals(9, pics.length());
		// Fetches the ninth picture's URL to check that the server really serves a decodable
		// image.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(pics.getJSONObject(8).getString("url")).openConnection();
		assertEquals(200, c.getResponseCode());
		Bitmap served = android.graphics.BitmapFactory.decodeStream(c.getInputStream());
		assertTrue(served.getWidth() > 0);
	}
}

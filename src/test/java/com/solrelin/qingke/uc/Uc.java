package com.solrelin.qingke.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrelin.cls.sCommon;
import com.solrelin.qingke.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The user-centre tests' helpers: ask the stand-in server what it holds, find what a screen or a dialog shows. */
final class Uc {
	private Uc() {
	}

	/** The signed-in user's access key, as the app stores it. */
	static String key() {
		return Host.app().getSharedPreferences("qingke_public", 0).getString("accesskey", "");
	}

	/** One API call as the signed-in user (GET with the query q, or a form POST when post is given), answered by the server. */
	static JSONObject api(String action, String q, String post) {
		return api(key(), action, q, post);
	}

	/** One API call as the user of this access token. */
	static JSONObject api(String token, String action, String q, String post) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://qingke.example/" + action + ".api?accesstoken="
					+ URLEncoder.encode(token, "UTF-8") + (q.isEmpty() ? "" : "&" + q)).openConnection();
			if (post != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(post.getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				return new JSONObject(b.toString("UTF-8"));
			}
		} catch (Exception e) {
			throw new AssertionError(action, e);
		}
	}

	/** The signed-in user's record on the server. */
	static JSONObject me() {
		return api("getuserinfo", "me=yes", null).optJSONObject("data");
	}



	/** Types into the latest input box (an AlertDialog holding an EditText) and presses its save button. */
	static void type(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.runFor(100);
	}

	/** A field of the user info that the app has stored. */
	static String stored(String key) {
		return new sCommon(Host.app()).getUserInfo().optString(key);
	}

	/** The latest dialog, when it is showing and holds a view with this id. */
	static Dialog dialogWith(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	/** Waits for a showing dialog that holds the view id and clicks that view. */
	static Dialog click(String what, int id) {
		Host.waitFor(what, () -> dialogWith(id) != null);
		Dialog d = dialogWith(id);
		d.findViewById(id).performClick();
		Host.runFor(100);
		return d;
	}

	/** The title of the latest SweetAlert dialog, or "". */
	static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		View t = d == null || !d.isShowing() ? null : d.findViewById(cn.pedant.SweetAlert.R.id.title_text);
		return t == null ? "" : ((TextView) t).getText().toString();
	}
}

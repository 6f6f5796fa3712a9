package com.solrelin.cls;

import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Base of the screens shown as tabs of StartActivity; the host calls the notify hooks, which do nothing unless overridden.
 */
public class myTabContentActivity extends android.app.Activity {

	/** A broadcast of the app (type, param) forwarded by the tab host. */
	public void receiverNotifyUpdate(String type, String name, Object value, Intent intent) {
	}

	/** The tab was left (false) or shown (true). */
	public void onFocusNotify(Boolean isFocus, int tabIndex) {
	}

	public void NotifyUpdate(HashMap<String, ?> data) {
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void intent2Activity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}

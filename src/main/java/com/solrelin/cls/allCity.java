/*
 * Fetches the city list through sCommon.apiRequest and writes its data field as UTF-8 text to the
 * app-private file allcity.json, replacing any earlier copy. The time of the last successful save,
 * in seconds, is kept under updateAllCityTime in sCommon's preferences and limits downloads to one
 * per 86400 seconds.
 */
package com.solrelin.cls;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

import java.io.FileOutputStream;

/**
 * Downloads the server's city list (action allcity) into the file allcity.json, at most once a day.
 */
public class allCity {

	private final Context context;
	private final sCommon sc;

	public allCity(Context context) {
		this.context = context;
		this.sc = new sCommon(context);
	}

	public void Download() {
		// A save at second 1000 allows the next download from second 87400.
		if (sCommon.time() - sc.pre.getLong("updateAllCityTime", 0) < 86400) {
			return;
		}
		sc.apiRequest("allcity", null, null, new sCommon.ApiRequestCallback() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json == null || json.optInt("error") != 0 || json.opt("data") == null) {
					return;
				}
				try {
					FileOutputStream out = context.openFileOutput("allcity.json", Context.MODE_PRIVATE);
					try {
						out.write(json.opt("data").toString().getBytes("UTF-8"));
					} finally {
						out.close();
					}
					// Stamped only after the file is closed, so a failed request or write retries
					// on the next call.
					sc.pre.edit().putLong("updateAllCityTime", sCommon.time()).commit();
				} catch (Exception e) {
					sCommon.log("allCity " + e);
				}
			}
		}, null);
	}
}

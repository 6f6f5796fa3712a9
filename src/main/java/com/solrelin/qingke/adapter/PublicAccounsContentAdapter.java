/*
 * Lists JSON article entries, showing each one's title and a picture loaded through AQuery, and
 * makes the whole row open the entry's link in webBrowers under the "url" extra; the activity
 * serves both for inflating rows and for starting the browser.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.webBrowers;

import org.json.JSONObject;

import java.util.List;

/**
 * List adapter of the further articles of an official account's card ({pic, title, link, des});
 * a tap opens the article's link in the in-app browser.
 */
public class PublicAccounsContentAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<JSONObject> list;

	public PublicAccounsContentAdapter(Activity activity, List<JSONObject> list) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_public_accounts_content, parent, false);
		}
		final JSONObject item = list.get(position);
		((TextView) convertView.findViewById(R.id.content_title)).setText(item.optString("title"));
		// AQuery loads the pic URL with memory and file caching on (the two true flags) and no
		// target width (0), and shows noavatar as the fallback; a missing pic key gives an empty
		// URL.
		new AQuery(convertView).id((ImageView) convertView.findViewById(R.id.content_pic))
				.image(item.optString("pic"), true, true, 0, R.drawable.noavatar);
		// A new listener is set on every bind, so a recycled row opens the link of the item it
		// shows now, not the link of the item it first displayed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, webBrowers.class);
				intent.putExtra("url", item.optString("link"));
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}

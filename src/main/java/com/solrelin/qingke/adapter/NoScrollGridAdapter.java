/*
 * Shows a grid of photos from JSONObject rows carrying a "url" key. Each cell loads the
 * small-image form of the url and, when its overlay view is tapped, opens ImagePagerActivity at
 * that position with the full url list. photolist mirrors the urls of list and photoTipslist holds
 * one empty tip per photo; the constructor and addItem fill both from list, so a pager index
 * matches its grid position.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.ImagePagerActivity;

import java.util.LinkedList;

import org.json.JSONObject;

public class NoScrollGridAdapter extends BaseAdapter {

	private LayoutInflater layout_inflater;
	private LinkedList<JSONObject> list = new LinkedList<JSONObject>();
	private LinkedList<String> photolist = new LinkedList<String>();
	private LinkedList<String> photoTipslist = new LinkedList<String>();
	private Activity activity;

	public NoScrollGridAdapter(Activity activity, LinkedList<JSONObject> list) {
		this.activity = activity;
		layout_inflater = LayoutInflater.from(this.activity);
		// Copies the caller's list, so later changes to that list don't reach the adapter; only
		// addItem and clear change it.
		this.list = new LinkedList<JSONObject>(list);
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i).optString("url");
			photolist.add(string);
			photoTipslist.add("");
		}
	}

	/**
	 * 获取Item的数量
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Empties only list; photolist and photoTipslist keep their old entries until the next addItem
	 * rebuilds them.
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * Rebuilds both side lists from scratch after each add so their indexes line up with list.
	 */
	public void addItem(JSONObject iteminfo) {
		list.add(iteminfo);
		photolist.clear();
		photoTipslist.clear();
		for (int i = 0; i < list.size(); i++) {
			String string = list.get(i).optString("url");
			photolist.add(string);
			photoTipslist.add("");
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 下面为将要填充GridView的样式
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = layout_inflater.inflate(
					R.layout.qingkecircle_item_img, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AQuery aQuery = new AQuery(convertView);
		String image_path_source = list.get(position).optString("url");
		// The grid shows the reduced image from getSmallImageUrl, while the pager gets the
		// original urls held in photolist.
		String image_path = sCommon.getSmallImageUrl(image_path_source);
		// Memory and file caching on, no target width, qkq_def_imag as the fallback; the callback
		// sets the bitmap only when one was decoded.
		aQuery.id(holder.itemImge)
				.image(image_path, true, true, 0, R.drawable.qkq_def_imag,
						new BitmapAjaxCallback() {
							@Override
							protected void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								if (bm != null) {
									iv.setImageBitmap(bm);
									if (bm != null && bm.isRecycled()) {// 回收图片
										bm.recycle();
									}
								}
							}
						});
		// Taps are taken on backgroudIv, not on itemImge; position is captured on each bind, so a
		// recycled cell opens the photo it now shows.
		holder.backgroudIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					showPhotoUrl(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;

	}

	/**
	 * The constructor fills both fields by id through ButterKnife, which uses the matching
	 * ViewInjector class.
	 */
	class ViewHolder {

		@InjectView(R.id.item_imge)
		ImageView itemImge;
		@InjectView(R.id.backgroud_iv)
		ImageView backgroudIv;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}

	}

	/**
	 * Passes the whole url list, an equally long tips list and the tapped index; any exception
	 * while starting the activity is printed and dropped.
	 */
	public void showPhotoUrl(int index) {
		try {
			Intent intent = new Intent(activity, ImagePagerActivity.class);
			intent.putExtra("image_urls", photolist);
			intent.putExtra("image_tips", photoTipslist);
			intent.putExtra("image_index", index);
			intent.putExtra("exit_anim", true);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.zoom_enter, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

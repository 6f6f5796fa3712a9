/*
 * Backs a list of users built from JSONObject rows, each holding a nested "uinfo" object and a
 * "mefollow" flag. getView binds the nickname, the avatar and a follow button. Tapping the avatar
 * or nickname opens UserHomepage with that uid. Tapping the button either asks the user to bind
 * first through BindUtil or sends an "addfollow" request; its callback writes the returned
 * "isfollow" into the row's "mefollow" and calls notifyDataSetChanged so the icon redraws.
 * addItem, setDataList and clearItem don't notify the view, so a caller must call
 * notifyDataSetChanged after changing rows.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.UserHomepage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FansListAdapter extends BaseAdapter {

	private AQuery aq;
	private Activity activity;
	/**
	 * Reassigned on every getView call; the click listeners read uid from view tags or captured
	 * locals, not from this field.
	 */
	ViewHolder holder;
	private LayoutInflater mInflater;
	private sCommon scommon;
	/**
	 * setDataList replaces this reference, so later addItem and clearItem calls change the
	 * caller's list.
	 */
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

	public FansListAdapter(Activity activity) {

		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		scommon = new sCommon(activity);

	}

	public ArrayList<JSONObject> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<JSONObject> itemlist) {
		this.dataList = itemlist;
	}

	/**
	 * On an empty list this does nothing, and in neither case is the view notified.
	 */
	public void clearItem() {
		if (this.getCount() > 0)
			dataList.clear();
	}

	public void addItem(JSONObject iteminfo) {
		sCommon.log("additem :" + iteminfo.toString());
		dataList.add(iteminfo);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public long getItemId(int position) {
		// Reads a top-level "uid", while getView reads uid from the nested "uinfo" object; optLong
		// gives 0 when the top-level key is absent.
		return this.getItem(position).optLong("uid");
	}

	@Override
	public JSONObject getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		// "uinfo" must be present: optJSONObject returns null without it, and the next line then
		// throws NullPointerException.
		JSONObject uinfojson = dataList.get(position).optJSONObject("uinfo");
		final long uid = uinfojson.optLong("uid");
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fans_list_item, null);
			holder.userImageView = (ImageView) convertView
					.findViewById(R.id.item_userImage);
			holder.userNickname = (TextView) convertView
					.findViewById(R.id.item_usernickname);
			holder.followState = (ImageButton) convertView
					.findViewById(R.id.follow_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The uid is stored in the tag so the listener reads the id of the row this view currently
		// shows, even after recycling.
		holder.userImageView.setTag(uid);
		holder.userImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserHomepage.class);
				intent.putExtra("uid", (Long) v.getTag());
				activity.startActivity(intent);

			}
		});

		// This listener uses the captured uid instead of a tag; it is replaced on every bind, so
		// it also follows recycling.
		holder.userNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UserHomepage.class);
				intent.putExtra("uid", uid);
				activity.startActivity(intent);
			}
		});

		holder.followState.setTag(uid);
		holder.followState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 判断是否已绑定微信或手机
				JSONObject userinfo = new sCommon(activity).getUserInfo();
				boolean isbind = BindUtil.checkBind(userinfo);

				if (!isbind) {
					// 弹框提示
					BindUtil.showDilog(activity, "温馨提示",
							"请先绑定微信或者手机，绑定后可关注其他用户");

				} else {
					// 请求服务器并刷新
					sCommon.log(position + "asdf");
					// The request sends the uid from the button's tag, but the callback updates
					// whatever row sits at the captured position when the reply arrives.
					scommon.apiRequest("addfollow", "uid=" + (Long) v.getTag(),
							null, new sCommon.ApiRequestCallback() {
								@Override
								public void callback(String url,
										JSONObject json, AjaxStatus status) {
									JSONObject data_json = json
											.optJSONObject("data");
									// getItem returns the same object held in dataList, so put
									// changes the row in place and the set below stores that same
									// object back.
									JSONObject change_info_json = getItem(position);
									sCommon.log(url + " json:" + data_json);
									try {
										change_info_json.put("mefollow",
												data_json.optBoolean("isfollow"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dataList.set(position, change_info_json);
									FansListAdapter.this.notifyDataSetChanged();
								}
							}, "正在发送请求...");
				}

			}
		});

		String nickname = uinfojson.optString("nickname");
		holder.userNickname.setText(nickname);

		// optBoolean gives false when "mefollow" is missing, so those rows show the not-followed
		// icon.
		Boolean mefollow = dataList.get(position).optBoolean("mefollow");
		if (mefollow) {
			holder.followState.setImageResource(R.drawable.icon_followed_list);
		} else {
			holder.followState.setImageResource(R.drawable.icon_follow_list);
		}

		String headimgUrl = uinfojson.optString("headimg");
		aq = new AQuery(this.activity);
		// Loads the avatar with memory and file caching on; the two zeros leave target width and
		// fallback image unset.
		aq.id(holder.userImageView).image(headimgUrl, true, true, 0, 0);
		return convertView;
	}

	static class ViewHolder {
		ImageView userImageView;
		TextView userNickname;
		ImageButton followState;
	}

}

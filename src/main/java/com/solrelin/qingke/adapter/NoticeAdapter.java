/*
 * Lists notices from JSONObject rows with "title", "content", "addtime", "read" and "iconurl"
 * keys. getView colors the title by read state, formats addtime, which is in seconds, through
 * TimeUtil, and shows the icon or a placeholder avatar. addItem appends rows and setMyQke swaps
 * the whole list; neither calls notifyDataSetChanged.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.solrelin.cls.TimeUtil;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticeAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Activity activity;
	private sCommon scommon;
	private LayoutInflater layout_inflater;
	/**
	 * Options from sCommon.getImageRound(5), built once in the constructor and reused for every
	 * icon load.
	 */
	private ImageOptions imgp;
	private AQuery aq;

	public NoticeAdapter(Activity activity) {
		this.activity = activity;
		layout_inflater = LayoutInflater.from(this.activity);
		scommon = new sCommon(activity);
		imgp = sCommon.getImageRound(5);
	}

	/**
	 * title, content, isread and time are overwritten on each getView call and hold only the last
	 * bound row's values.
	 */
	private String uickname;
	private String title;
	private String content;
	private int isread;
	private Long time;
	private String uid;
	private String manyds;

	public void setmay(String string) {
		this.manyds = string;
	}

	public List<JSONObject> getMyQke() {
		return list;
	}

	public void setMyQke(List<JSONObject> myQkeList) {
		this.list = myQkeList;
	}

	public void clearItem() {
		if (this.getCount() > 0)
			list.clear();
	}

	public void addItem(JSONObject manyQke) {
		list.add(manyQke);
	}

	/**
	 * 获取Item的数量
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {

		// optLong gives 0 for rows without "_id".
		return this.getItem(position).optLong("_id");
	}

	@Override
	public JSONObject getItem(int position) {

		return list.get(position);
	}

	/**
	 * 下面为将要填充列表的样式
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layout_inflater.inflate(R.layout.notice_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject uinfojson = getItem(position);

		content = uinfojson.optString("content");
		title = uinfojson.optString("title");
		time = uinfojson.optLong("addtime");
		isread = uinfojson.optInt("read");

		// A "read" value of 1 draws the title in #FF7904; any other value, including a missing
		// key, which optInt turns into 0, draws it in #484848.
		if (isread == 1) {
			holder.noticeName.setTextColor(Color
					.parseColor("#FF7904"));
		} else {
			holder.noticeName.setTextColor(Color
					.parseColor("#484848"));
		}
			holder.noticeName.setText(title);
			holder.noticeContent.setText(content);
			holder.noticeName.setText(title);
			// addtime is multiplied by 1000, so it is read as seconds: 1500 becomes 1500000 ms.
			holder.noticeTime.setText(TimeUtil.getChatTime(time*1000));
			String headimgUrl = uinfojson.optString("iconurl");
			// The literal text "(null)" is treated as no icon, the same as a missing key, for
			// which optString returns "".
			if (headimgUrl.equals("(null)")) {
				headimgUrl = "";
			}
			// The scale type is set on both paths because a recycled ImageView may come from a row
			// of the other kind.
			if (headimgUrl.equals("")) {
				holder.userface.setImageResource(R.drawable.noavatar);
				holder.userface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				aq = new AQuery(this.activity);
				holder.userface.setScaleType(ImageView.ScaleType.FIT_XY);
				aq.id(holder.userface).image(headimgUrl, imgp);
			}
		return convertView;
	}

	class ViewHolder {
		@InjectView(R.id.userface)
		ImageView userface;

		@InjectView(R.id.notice_name)
		TextView noticeName;

		@InjectView(R.id.notice_content)
		TextView noticeContent;

		@InjectView(R.id.notice_time)
		TextView noticeTime;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}

	}

}

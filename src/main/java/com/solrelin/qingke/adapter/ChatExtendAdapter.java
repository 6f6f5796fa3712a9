/*
 * Feeds a grid from a list of ChatExtend entries, inflating each cell from item_chat_extend and
 * filling it with the entry's bitmap and name; the list is held by reference, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.ChatExtend;

import java.util.List;

/**
 * Grid adapter of the chat screen's "more" panel (take a photo, album, ...): icon and name of each entry.
 */
public class ChatExtendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ChatExtend> list;

	public ChatExtendAdapter(Activity activity, List<ChatExtend> list) {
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
		// A recycled cell is reused as is, but both child views are looked up and overwritten on
		// every call, so no earlier icon or name survives reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_extend, parent, false);
		}
		ChatExtend item = list.get(position);
		((ImageView) convertView.findViewById(R.id.exphoto)).setImageBitmap(item.getExphoto());
		((TextView) convertView.findViewById(R.id.exname)).setText(item.getExname());
		return convertView;
	}
}

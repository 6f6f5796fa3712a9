package com.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;

/**
 * Grid adapter of one page of the face panel: BaseApplication.NUM faces, then the delete key.
 */
public class FaceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int page;
	private Object[] faces;

	public FaceAdapter(Context context, int page) {
		this.inflater = LayoutInflater.from(context);
		this.page = page;
		this.faces = BaseApplication.mFaceMap.values().toArray();
	}

	@Override
	public int getCount() {
		return BaseApplication.NUM + 1;
	}

	/** Resource id of the face in this cell, 0 for the delete key and for cells past the last face. */
	@Override
	public Object getItem(int position) {
		int index = page * BaseApplication.NUM + position;
		if (position < BaseApplication.NUM && index < faces.length) {
			return faces[index];
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Cells past the last face are blank and take no taps. */
	@Override
	public boolean isEnabled(int position) {
		return position == BaseApplication.NUM || page * BaseApplication.NUM + position < faces.length;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_face_item, parent, false);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.face_iv);
		if (position == BaseApplication.NUM) {
			face.setImageResource(R.drawable.icon_face_del);
		} else {
			int resId = (Integer) getItem(position);
			if (resId != 0) {
				face.setImageResource(resId);
			} else {
				face.setImageDrawable(null);
			}
		}
		return convertView;
	}
}

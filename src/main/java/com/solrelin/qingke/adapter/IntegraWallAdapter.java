package com.solrelin.qingke.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the integral wall rows: one line of text per item.
 */
public class IntegraWallAdapter extends CommonAdapter<String> {

	public IntegraWallAdapter(Context context, List<String> datas) {
		super(context, datas, android.R.layout.simple_list_item_1);
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		TextView tv = helper.getView(android.R.id.text1);
		tv.setText(item);
	}
}

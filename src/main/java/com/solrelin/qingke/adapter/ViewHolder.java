/*
 * Wraps one list row: the constructor inflates the layout and stores the holder in the row's tag,
 * get recovers that holder from a recycled row, and getView caches each child found by id so
 * findViewById runs once per id per row.
 */
package com.solrelin.qingke.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.io.File;

/**
 * 通用的列表项ViewHolder：保存一行的convertView，并缓存按id找到的子视图。
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get casts the tag of any non-null convertView, so every row passed to it must have been
		// created by this constructor.
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的ViewHolder：convertView为空时新建一行，否则复用它上面的ViewHolder。
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 按id取得子视图，找到后缓存起来。
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 设置子视图的背景资源
	 */
	public ViewHolder settBackgroundResource(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
		return this;
	}

	/**
	 * 从本地路径异步加载图片到ImageView（缩放到视图宽度左右）
	 */
	public ViewHolder setImage(int viewId, String path) {
		View view = getView(viewId);
		// Before the first layout pass the view's width is 0, so 200 px is used as the target
		// width instead.
		int width = view.getWidth() > 0 ? view.getWidth() : 200;
		new AQuery(view).image(new File(path), width);
		return this;
	}
}

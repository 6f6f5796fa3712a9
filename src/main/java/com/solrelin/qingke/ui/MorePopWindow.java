/*
 * Builds a full-width popup, as high as its content, that holds one TagListView with a Tag for
 * each title. Each tag's id is set to the title's index, so the click listener can map a tap back
 * to the caller's titles list. The popup is focusable and touchable outside, so a touch outside
 * dismisses it and fires the caller's dismiss listener. showPopupWindow opens it below an anchor
 * view.
 */
package com.solrelin.qingke.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solrelin.qingke.tagview.Tag;
import com.solrelin.qingke.tagview.TagListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多分类弹出框：在锚点视图下方弹出一组分类标签，标签的id就是它在列表中的位置。
 */
public class MorePopWindow extends PopupWindow {

	public MorePopWindow(Activity context, List<String> titles, int textColorRes, int tagBackgroundRes,
			TagListView.OnTagClickListener onTagClick, PopupWindow.OnDismissListener onDismiss) {
		super(context);
		// 12 dp converted to pixels for the current display, for example 24 px at a density of
		// 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		TagListView tagListView = new TagListView(context);
		tagListView.setPadding(padding, padding, padding, padding);
		tagListView.setTagViewTextColorRes(textColorRes);
		tagListView.setTagViewBackgroundRes(tagBackgroundRes);
		List<Tag> tags = new ArrayList<Tag>();
		for (int i = 0; i < titles.size(); i++) {
			tags.add(new Tag(i, titles.get(i)));
		}
		tagListView.setTags(tags);
		tagListView.setOnTagClickListener(onTagClick);

		setContentView(tagListView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOnDismissListener(onDismiss);
	}

	/**
	 * 在parent下方显示；已显示时则关闭。
	 */
	public void showPopupWindow(Activity context, View parent) {
		// Calling this again while the popup shows closes it, so one button can both open and
		// close the popup.
		if (!isShowing()) {
			showAsDropDown(parent, 0, 0);
		} else {
			dismiss();
		}
	}
}

/*
 * A drop-down menu popup that passes its content view, width and height straight to PopupWindow.
 */
package com.solrelin.qingke.picpopupwindow;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉菜单PopWindow
 *
 */
public class popDorpDownItem extends PopupWindow {

	public popDorpDownItem(View contentView, int width, int height) {
		super(contentView, width, height);
	}

}

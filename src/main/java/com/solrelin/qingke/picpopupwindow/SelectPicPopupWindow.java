/*
 * A picture-selection popup window whose constructor only hands the activity to PopupWindow and
 * sets up nothing else.
 */
package com.solrelin.qingke.picpopupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 選擇圖片Popwindow
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
	}

}

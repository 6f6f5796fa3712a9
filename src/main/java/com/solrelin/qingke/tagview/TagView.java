package com.solrelin.qingke.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * One tag of a {@link TagListView}: a checkable text without a check box mark.
 */
public class TagView extends CheckBox {

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
	}
}

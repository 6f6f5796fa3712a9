/*
 * Lays out one TagView per Tag in rows from left to right. addTag builds and styles each view and
 * keeps its Tag in the view's tag, onMeasure and onLayout run the same wrapping walk over the
 * children, and onClick copies the view's new checked state back into its Tag before telling the
 * listener. The style setters only affect tags added afterwards, so call them before setTags or
 * addTag.
 */
package com.solrelin.qingke.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow layout of {@link TagView}s, one per {@link Tag}, wrapping to the next line when a row is
 * full. A tap on a tag reports it to the {@link OnTagClickListener}.
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	private final List<Tag> mTags = new ArrayList<Tag>();
	private OnTagClickListener mOnTagClickListener;
	private int mTagViewTextColorResId;
	private int mTagViewBackgroundResId;
	/**
	 * Holds 8 dp in pixels; it is the gap between tags and between rows, and the base for each
	 * tag's padding.
	 */
	private int mSpacing;

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/**
	 * Text colour (a colour or colour state list resource) of the tags added after this call.
	 */
	public void setTagViewTextColorRes(int resId) {
		mTagViewTextColorResId = resId;
	}

	/**
	 * Background resource of the tags added after this call.
	 */
	public void setTagViewBackgroundRes(int resId) {
		mTagViewBackgroundResId = resId;
	}

	public void setTags(List<? extends Tag> tags) {
		removeAllViews();
		mTags.clear();
		for (Tag tag : tags) {
			addTag(tag);
		}
	}

	public void addTag(Tag tag) {
		mTags.add(tag);
		TagView tagView = new TagView(getContext());
		tagView.setText(tag.getTitle());
		tagView.setTag(tag);
		tagView.setChecked(tag.isChecked());
		tagView.setGravity(Gravity.CENTER);
		// Horizontal padding is 1.5 spacings and vertical padding half a spacing: with a spacing
		// of 8 px, that is 12 px left and right and 4 px top and bottom.
		int padH = mSpacing * 3 / 2;
		// A list-wide background set through setTagViewBackgroundRes overrides the tag's own
		// background; a value of 0 means none is set.
		if (mTagViewBackgroundResId != 0) {
			tagView.setBackgroundResource(mTagViewBackgroundResId);
		} else if (tag.getBackgroundResId() != 0) {
			tagView.setBackgroundResource(tag.getBackgroundResId());
		}
		tagView.setPadding(padH, mSpacing / 2, padH, mSpacing / 2);
		if (mTagViewTextColorResId != 0) {
			tagView.setTextColor(getResources().getColorStateList(mTagViewTextColorResId));
		}
		tagView.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0, tag.getRightDrawableResId(), 0);
		tagView.setOnClickListener(this);
		addView(tagView);
	}

	@Override
	public void onClick(View v) {
		if (v instanceof TagView) {
			Tag tag = (Tag) v.getTag();
			// The CheckBox has already toggled itself by the time onClick runs, so this stores the
			// state left by the tap in the Tag.
			tag.setChecked(((TagView) v).isChecked());
			if (mOnTagClickListener != null) {
				mOnTagClickListener.onTagClick((TagView) v, tag);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The x > 0 test gives a tag wider than the row a row of its own instead of leaving an
			// empty row. Example with maxWidth 300 and spacing 8: widths 100 and 120 fit (x
			// becomes 108, then 236), and a tag 90 wide would end at 326, so it wraps.
			if (x > 0 && x + cw > maxWidth) {
				height += lineHeight + mSpacing;
				x = 0;
				lineHeight = 0;
			}
			x += cw + mSpacing;
			// x already includes a trailing gap, which is subtracted so the widest row counts only
			// its tags and the gaps between them.
			usedWidth = Math.max(usedWidth, x - mSpacing);
			lineHeight = Math.max(lineHeight, ch);
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// Only an EXACTLY width is taken as given; otherwise the widest row plus padding is
		// requested, and resolveSize clamps it to any AT_MOST limit.
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: usedWidth + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Uses the same wrap rule as onMeasure, applied to the width actually given by l and
			// r.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}

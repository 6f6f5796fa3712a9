package com.solrelin.cls;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager placed inside a scrolling parent (a list header): it keeps its horizontal drags from
 * the parent and reports a tap (down and up without moving) to an {@link OnSingleTouchListener}.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private PointF downP = new PointF();
	private OnSingleTouchListener onSingleTouchListener;
	private int touchSlop;

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Take every touch, so taps reach onTouchEvent as well as drags.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downP.set(ev.getX(), ev.getY());
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downP.x) < Math.abs(ev.getY() - downP.y)) {
				// a vertical drag belongs to the scrolling parent
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downP.x) <= touchSlop && Math.abs(ev.getY() - downP.y) <= touchSlop
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}

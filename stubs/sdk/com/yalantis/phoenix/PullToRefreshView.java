// Stand-in for Yalantis Phoenix's PullToRefreshView (not served): a container of one child
// view. Pulling down while the child is scrolled to its top drags the child down and shows a
// spinner in the gap; letting go past the trigger distance keeps the spinner turning and calls
// OnRefreshListener.onRefresh(); setRefreshing(false) slides the child back.
package com.yalantis.phoenix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/** Pull-down-to-refresh container for one child. */
public class PullToRefreshView extends ViewGroup {

	/** Called when a pull-down is let go past the trigger distance. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float DRAG_RATE = 0.5f;
	private static final int TRIGGER_DP = 72;
	private static final int MAX_DRAG_DP = 140;
	private static final long ANIMATION_MS = 250;

	private final int touchSlop;
	private final int triggerDistance;
	private final int maxDrag;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arc = new RectF();
	private OnRefreshListener listener;
	private View target;
	private int offset = 0;
	private boolean refreshing = false;
	private boolean dragging = false;
	private float downY;
	private float spinAngle = 0f;
	private ValueAnimator offsetAnimator;

	private final Runnable spinner = new Runnable() {
		@Override
		public void run() {
			if (refreshing) {
				spinAngle = (spinAngle + 12f) % 360f;
				invalidate();
				postDelayed(this, 16);
			}
		}
	};

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = Math.round(TRIGGER_DP * density);
		maxDrag = Math.round(MAX_DRAG_DP * density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * density);
		paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows (true) or ends (false) the refreshing state without calling the listener. */
	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			setRefreshing(refreshing, false);
		}
	}

	private void setRefreshing(boolean on, boolean notify) {
		refreshing = on;
		removeCallbacks(spinner);
		if (on) {
			post(spinner);
			animateOffsetTo(triggerDistance);
			if (notify && listener != null) {
				listener.onRefresh();
			}
		} else {
			animateOffsetTo(0);
		}
	}

	private View target() {
		if (target == null && getChildCount() > 0) {
			target = getChildAt(0);
		}
		return target;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View t = target();
		if (t == null) {
			return;
		}
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		t.measure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = target();
		if (child == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop() + offset;
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	private boolean canChildScrollUp() {
		View t = target();
		return t != null && t.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		}
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Only the first pointer's Y is read and no pointer id is tracked, unlike Phoenix,
			// which follows one active pointer and switches to another when that finger lifts.
			if (ev.getY() - downY > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!dragging && dy > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				setOffset(Math.round(Math.max(0f, Math.min(maxDrag, dy * DRAG_RATE))));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasDragging = dragging;
			dragging = false;
			if (wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= triggerDistance) {
				setRefreshing(true, true);
			} else {
				animateOffsetTo(0);
			}
			return true;
		}
		return false;
	}

	private void setOffset(int value) {
		View t = target();
		if (t != null) {
			t.offsetTopAndBottom(value - offset);
		}
		offset = value;
		invalidate();
	}

	private void animateOffsetTo(int to) {
		if (offsetAnimator != null) {
			offsetAnimator.cancel();
		}
		offsetAnimator = ValueAnimator.ofInt(offset, to);
		offsetAnimator.setDuration(ANIMATION_MS);
		offsetAnimator.setInterpolator(new DecelerateInterpolator());
		offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		offsetAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(spinner);
		if (offsetAnimator != null) {
			offsetAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (offset <= 0) {
			return;
		}
		// The spinner sits in the gap above the child: its arc grows with the pull until the
		// trigger distance, then turns while refreshing.
		float size = Math.min(offset, triggerDistance) * 0.5f;
		float cx = getWidth() / 2f;
		float cy = getPaddingTop() + offset / 2f;
		arc.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
		// The refresh look here is a plain green arc drawn over the children, whose sweep grows
		// with the pull and which turns while refreshing, unlike Phoenix, which draws its
		// sun-and-city refresh drawable in the gap.
		float sweep = refreshing ? 270f : 300f * Math.min(1f, offset / (float) triggerDistance);
		canvas.drawArc(arc, spinAngle - 90f, sweep, false, paint);
	}
}

package com.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView of chat messages: pulling down at the top asks the listener for older messages
 * (onRefresh); with pull-load enabled, a footer asks for more (onLoadMore).
 */
public class ChatMsgListView extends ListView {

	/** Callbacks of the pull-down header and of the footer. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Resistance of the pull: the header grows by the finger's move divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listener;
	private TextView header;
	private TextView footer;
	private boolean refreshing = false;
	private float lastY = -1;
	private int triggerHeight;

	public ChatMsgListView(Context context) {
		super(context);
		init(context);
	}

	public ChatMsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		triggerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		header.setTextColor(0xFF999999);
		// the list measures its rows unbounded, so the header's height is held by a wrapper
		LinearLayout headerBox = new LinearLayout(context);
		headerBox.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerBox, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		footer.setTextColor(0xFF999999);
		footer.setPadding(0, triggerHeight / 4, 0, triggerHeight / 4);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		} else if (!enable) {
			removeFooterView(footer);
		}
	}

	/** Ends the refresh the header started: the header folds away. */
	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		if (refreshing) {
			header.setText("正在加载...");
		} else if (height >= triggerHeight) {
			header.setText("松开查看更早的消息");
		} else {
			header.setText("下拉查看更早的消息");
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (!refreshing && getFirstVisiblePosition() == 0
						&& (header.getLayoutParams().height > 0 || deltaY > 0)) {
					setHeaderHeight((int) (header.getLayoutParams().height + deltaY / OFFSET_RADIO));
					setSelection(0);
					return true;
				}
				break;
			default:
				lastY = -1;
				if (!refreshing && header.getLayoutParams().height >= triggerHeight) {
					refreshing = true;
					setHeaderHeight(triggerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else if (!refreshing) {
					setHeaderHeight(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}

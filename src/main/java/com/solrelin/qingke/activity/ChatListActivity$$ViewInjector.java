/*
 * Binds four views from a ChatListActivity layout to fields on the activity and routes back-button
 * clicks to its finishback method. inject must run before those fields are read, and reset clears
 * them afterwards.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.qingke.R;

public class ChatListActivity$$ViewInjector<T extends ChatListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and the quoted description names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.cron_title, "field 'cronTitle'");
    target.cronTitle = finder.castView(view, R.id.cron_title, "field 'cronTitle'");
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'finishback'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
    // The listener goes on the back-button view found just above, so its clicks reach finishback
    // through the debouncing wrapper.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.finishback();
        }
      });
    view = finder.findRequiredView(source, R.id.relativeLayout1, "field 'relativeLayout1'");
    target.relativeLayout1 = finder.castView(view, R.id.relativeLayout1, "field 'relativeLayout1'");
    view = finder.findRequiredView(source, R.id.message_list, "field 'messageList'");
    target.messageList = finder.castView(view, R.id.message_list, "field 'messageList'");
  }

  /**
   * Only the fields are nulled; the click listener stays attached to the back-button view.
   */
  @Override public void reset(T target) {
    target.cronTitle = null;
    target.backBtn = null;
    target.relativeLayout1 = null;
    target.messageList = null;
  }
}

/*
 * Binds NoticeActivity's views to its fields through ButterKnife and wires the back button.
 * inject() looks up four required views from the source by id, casts them into the target's fields
 * and attaches a debounced click listener that calls finishback(). reset() clears those same four
 * fields again.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrelin.qingke.R;

public class NoticeActivity$$ViewInjector<T extends NoticeActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notice_list, "field 'noticeList'");
    target.noticeList = finder.castView(view, R.id.notice_list, "field 'noticeList'");
    view = finder.findRequiredView(source, R.id.cron_title, "field 'cronTitle'");
    target.cronTitle = finder.castView(view, R.id.cron_title, "field 'cronTitle'");
    // The back button is both stored as a field and given a click handler, so its lookup message
    // names both bindings.
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'finishback'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.finishback();
      }
    });
    view = finder.findRequiredView(source, R.id.not_notice, "field 'notNotice'");
    target.notNotice = finder.castView(view, R.id.not_notice, "field 'notNotice'");
  }

  /**
   * Clears exactly the four fields that inject() set, so the activity keeps no view references
   * after the reset.
   */
  @Override public void reset(T target) {
    target.noticeList = null;
    target.cronTitle = null;
    target.backBtn = null;
    target.notNotice = null;
  }
}

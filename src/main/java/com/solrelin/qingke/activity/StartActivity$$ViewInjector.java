/*
 * Binds StartActivity's message-count badge: inject finds the required msg_count view in the
 * source, casts it to TextView and stores it in msgCount, and reset sets that field back to null.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class StartActivity$$ViewInjector<T extends com.solrelin.qingke.activity.StartActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.msg_count, "field 'msgCount'");
    target.msgCount = (TextView) finder.castView(view, R.id.msg_count, "field 'msgCount'");
  }

  @Override public void reset(T target) {
    target.msgCount = null;
  }
}

/*
 * Binds and clears the back button, title, empty-list image and log list fields of UcUserScoreLog
 * for ButterKnife, which calls inject from the activity's onCreate.
 */
package com.solrelin.qingke.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class UcUserScoreLog$$ViewInjector<T extends com.solrelin.qingke.activity.UcUserScoreLog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup must find its id, or findRequiredView fails and names the field in its message.
    view = finder.findRequiredView(source, R.id.re_bt, "field 'reBt'");
    target.reBt = finder.castView(view, R.id.re_bt, "field 'reBt'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'navTitle'");
    target.navTitle = finder.castView(view, R.id.nav_title, "field 'navTitle'");
    view = finder.findRequiredView(source, R.id.nolistshow, "field 'nolistshow'");
    target.nolistshow = finder.castView(view, R.id.nolistshow, "field 'nolistshow'");
    view = finder.findRequiredView(source, R.id.user_code_log_listview, "field 'userCodeLogListview'");
    target.userCodeLogListview = finder.castView(view, R.id.user_code_log_listview, "field 'userCodeLogListview'");
  }

  /**
   * Drops all four view references held by the target.
   */
  @Override public void reset(T target) {
    target.reBt = null;
    target.navTitle = null;
    target.nolistshow = null;
    target.userCodeLogListview = null;
  }
}

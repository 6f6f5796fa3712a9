/*
 * ButterKnife injector for IntegralWallActivity: inject binds the app_list view to appList, and
 * reset sets it back to null. findRequiredView fails when the id is missing from the source.
 */
package com.solrelin.qingke.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.qingke.R;

public class IntegralWallActivity$$ViewInjector<T extends IntegralWallActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_list, "field 'appList'");
    target.appList = finder.castView(view, R.id.app_list, "field 'appList'");
  }

  @Override public void reset(T target) {
    target.appList = null;
  }
}

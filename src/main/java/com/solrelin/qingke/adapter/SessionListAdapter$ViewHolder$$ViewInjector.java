/*
 * Binds the eight views of one session-list row to the matching fields of a
 * SessionListAdapter.ViewHolder, and clears them again. inject looks up each view by resource id
 * inside source through the finder, then casts it to the field's declared type; reset sets all
 * eight fields back to null.
 */
package com.solrelin.qingke.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class SessionListAdapter$ViewHolder$$ViewInjector<T extends SessionListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source. The quoted string names the field
    // in that error, and castView uses it again if the view has the wrong type.
    view = finder.findRequiredView(source, R.id.chart_head, "field 'chartHead'");
    target.chartHead = finder.castView(view, R.id.chart_head, "field 'chartHead'");
    view = finder.findRequiredView(source, R.id.chart_name, "field 'chartName'");
    target.chartName = finder.castView(view, R.id.chart_name, "field 'chartName'");
    view = finder.findRequiredView(source, R.id.chart_message, "field 'chartMessage'");
    target.chartMessage = finder.castView(view, R.id.chart_message, "field 'chartMessage'");
    view = finder.findRequiredView(source, R.id.chart_time, "field 'chartTime'");
    target.chartTime = finder.castView(view, R.id.chart_time, "field 'chartTime'");
    view = finder.findRequiredView(source, R.id.set_count, "field 'setCount'");
    target.setCount = finder.castView(view, R.id.set_count, "field 'setCount'");
    view = finder.findRequiredView(source, R.id.ispay, "field 'ispay'");
    target.ispay = finder.castView(view, R.id.ispay, "field 'ispay'");
    view = finder.findRequiredView(source, R.id.main_ll, "field 'main_ll'");
    target.main_ll = finder.castView(view, R.id.main_ll, "field 'main_ll'");
    view = finder.findRequiredView(source, R.id.chart_head2, "field 'chart_head2'");
    target.chart_head2 = finder.castView(view, R.id.chart_head2, "field 'chart_head2'");
  }

  /**
   * Dropping these references lets the row's views be released separately from the holder.
   */
  @Override public void reset(T target) {
    target.chartHead = null;
    target.chartName = null;
    target.chartMessage = null;
    target.chartTime = null;
    target.setCount = null;
    target.ispay = null;
    target.main_ll = null;
    target.chart_head2 = null;
  }
}

/*
 * Binds a chat list row's five views to the fields of a ChartListAdapter ViewHolder by resource
 * id, using ButterKnife's Finder. reset clears those same fields to null so the holder no longer
 * refers to the row's views.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class ChartListAdapter$ViewHolder$$ViewInjector<T extends ChartListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the row. The quoted field name is the
    // description used in that failure message, and castView checks the type.
    view = finder.findRequiredView(source, R.id.chart_head, "field 'chartHead'");
    target.chartHead = (ImageView) finder.castView(view, R.id.chart_head, "field 'chartHead'");
    view = finder.findRequiredView(source, R.id.chart_name, "field 'chartName'");
    target.chartName = (TextView) finder.castView(view, R.id.chart_name, "field 'chartName'");
    view = finder.findRequiredView(source, R.id.chart_message, "field 'chartMessage'");
    target.chartMessage = (TextView) finder.castView(view, R.id.chart_message, "field 'chartMessage'");
    view = finder.findRequiredView(source, R.id.chart_time, "field 'chartTime'");
    target.chartTime = (TextView) finder.castView(view, R.id.chart_time, "field 'chartTime'");
    view = finder.findRequiredView(source, R.id.set_count, "field 'setCount'");
    target.setCount = (Button) finder.castView(view, R.id.set_count, "field 'setCount'");
  }

  /**
   * Clears every field that inject set, so the holder keeps no views after unbinding.
   */
  @Override public void reset(T target) {
    target.chartHead = null;
    target.chartName = null;
    target.chartMessage = null;
    target.chartTime = null;
    target.setCount = null;
  }
}

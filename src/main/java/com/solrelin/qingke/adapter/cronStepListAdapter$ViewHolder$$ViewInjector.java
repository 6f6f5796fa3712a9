/*
 * Binds the five views of a step row to the matching fields of a cronStepListAdapter.ViewHolder by
 * resource id, and clears them again. inject looks each view up in source through the finder and
 * casts it to the field's type. reset nulls the same five fields, so the holder no longer refers
 * to the row's views.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class cronStepListAdapter$ViewHolder$$ViewInjector<T extends cronStepListAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  /**
   * Every lookup is required, so a row layout lacking any of the five ids makes the finder fail
   * here, naming the quoted field in its message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.stepnum, "field 'stepnum'");
    target.stepnum = finder.castView(view, R.id.stepnum, "field 'stepnum'");
    view = finder.findRequiredView(source, R.id.stepdes, "field 'stepdes'");
    target.stepdes = finder.castView(view, R.id.stepdes, "field 'stepdes'");
    view = finder.findRequiredView(source, R.id.setp_item_box, "field 'setpItemBox'");
    target.setpItemBox = finder.castView(view, R.id.setp_item_box, "field 'setpItemBox'");
    view = finder.findRequiredView(source, R.id.lbox, "field 'lbox'");
    target.lbox = finder.castView(view, R.id.lbox, "field 'lbox'");
    view = finder.findRequiredView(source, R.id.pos_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.pos_bar, "field 'progressBar'");
  }

  @Override public void reset(T target) {
    target.stepnum = null;
    target.stepdes = null;
    target.setpItemBox = null;
    target.lbox = null;
    target.progressBar = null;
  }
}

/*
 * Binds the three views ShowCodeInfo marks with @InjectView. inject looks up each id in the
 * source, fails when a view is absent, casts it to the field's type and stores it in the target.
 * reset nulls the same fields so the target keeps no view references.
 */
package com.solrelin.qingke.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class ShowCodeInfo$$ViewInjector<T extends com.solrelin.qingke.activity.ShowCodeInfo> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.audit_box, "field 'auditBox'");
    target.auditBox = finder.castView(view, R.id.audit_box, "field 'auditBox'");
    view = finder.findRequiredView(source, R.id.tee1, "field 'tee1'");
    target.tee1 = finder.castView(view, R.id.tee1, "field 'tee1'");
    view = finder.findRequiredView(source, R.id.cronok_text, "field 'cronokText'");
    target.cronokText = finder.castView(view, R.id.cronok_text, "field 'cronokText'");
  }

  @Override public void reset(T target) {
    target.auditBox = null;
    target.tee1 = null;
    target.cronokText = null;
  }
}

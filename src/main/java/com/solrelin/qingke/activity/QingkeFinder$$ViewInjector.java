/*
 * Binds the three view fields of QingkeFinder from its inflated layout and clears them again.
 * inject looks up each id and casts the view to the field's type, and reset sets every field back
 * to null.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class QingkeFinder$$ViewInjector<T extends QingkeFinder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent; the quoted field name only labels that error
    // message, and castView reports a wrong view type the same way.
    view = (View) finder.findRequiredView(source, R.id.re_bt, "field 'reBt'");
    target.reBt = (Button) finder.castView(view, R.id.re_bt, "field 'reBt'");
    view = (View) finder.findRequiredView(source, R.id.nav_title, "field 'navTitle'");
    target.navTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'navTitle'");
    view = (View) finder.findRequiredView(source, R.id.groupbox, "field 'groupbox'");
    target.groupbox = (LinearLayout) finder.castView(view, R.id.groupbox, "field 'groupbox'");
  }

  /**
   * Dropping the references lets the views be collected once the target no longer uses them.
   */
  @Override public void reset(T target) {
    target.reBt = null;
    target.navTitle = null;
    target.groupbox = null;
  }
}

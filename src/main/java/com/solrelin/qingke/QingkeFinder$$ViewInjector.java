/*
 * Binds the three QingkeFinder views: inject finds each required view by id in the source and
 * casts it into the matching target field, and reset sets those same fields back to null.
 */
package com.solrelin.qingke;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class QingkeFinder$$ViewInjector<T extends QingkeFinder>  implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.re_bt, "field 'reBt'");
    target.reBt = finder.castView(view, R.id.re_bt, "field 'reBt'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'navTitle'");
    target.navTitle = finder.castView(view, R.id.nav_title, "field 'navTitle'");
    view = finder.findRequiredView(source, R.id.groupbox, "field 'groupbox'");
    target.groupbox = finder.castView(view, R.id.groupbox, "field 'groupbox'");
  }

  @Override public void reset(T target) {
    target.reBt = null;
    target.navTitle = null;
    target.groupbox = null;
  }
}

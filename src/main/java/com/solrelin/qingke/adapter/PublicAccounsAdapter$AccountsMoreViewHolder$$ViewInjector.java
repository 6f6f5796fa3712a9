/*
 * Binds the fourteen views of a multi-item account row to the fields of
 * PublicAccounsAdapter.AccountsMoreViewHolder, and clears them again. inject looks up each id
 * under source through the ButterKnife Finder, casts the view to the field's widget type and
 * stores it on the target. reset sets each of those same fields back to null. The two methods
 * cover exactly the same fields, so a reset holder keeps no view from the old row.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class PublicAccounsAdapter$AccountsMoreViewHolder$$ViewInjector<T extends PublicAccounsAdapter.AccountsMoreViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each view is required. findRequiredView fails when source has no view with that id, and
   * castView fails when the view is not of the field's type; the quoted string names the field in
   * either error. The lookups run in order, so the first failure stops binding and later fields
   * stay unset.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_list, "field 'item_list'");
    target.item_list = (ListView) finder.castView(view, R.id.item_list, "field 'item_list'");
    view = finder.findRequiredView(source, R.id.one_ll, "field 'one_ll'");
    target.one_ll = (LinearLayout) finder.castView(view, R.id.one_ll, "field 'one_ll'");
    view = finder.findRequiredView(source, R.id.bg_rl, "field 'bg_rl'");
    target.bg_rl = (ImageView) finder.castView(view, R.id.bg_rl, "field 'bg_rl'");
    // The layout id pay_ll goes to a field named morepay_ll, and get_pay, colse_pay and datetime
    // likewise go to more-prefixed fields. Error text therefore uses the field name, not the id.
    view = finder.findRequiredView(source, R.id.pay_ll, "field 'morepay_ll'");
    target.morepay_ll = (LinearLayout) finder.castView(view, R.id.pay_ll, "field 'morepay_ll'");
    view = finder.findRequiredView(source, R.id.get_pay, "field 'moreget_pay'");
    target.moreget_pay = (Button) finder.castView(view, R.id.get_pay, "field 'moreget_pay'");
    view = finder.findRequiredView(source, R.id.colse_pay, "field 'morecolse_pay'");
    target.morecolse_pay = (Button) finder.castView(view, R.id.colse_pay, "field 'morecolse_pay'");
    view = finder.findRequiredView(source, R.id.datetime, "field 'moredatetime'");
    target.moredatetime = (TextView) finder.castView(view, R.id.datetime, "field 'moredatetime'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'title_tv'");
    target.title_tv = (TextView) finder.castView(view, R.id.title_tv, "field 'title_tv'");
    view = finder.findRequiredView(source, R.id.time_tv, "field 'time_tv'");
    target.time_tv = (TextView) finder.castView(view, R.id.time_tv, "field 'time_tv'");
    view = finder.findRequiredView(source, R.id.content_tv, "field 'content_tv'");
    target.content_tv = (TextView) finder.castView(view, R.id.content_tv, "field 'content_tv'");
    view = finder.findRequiredView(source, R.id.bottom_rl, "field 'bottom_rl'");
    target.bottom_rl = (RelativeLayout) finder.castView(view, R.id.bottom_rl, "field 'bottom_rl'");
    view = finder.findRequiredView(source, R.id.text_tv, "field 'text_tv'");
    target.text_tv = (TextView) finder.castView(view, R.id.text_tv, "field 'text_tv'");
    view = finder.findRequiredView(source, R.id.bg_rl2, "field 'bg_rl2'");
    target.bg_rl2 = (ImageView) finder.castView(view, R.id.bg_rl2, "field 'bg_rl2'");
  }

  /**
   * Nulls exactly the fourteen fields that inject assigns, so the holder no longer keeps the views
   * of its old row alive.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.item_list = null;
    target.one_ll = null;
    target.bg_rl = null;
    target.morepay_ll = null;
    target.moreget_pay = null;
    target.morecolse_pay = null;
    target.moredatetime = null;
    target.title_tv = null;
    target.time_tv = null;
    target.content_tv = null;
    target.bottom_rl = null;
    target.text_tv = null;
    target.bg_rl2 = null;
  }
}

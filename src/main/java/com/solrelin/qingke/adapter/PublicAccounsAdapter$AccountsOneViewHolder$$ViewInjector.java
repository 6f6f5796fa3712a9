/*
 * Binds the thirteen views of a single-item account row to
 * PublicAccounsAdapter.AccountsOneViewHolder and clears them again. inject resolves each id under
 * source with the ButterKnife Finder, casts it to the field's widget type and assigns it. reset
 * nulls exactly the fields inject assigns. This row has first_rl where the multi-item row has
 * item_list and one_ll.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class PublicAccounsAdapter$AccountsOneViewHolder$$ViewInjector<T extends PublicAccounsAdapter.AccountsOneViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every view is required. A missing id, or a view of the wrong type, makes the Finder fail with
   * the quoted field name, and no later field is bound.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'title_tv'");
    target.title_tv = (TextView) finder.castView(view, R.id.title_tv, "field 'title_tv'");
    view = finder.findRequiredView(source, R.id.time_tv, "field 'time_tv'");
    target.time_tv = (TextView) finder.castView(view, R.id.time_tv, "field 'time_tv'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.content_tv, "field 'content_tv'");
    target.content_tv = (TextView) finder.castView(view, R.id.content_tv, "field 'content_tv'");
    view = finder.findRequiredView(source, R.id.first_rl, "field 'first_rl'");
    target.first_rl = (RelativeLayout) finder.castView(view, R.id.first_rl, "field 'first_rl'");
    view = finder.findRequiredView(source, R.id.bg_rl, "field 'bg_rl'");
    target.bg_rl = (ImageView) finder.castView(view, R.id.bg_rl, "field 'bg_rl'");
    // pay_ll, get_pay, colse_pay and datetime land in one-prefixed fields; the multi-item holder
    // binds the same ids to more-prefixed ones.
    view = finder.findRequiredView(source, R.id.pay_ll, "field 'onepay_ll'");
    target.onepay_ll = (LinearLayout) finder.castView(view, R.id.pay_ll, "field 'onepay_ll'");
    view = finder.findRequiredView(source, R.id.get_pay, "field 'oneget_pay'");
    target.oneget_pay = (Button) finder.castView(view, R.id.get_pay, "field 'oneget_pay'");
    view = finder.findRequiredView(source, R.id.colse_pay, "field 'onecolse_pay'");
    target.onecolse_pay = (Button) finder.castView(view, R.id.colse_pay, "field 'onecolse_pay'");
    view = finder.findRequiredView(source, R.id.datetime, "field 'onedatetime'");
    target.onedatetime = (TextView) finder.castView(view, R.id.datetime, "field 'onedatetime'");
    view = finder.findRequiredView(source, R.id.text_tv, "field 'text_tv'");
    target.text_tv = (TextView) finder.castView(view, R.id.text_tv, "field 'text_tv'");
    view = finder.findRequiredView(source, R.id.bottom_rl, "field 'bottom_rl'");
    target.bottom_rl = (RelativeLayout) finder.castView(view, R.id.bottom_rl, "field 'bottom_rl'");
    view = finder.findRequiredView(source, R.id.bg_rl2, "field 'bg_rl2'");
    target.bg_rl2 = (ImageView) finder.castView(view, R.id.bg_rl2, "field 'bg_rl2'");
  }

  /**
   * Nulls all thirteen fields, so the holder keeps no reference to the views of its old row.
   */
  @Override public void reset(T target) {
    target.title_tv = null;
    target.time_tv = null;
    target.title = null;
    target.content_tv = null;
    target.first_rl = null;
    target.bg_rl = null;
    target.onepay_ll = null;
    target.oneget_pay = null;
    target.onecolse_pay = null;
    target.onedatetime = null;
    target.text_tv = null;
    target.bottom_rl = null;
    target.bg_rl2 = null;
  }
}

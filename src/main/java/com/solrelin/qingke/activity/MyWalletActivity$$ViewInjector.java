/*
 * ButterKnife injector for MyWalletActivity. inject looks up seven required views by id and casts
 * each to its field's type. reset sets the same seven fields back to null. A missing id makes
 * findRequiredView fail, so the layout must contain all seven.
 */
package com.solrelin.qingke.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class MyWalletActivity$$ViewInjector<T extends MyWalletActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.all_monney, "field 'allMonneyLayout'");
    target.allMonneyLayout = finder.castView(view, R.id.all_monney, "field 'allMonneyLayout'");
    view = finder.findRequiredView(source, R.id.wait_monney, "field 'waitMonneyLayout'");
    target.waitMonneyLayout = finder.castView(view, R.id.wait_monney, "field 'waitMonneyLayout'");
    // my_bonus is cast to the RunningTextView type that mRunView declares.
    view = finder.findRequiredView(source, R.id.my_bonus, "field 'mRunView'");
    target.mRunView = finder.castView(view, R.id.my_bonus, "field 'mRunView'");
    view = finder.findRequiredView(source, R.id.wait_check_gold, "field 'waitMonney'");
    target.waitMonney = finder.castView(view, R.id.wait_check_gold, "field 'waitMonney'");
    // The total-amount text comes from the my_sorce id, not from all_monney. all_monney is the
    // clickable layout bound above.
    view = finder.findRequiredView(source, R.id.my_sorce, "field 'allMonney'");
    target.allMonney = finder.castView(view, R.id.my_sorce, "field 'allMonney'");
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'mPayBtn'");
    target.mPayBtn = finder.castView(view, R.id.btn_pay, "field 'mPayBtn'");
    view = finder.findRequiredView(source, R.id.re_bt, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.re_bt, "field 'backBtn'");
  }

  /**
   * Clears exactly the fields set in inject.
   */
  @Override public void reset(T target) {
    target.allMonneyLayout = null;
    target.waitMonneyLayout = null;
    target.mRunView = null;
    target.waitMonney = null;
    target.allMonney = null;
    target.mPayBtn = null;
    target.backBtn = null;
  }
}

/*
 * Looks up the list view and withdraw button in the withdrawal screen's layout and stores them in
 * the activity's fields, then clears them on reset. ButterKnife.inject in the activity's onCreate
 * calls inject, after setContentView has inflated the layout.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class WithdrawalActivity$$ViewInjector<T extends WithdrawalActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the layout lacks this id, so injection
    // stops here.
    view = (View) finder.findRequiredView(source, R.id.tp_list, "field 'tpList'");
    target.tpList = (ListView) finder.castView(view, R.id.tp_list, "field 'tpList'");
    view = (View) finder.findRequiredView(source, R.id.btn_withdrawal, "field 'btnWithdrawal'");
    target.btnWithdrawal = (Button) finder.castView(view, R.id.btn_withdrawal, "field 'btnWithdrawal'");
  }

  @Override public void reset(T target) {
    target.tpList = null;
    target.btnWithdrawal = null;
  }
}

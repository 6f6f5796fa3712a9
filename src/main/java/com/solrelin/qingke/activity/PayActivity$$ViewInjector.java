/*
 * Binds the five views of the payment screen onto a PayActivity's fields and clears them again.
 * inject looks up each required view by id in the source, casts it to the field's declared type
 * and assigns it; reset nulls the same five fields so the activity stops holding the views.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;
import com.solrelin.qingke.ui.CustomPayUi;

public class PayActivity$$ViewInjector<T extends PayActivity> implements ButterKnife.Injector<T> { @Override
public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup uses findRequiredView, so a missing id fails with the quoted field name in the
    // message, and castView reports a wrong view type under the same name.
    View view;
    view = (View) finder.findRequiredView(source, R.id.alipay_box, "field 'alipayBox'");
    target.alipayBox = (CustomPayUi) finder.castView(view, R.id.alipay_box, "field 'alipayBox'");
    view = (View) finder.findRequiredView(source, R.id.wxpay_box, "field 'wxpayBox'");
    target.wxpayBox = (CustomPayUi) finder.castView(view, R.id.wxpay_box, "field 'wxpayBox'");
    view = (View) finder.findRequiredView(source, R.id.confirm, "field 'confirm'");
    target.confirm = (Button) finder.castView(view, R.id.confirm, "field 'confirm'");
    view = (View) finder.findRequiredView(source, R.id.money, "field 'money'");
    target.money = (EditText) finder.castView(view, R.id.money, "field 'money'");
    view = (View) finder.findRequiredView(source, R.id.re_bt, "field 'backBtn'");
    target.backBtn = (ImageButton) finder.castView(view, R.id.re_bt, "field 'backBtn'"); }

@Override
public void reset(T target) {
    target.alipayBox = null;
    target.wxpayBox = null;
    target.confirm = null;
    target.money = null;
    target.backBtn = null; } }

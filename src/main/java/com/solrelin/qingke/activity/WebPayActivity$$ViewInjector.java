/*
 * Looks up four views by resource id in the given source and stores each, cast to the field's
 * type, into the matching field of a WebPayActivity; reset clears those same four fields.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;
import com.solrelin.qingke.ui.CustomPayUi;

public class WebPayActivity$$ViewInjector<T extends WebPayActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is missing, and the quoted
    // field name appears in that error.
    view = finder.findRequiredView(source, R.id.alipay_box, "field 'alipayBox'");
    target.alipayBox = finder.castView(view, R.id.alipay_box, "field 'alipayBox'");
    view = finder.findRequiredView(source, R.id.wxpay_box, "field 'wxpayBox'");
    target.wxpayBox = finder.castView(view, R.id.wxpay_box, "field 'wxpayBox'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirm'");
    target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'");
    view = finder.findRequiredView(source, R.id.re_bt, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.re_bt, "field 'backBtn'");
  }

  /**
   * Nulls exactly the four fields that inject sets.
   */
  @Override public void reset(T target) {
    target.alipayBox = null;
    target.wxpayBox = null;
    target.confirm = null;
    target.backBtn = null;
  }
}

/*
 * Binds the views of a UcEditMyInfo activity to its annotated fields, and later clears them, as
 * ButterKnife's injector for that class. inject looks up each id on the given source through the
 * Finder, which raises an error when a required view is missing, and then casts the view to the
 * field's type. reset sets the same fourteen fields back to null so the views are no longer held.
 */
package com.solrelin.qingke;

import android.view.View;

import butterknife.ButterKnife;

public class UcEditMyInfo$$ViewInjector<T extends UcEditMyInfo> implements ButterKnife.Injector<T> {
  /**
   * The description strings name the field in the error raised when an id is not found in source.
   * Each field is set on its own, so the order of lookups does not matter.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.re_bt, "field 'reBt'");
    target.reBt = finder.castView(view, R.id.re_bt, "field 'reBt'");
    view = finder.findRequiredView(source, R.id.nav_title, "field 'navTitle'");
    target.navTitle = finder.castView(view, R.id.nav_title, "field 'navTitle'");
    view = finder.findRequiredView(source, R.id.userface, "field 'userface'");
    target.userface = finder.castView(view, R.id.userface, "field 'userface'");
    view = finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
    target.nickname = finder.castView(view, R.id.nickname, "field 'nickname'");
    view = finder.findRequiredView(source, R.id.qingkeid, "field 'qingkeid'");
    target.qingkeid = finder.castView(view, R.id.qingkeid, "field 'qingkeid'");
    view = finder.findRequiredView(source, R.id.alipayid, "field 'alipayid'");
    target.alipayid = finder.castView(view, R.id.alipayid, "field 'alipayid'");
    view = finder.findRequiredView(source, R.id.btn_weixin_redpacket, "field 'btnWeixinRedpacket'");
    target.btnWeixinRedpacket = finder.castView(view, R.id.btn_weixin_redpacket, "field 'btnWeixinRedpacket'");
    view = finder.findRequiredView(source, R.id.btn_sex, "field 'btnSex'");
    target.btnSex = finder.castView(view, R.id.btn_sex, "field 'btnSex'");
    view = finder.findRequiredView(source, R.id.btn_age, "field 'btnAge'");
    target.btnAge = finder.castView(view, R.id.btn_age, "field 'btnAge'");
    view = finder.findRequiredView(source, R.id.btn_city, "field 'btnCity'");
    target.btnCity = finder.castView(view, R.id.btn_city, "field 'btnCity'");
    view = finder.findRequiredView(source, R.id.city_box, "field 'cityBox'");
    target.cityBox = finder.castView(view, R.id.city_box, "field 'cityBox'");
    view = finder.findRequiredView(source, R.id.rlmainbox, "field 'rlmainbox'");
    target.rlmainbox = finder.castView(view, R.id.rlmainbox, "field 'rlmainbox'");
    view = finder.findRequiredView(source, R.id.city_box_line, "field 'cityBoxLine'");
    // cityBoxLine is declared as a plain View, so the found view is assigned without a cast.
    target.cityBoxLine = view;
    view = finder.findRequiredView(source, R.id.btn_qq, "field 'btnQq'");
    target.btnQq = finder.castView(view, R.id.btn_qq, "field 'btnQq'");
  }

  /**
   * Every field set in inject is cleared here, so a field added to one method needs a matching
   * line in the other.
   */
  @Override public void reset(T target) {
    target.reBt = null;
    target.navTitle = null;
    target.userface = null;
    target.nickname = null;
    target.qingkeid = null;
    target.alipayid = null;
    target.btnWeixinRedpacket = null;
    target.btnSex = null;
    target.btnAge = null;
    target.btnCity = null;
    target.cityBox = null;
    target.rlmainbox = null;
    target.cityBoxLine = null;
    target.btnQq = null;
  }
}

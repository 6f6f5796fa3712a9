/*
 * Binds the twelve views that UserCenter needs from its layout to the activity's fields, and
 * clears them again. inject looks up each id through the Finder on the given source and casts the
 * view to the field's type. Both steps come from ButterKnife's Finder, and a missing view or a
 * wrong type stops injection with an error. reset sets the same twelve fields to null so the
 * activity no longer holds the views.
 */
package com.solrelin.qingke;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UserCenter$$ViewInjector<T extends com.solrelin.qingke.UserCenter> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text is the description that Finder puts in its error message when the id is
    // absent or the view has a different class.
    view = finder.findRequiredView(source, R.id.userinfobox, "field 'userinfobox'");
    target.userinfobox = (LinearLayout) finder.castView(view, R.id.userinfobox, "field 'userinfobox'");
    view = finder.findRequiredView(source, R.id.btn_nav_redpacket, "field 'btnNavRedpacket'");
    target.btnNavRedpacket = (Button) finder.castView(view, R.id.btn_nav_redpacket, "field 'btnNavRedpacket'");
    view = finder.findRequiredView(source, R.id.btn_nav_money, "field 'btnNavMoney'");
    target.btnNavMoney = (Button) finder.castView(view, R.id.btn_nav_money, "field 'btnNavMoney'");
    view = finder.findRequiredView(source, R.id.btn_nav_codelog, "field 'btnNavCodeLog'");
    target.btnNavCodeLog = (Button) finder.castView(view, R.id.btn_nav_codelog, "field 'btnNavCodeLog'");
    view = finder.findRequiredView(source, R.id.btn_nav_favour, "field 'btnNavFavour'");
    target.btnNavFavour = (Button) finder.castView(view, R.id.btn_nav_favour, "field 'btnNavFavour'");
    view = finder.findRequiredView(source, R.id.btn_my_publish_cron, "field 'btnMyPublishCron'");
    target.btnMyPublishCron = (Button) finder.castView(view, R.id.btn_my_publish_cron, "field 'btnMyPublishCron'");
    view = finder.findRequiredView(source, R.id.btn_my_add_fav, "field 'btnMyAddFav'");
    target.btnMyAddFav = (Button) finder.castView(view, R.id.btn_my_add_fav, "field 'btnMyAddFav'");
    view = finder.findRequiredView(source, R.id.btn_check_upgrade, "field 'btnCheckUpgrade'");
    target.btnCheckUpgrade = (Button) finder.castView(view, R.id.btn_check_upgrade, "field 'btnCheckUpgrade'");
    view = finder.findRequiredView(source, R.id.btn_clear_cache, "field 'btnClearCache'");
    target.btnClearCache = (Button) finder.castView(view, R.id.btn_clear_cache, "field 'btnClearCache'");
    view = finder.findRequiredView(source, R.id.jfcount, "field 'jfCount'");
    // jfcount and score_count are cast to TextView because UserCenter writes point and count text
    // into them.
    target.jfCount = (TextView) finder.castView(view, R.id.jfcount, "field 'jfCount'");
    view = finder.findRequiredView(source, R.id.score_count, "field 'scoreCount'");
    target.scoreCount = (TextView) finder.castView(view, R.id.score_count, "field 'scoreCount'");
    view = finder.findRequiredView(source, R.id.current_version, "field 'currentVersion'");
    target.currentVersion = (TextView) finder.castView(view, R.id.current_version, "field 'currentVersion'");
  }

  /**
   * Nulls exactly the fields that inject filled, in the same set. A field added to inject without
   * a matching line here keeps its view after reset.
   */
  @Override public void reset(T target) {
    target.userinfobox = null;
    target.btnNavRedpacket = null;
    target.btnNavMoney = null;
    target.btnNavCodeLog = null;
    target.btnNavFavour = null;
    target.btnMyPublishCron = null;
    target.btnMyAddFav = null;
    target.btnCheckUpgrade = null;
    target.btnClearCache = null;
    target.jfCount = null;
    target.scoreCount = null;
    target.currentVersion = null;
  }
}

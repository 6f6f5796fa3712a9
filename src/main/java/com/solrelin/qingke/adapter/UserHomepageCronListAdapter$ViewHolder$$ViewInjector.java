/*
 * Binds the twelve views of one homepage feed row to the matching fields of a
 * UserHomepageCronListAdapter.ViewHolder, and unbinds them. inject finds each view by resource id
 * inside source via the finder and casts it to the field's declared type. A missing id or a
 * mismatched view type therefore fails at bind time, not when getView first touches the field.
 * reset nulls every field.
 */
package com.solrelin.qingke.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class UserHomepageCronListAdapter$ViewHolder$$ViewInjector<T extends UserHomepageCronListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call's quoted string names the field in the error raised if that id is
    // absent.
    view = finder.findRequiredView(source, R.id.item_userface, "field 'itemUserface'");
    target.itemUserface = finder.castView(view, R.id.item_userface, "field 'itemUserface'");
    view = finder.findRequiredView(source, R.id.item_nickname, "field 'itemNickname'");
    target.itemNickname = finder.castView(view, R.id.item_nickname, "field 'itemNickname'");
    view = finder.findRequiredView(source, R.id.item_pic, "field 'itemPic'");
    target.itemPic = finder.castView(view, R.id.item_pic, "field 'itemPic'");
    view = finder.findRequiredView(source, R.id.item_pm, "field 'itemPm'");
    target.itemPm = finder.castView(view, R.id.item_pm, "field 'itemPm'");
    view = finder.findRequiredView(source, R.id.item_like_btn, "field 'itemLikeBtn'");
    target.itemLikeBtn = finder.castView(view, R.id.item_like_btn, "field 'itemLikeBtn'");
    view = finder.findRequiredView(source, R.id.item_footer_line, "field 'itemFooterLine'");
    // itemFooterLine is declared as a plain View, so the found view is stored without a cast.
    target.itemFooterLine = view;
    view = finder.findRequiredView(source, R.id.lbox, "field 'lbox'");
    target.lbox = finder.castView(view, R.id.lbox, "field 'lbox'");
    view = finder.findRequiredView(source, R.id.item_location_info, "field 'itemLocationInfo'");
    target.itemLocationInfo = finder.castView(view, R.id.item_location_info, "field 'itemLocationInfo'");
    view = finder.findRequiredView(source, R.id.item_del_btn, "field 'itemDelBtn'");
    target.itemDelBtn = finder.castView(view, R.id.item_del_btn, "field 'itemDelBtn'");
    view = finder.findRequiredView(source, R.id.item_textcontent, "field 'itemTextContent'");
    target.itemTextContent = finder.castView(view, R.id.item_textcontent, "field 'itemTextContent'");
    view = finder.findRequiredView(source, R.id.play_tour, "field 'playTour'");
    target.playTour = finder.castView(view, R.id.play_tour, "field 'playTour'");
    view = finder.findRequiredView(source, R.id.item_comment, "field 'itemComment'");
    target.itemComment = finder.castView(view, R.id.item_comment, "field 'itemComment'");
  }

  /**
   * Sets all twelve fields to null in the order they were bound, so the holder keeps no reference
   * to the row's views. Any field read after reset yields null.
   */
  @Override public void reset(T target) {
    target.itemUserface = null;
    target.itemNickname = null;
    target.itemPic = null;
    target.itemPm = null;
    target.itemLikeBtn = null;
    target.itemFooterLine = null;
    target.lbox = null;
    target.itemLocationInfo = null;
    target.itemDelBtn = null;
    target.itemTextContent = null;
    target.playTour = null;
    target.itemComment = null;
  }
}

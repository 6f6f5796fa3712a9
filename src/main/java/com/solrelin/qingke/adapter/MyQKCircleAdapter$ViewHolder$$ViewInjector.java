/*
 * Binds the thirteen view fields of a feed row's holder to views found by resource id, and clears
 * them again. inject runs once per holder, from the holder's constructor, and reset sets the same
 * fields back to null. Each field is paired with exactly one id, so a holder is fully bound after
 * inject returns.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.cls.NoScrollGridView;
import com.solrelin.qingke.R;

/**
 * The type parameter lets the same injector serve MyQKCircleAdapter.ViewHolder and any subclass,
 * since every field is assigned through T.
 */
public class MyQKCircleAdapter$ViewHolder$$ViewInjector<T extends MyQKCircleAdapter.ViewHolder> implements ButterKnife.Injector<T>{
  /**
   * For each field, findRequiredView looks the id up in source, and castView turns the result into
   * the field's declared type. The quoted text names the field in the error raised when the id is
   * absent or the type does not match. A layout that lacks any of these ids therefore fails here
   * rather than leaving a null field.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_userface, "field 'itemUserface'");
    target.itemUserface = finder.castView(view, R.id.item_userface, "field 'itemUserface'");
    view = finder.findRequiredView(source, R.id.item_nickname, "field 'itemNickname'");
    target.itemNickname = finder.castView(view, R.id.item_nickname, "field 'itemNickname'");
    view = finder.findRequiredView(source, R.id.item_textcontent, "field 'commentText'");
    target.commentText = finder.castView(view, R.id.item_textcontent, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.scroll_img, "field 'scrollGridView'");
    target.scrollGridView = finder.castView(view, R.id.scroll_img, "field 'scrollGridView'");
    view = finder.findRequiredView(source, R.id.item_pic, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.item_pic, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.head_background, "field 'headBackground'");
    target.headBackground = finder.castView(view, R.id.head_background, "field 'headBackground'");
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.love_ll, "field 'loveLl'");
    target.loveLl = finder.castView(view, R.id.love_ll, "field 'loveLl'");
    view = finder.findRequiredView(source, R.id.count_tx, "field 'countText'");
    target.countText = finder.castView(view, R.id.count_tx, "field 'countText'");
    view = finder.findRequiredView(source, R.id.item_location_info, "field 'locationTime'");
    target.locationTime = finder.castView(view, R.id.item_location_info, "field 'locationTime'");
    view = finder.findRequiredView(source, R.id.dashang_tv, "field 'dashangTv'");
    target.dashangTv = finder.castView(view, R.id.dashang_tv, "field 'dashangTv'");
    view = finder.findRequiredView(source, R.id.dashangcount, "field 'dashangcount'");
    target.dashangcount = finder.castView(view, R.id.dashangcount, "field 'dashangcount'");
    view = finder.findRequiredView(source, R.id.item_location_time, "field 'nowtime'");
    target.nowtime = finder.castView(view, R.id.item_location_time, "field 'nowtime'");
  }

  /**
   * Nulls exactly the fields that inject assigns, in the same order, so the holder no longer
   * refers to the row's views.
   */
  @Override public void reset(T target) {
    target.itemUserface = null;
    target.itemNickname = null;
    target.commentText = null;
    target.scrollGridView = null;
    target.imageView = null;
    target.headBackground = null;
    target.ivBackground = null;
    target.loveLl = null;
    target.countText = null;
    target.locationTime = null;
    target.dashangTv = null;
    target.dashangcount = null;
    target.nowtime = null;
  }
}

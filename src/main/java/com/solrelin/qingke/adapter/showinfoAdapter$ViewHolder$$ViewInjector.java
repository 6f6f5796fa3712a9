/*
 * Binds the twelve views of one showinfoAdapter row to the matching fields of its ViewHolder, and
 * clears those fields again. inject runs when the holder is built for a newly inflated row. For
 * each id, it asks the ButterKnife finder for the view inside source; the finder fails with the
 * quoted field description if the id is absent. It then casts the view to the field's declared
 * type. reset sets the same twelve fields back to null.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class showinfoAdapter$ViewHolder$$ViewInjector<T extends showinfoAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is independent of the others, but every one is required, so a row layout missing
   * any of these ids stops the bind at that field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    // itemFooterLine is declared as a plain View, so the found view is assigned without a castView
    // step.
    target.itemFooterLine = view;
    view = finder.findRequiredView(source, R.id.lbox, "field 'lbox'");
    target.lbox = finder.castView(view, R.id.lbox, "field 'lbox'");
    view = finder.findRequiredView(source, R.id.item_location_info, "field 'itemLocationInfo'");
    target.itemLocationInfo = finder.castView(view, R.id.item_location_info, "field 'itemLocationInfo'");
    view = finder.findRequiredView(source, R.id.item_del_btn, "field 'itemDelBtn'");
    target.itemDelBtn = finder.castView(view, R.id.item_del_btn, "field 'itemDelBtn'");
    view = finder.findRequiredView(source, R.id.item_textcontent, "field 'itemTextContent'");
    target.itemTextContent = finder.castView(view, R.id.item_textcontent, "field 'itemTextContent'");
    view = finder.findRequiredView(source, R.id.item_comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.item_comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.play_tour, "field 'playTour'");
    target.playTour = finder.castView(view, R.id.play_tour, "field 'playTour'");
  }

  /**
   * Nulls exactly the fields inject sets; a field added to inject needs a matching line here.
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
    target.comment = null;
    target.playTour = null;
  }
}

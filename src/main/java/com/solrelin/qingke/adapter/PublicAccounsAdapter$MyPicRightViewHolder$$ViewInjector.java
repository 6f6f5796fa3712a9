/*
 * Binds the four views of this user's image row (time label, avatar, loading spinner and photo) to
 * PublicAccounsAdapter.MyPicRightViewHolder, and reset nulls the same four. Each lookup is
 * required. A layout that lacks any of these ids, or holds a different widget type, makes the
 * Finder fail with the quoted field name.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class PublicAccounsAdapter$MyPicRightViewHolder$$ViewInjector<T extends PublicAccounsAdapter.MyPicRightViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_img_time_left, "field 'chat_img_time_left'");
    target.chat_img_time_left = (TextView) finder.castView(view, R.id.chat_img_time_left, "field 'chat_img_time_left'");
    view = finder.findRequiredView(source, R.id.chat_img_head_left, "field 'chat_img_head_left'");
    target.chat_img_head_left = (ImageView) finder.castView(view, R.id.chat_img_head_left, "field 'chat_img_head_left'");
    view = finder.findRequiredView(source, R.id.chat_img_loading_left, "field 'chat_img_loading_left'");
    target.chat_img_loading_left = (ProgressBar) finder.castView(view, R.id.chat_img_loading_left, "field 'chat_img_loading_left'");
    view = finder.findRequiredView(source, R.id.chat_img_photo_left, "field 'chat_img_photo_left'");
    target.chat_img_photo_left = (ImageView) finder.castView(view, R.id.chat_img_photo_left, "field 'chat_img_photo_left'");
  }

  /**
   * Clearing the fields lets the holder drop its views rather than keep the old row alive.
   */
  @Override public void reset(T target) {
    target.chat_img_time_left = null;
    target.chat_img_head_left = null;
    target.chat_img_loading_left = null;
    target.chat_img_photo_left = null;
  }
}

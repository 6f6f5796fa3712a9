/*
 * Binds the other side's image row (time label, avatar and photo) to
 * PublicAccounsAdapter.OtherPicLeftViewHolder, and reset nulls those three fields. Unlike this
 * user's image row, this row has no loading spinner.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class PublicAccounsAdapter$OtherPicLeftViewHolder$$ViewInjector<T extends PublicAccounsAdapter.OtherPicLeftViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required. A missing id or a wrong widget type stops binding, and the error
   * carries the quoted field name.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_img_time_right, "field 'chat_img_time_right'");
    target.chat_img_time_right = (TextView) finder.castView(view, R.id.chat_img_time_right, "field 'chat_img_time_right'");
    view = finder.findRequiredView(source, R.id.chat_img_head_right, "field 'chat_img_head_right'");
    target.chat_img_head_right = (ImageView) finder.castView(view, R.id.chat_img_head_right, "field 'chat_img_head_right'");
    view = finder.findRequiredView(source, R.id.chat_img_photo_right, "field 'chat_img_photo_right'");
    target.chat_img_photo_right = (ImageView) finder.castView(view, R.id.chat_img_photo_right, "field 'chat_img_photo_right'");
  }

  @Override public void reset(T target) {
    target.chat_img_time_right = null;
    target.chat_img_head_right = null;
    target.chat_img_photo_right = null;
  }
}

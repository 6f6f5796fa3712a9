/*
 * Binds the five views of this user's text row to PublicAccounsAdapter.MyTextRightViewHolder: time
 * label, message text, avatar, sending spinner and the not_text__send_left image; reset nulls the
 * same five. Each id must exist under source with the field's widget type, or the Finder fails and
 * names the quoted field.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class PublicAccounsAdapter$MyTextRightViewHolder$$ViewInjector<T extends PublicAccounsAdapter.MyTextRightViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_text_time_left, "field 'my_text_time_left'");
    target.my_text_time_left = (TextView) finder.castView(view, R.id.my_text_time_left, "field 'my_text_time_left'");
    view = finder.findRequiredView(source, R.id.my_text_content_left, "field 'my_text_content_left'");
    target.my_text_content_left = (TextView) finder.castView(view, R.id.my_text_content_left, "field 'my_text_content_left'");
    view = finder.findRequiredView(source, R.id.my_text_head_left, "field 'my_text_head_left'");
    target.my_text_head_left = (ImageView) finder.castView(view, R.id.my_text_head_left, "field 'my_text_head_left'");
    view = finder.findRequiredView(source, R.id.my_text_loading, "field 'my_text_loading'");
    target.my_text_loading = (ProgressBar) finder.castView(view, R.id.my_text_loading, "field 'my_text_loading'");
    // The adapter shows this image only for read state -4, and shows the spinner above only for
    // state -1.
    view = finder.findRequiredView(source, R.id.not_text__send_left, "field 'not_text__send_left'");
    target.not_text__send_left = (ImageView) finder.castView(view, R.id.not_text__send_left, "field 'not_text__send_left'");
  }

  @Override public void reset(T target) {
    target.my_text_time_left = null;
    target.my_text_content_left = null;
    target.my_text_head_left = null;
    target.my_text_loading = null;
    target.not_text__send_left = null;
  }
}

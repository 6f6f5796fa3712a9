/*
 * Binds six views of the other side's text row to PublicAccounsAdapter.OtherTextLeftViewHolder:
 * time label, avatar, message text, a pay bar and its two buttons. inject resolves and casts each
 * id in turn through the ButterKnife Finder, and reset nulls the same six fields.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class PublicAccounsAdapter$OtherTextLeftViewHolder$$ViewInjector<T extends PublicAccounsAdapter.OtherTextLeftViewHolder> implements ButterKnife.Injector<T> {
  /**
   * All six ids are required. The row layout must contain each one with the matching widget type,
   * or inject fails and names the field in its error.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_text_time_right, "field 'chat_text_time_right'");
    target.chat_text_time_right = (TextView) finder.castView(view, R.id.chat_text_time_right, "field 'chat_text_time_right'");
    view = finder.findRequiredView(source, R.id.chat_text_head_right, "field 'chat_text_head_right'");
    target.chat_text_head_right = (ImageView) finder.castView(view, R.id.chat_text_head_right, "field 'chat_text_head_right'");
    view = finder.findRequiredView(source, R.id.chat_text_content_right, "field 'chat_text_content_right'");
    target.chat_text_content_right = (TextView) finder.castView(view, R.id.chat_text_content_right, "field 'chat_text_content_right'");
    view = finder.findRequiredView(source, R.id.chat_img_pay_ll_right, "field 'chat_img_pay_ll_right'");
    target.chat_img_pay_ll_right = (LinearLayout) finder.castView(view, R.id.chat_img_pay_ll_right, "field 'chat_img_pay_ll_right'");
    view = finder.findRequiredView(source, R.id.chat_text_pay_btn_right, "field 'chat_text_pay_btn_right'");
    target.chat_text_pay_btn_right = (Button) finder.castView(view, R.id.chat_text_pay_btn_right, "field 'chat_text_pay_btn_right'");
    view = finder.findRequiredView(source, R.id.chat_text_colse_btn_right, "field 'chat_text_colse_btn_right'");
    target.chat_text_colse_btn_right = (Button) finder.castView(view, R.id.chat_text_colse_btn_right, "field 'chat_text_colse_btn_right'");
  }

  /**
   * Nulling the fields lets the holder outlive its row without keeping that row's views reachable.
   */
  @Override public void reset(T target) {
    target.chat_text_time_right = null;
    target.chat_text_head_right = null;
    target.chat_text_content_right = null;
    target.chat_img_pay_ll_right = null;
    target.chat_text_pay_btn_right = null;
    target.chat_text_colse_btn_right = null;
  }
}

/*
 * Binds a comment row's six views to the matching fields of CommentListAdapter's ViewHolder
 * through ButterKnife's Finder: avatar, nickname, time, text, report button and like button. reset
 * sets the same fields back to null. The holder's constructor calls this through
 * ButterKnife.inject.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentListAdapter$ViewHolder$$ViewInjector<T extends CommentListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout without one of these ids fails at bind time. castView
    // then checks that the view has the field's type.
    view = finder.findRequiredView(source, R.id.item_userface, "field 'itemUserface'");
    target.itemUserface = (CircleImageView) finder.castView(view, R.id.item_userface, "field 'itemUserface'");
    view = finder.findRequiredView(source, R.id.item_nickname, "field 'itemNickname'");
    target.itemNickname = (TextView) finder.castView(view, R.id.item_nickname, "field 'itemNickname'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.comment_text, "field 'commentText'");
    target.commentText = (TextView) finder.castView(view, R.id.comment_text, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.item_report_btn, "field 'itemReportBtn'");
    target.itemReportBtn = (Button) finder.castView(view, R.id.item_report_btn, "field 'itemReportBtn'");
    view = finder.findRequiredView(source, R.id.item_like_btn, "field 'itemLikeBtn'");
    target.itemLikeBtn = (Button) finder.castView(view, R.id.item_like_btn, "field 'itemLikeBtn'");
  }

  /**
   * Nulls exactly the six fields that inject assigned.
   */
  @Override public void reset(T target) {
    target.itemUserface = null;
    target.itemNickname = null;
    target.time = null;
    target.commentText = null;
    target.itemReportBtn = null;
    target.itemLikeBtn = null;
  }
}

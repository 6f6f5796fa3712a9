/*
 * Binds the four views of NoticeAdapter.ViewHolder (avatar, title, content and time) by resource
 * id through ButterKnife's Finder, and reset sets them back to null. findRequiredView reports the
 * quoted field name when an id is missing from the inflated layout, and castView turns each found
 * View into the field's declared type.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class NoticeAdapter$ViewHolder$$ViewInjector<T extends NoticeAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userface, "field 'userface'");
    target.userface = finder.castView(view, R.id.userface, "field 'userface'");
    view = finder.findRequiredView(source, R.id.notice_name, "field 'noticeName'");
    target.noticeName = finder.castView(view, R.id.notice_name, "field 'noticeName'");
    view = finder.findRequiredView(source, R.id.notice_content, "field 'noticeContent'");
    target.noticeContent = finder.castView(view, R.id.notice_content, "field 'noticeContent'");
    view = finder.findRequiredView(source, R.id.notice_time, "field 'noticeTime'");
    target.noticeTime = finder.castView(view, R.id.notice_time, "field 'noticeTime'");
  }

  @Override public void reset(T target) {
    target.userface = null;
    target.noticeName = null;
    target.noticeContent = null;
    target.noticeTime = null;
  }
}

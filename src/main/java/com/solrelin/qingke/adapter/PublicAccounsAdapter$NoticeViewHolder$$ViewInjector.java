/*
 * Binds the single pointmsg TextView to the noticepointmsg field of
 * PublicAccounsAdapter.NoticeViewHolder, and reset nulls it again; the lookup fails if the layout
 * has no pointmsg view.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class PublicAccounsAdapter$NoticeViewHolder$$ViewInjector<T extends PublicAccounsAdapter.NoticeViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pointmsg, "field 'noticepointmsg'");
    target.noticepointmsg = (TextView) finder.castView(view, R.id.pointmsg, "field 'noticepointmsg'");
  }

  @Override public void reset(T target) {
    target.noticepointmsg = null;
  }
}

/*
 * Binds the chat screen's layout views to the ChatMessageActivity fields and routes clicks on five
 * of them to the activity's handler methods. inject must run after the activity has set its
 * layout, because every lookup is required. reset clears the same fields again.
 */
package com.solrelin.qingke.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrelin.qingke.R;

/**
 * Injector typed on the activity, so the same binding also serves any subclass of
 * ChatMessageActivity.
 */
public class ChatMessageActivity$$ViewInjector<T extends com.solrelin.qingke.activity.ChatMessageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // each listed view must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.msg_listView, "field 'msgListView'");
    target.msgListView = finder.castView(view, R.id.msg_listView, "field 'msgListView'");
    view = finder.findRequiredView(source, R.id.msg_et, "field 'msgEt' and method 'setMsgEt'");
    target.msgEt = finder.castView(view, R.id.msg_et, "field 'msgEt'");
    // DebouncingOnClickListener collapses rapid repeat taps, so a burst of clicks on the input
    // field reaches setMsgEt once rather than once per tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setMsgEt();
        }
      });
    view = finder.findRequiredView(source, R.id.face_btn, "field 'faceBtn' and method 'setFaceBtn'");
    target.faceBtn = finder.castView(view, R.id.face_btn, "field 'faceBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setFaceBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.send_msg, "field 'sendBtn' and method 'sendB'");
    target.sendBtn = finder.castView(view, R.id.send_msg, "field 'sendBtn'");
    // Tapping send_msg calls sendB, which chooses between sending, asking for payment or refusing.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendB();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_chat_other, "field 'btnChatOther' and method 'setBtnChatOther'");
    target.btnChatOther = finder.castView(view, R.id.btn_chat_other, "field 'btnChatOther'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setBtnChatOther();
        }
      });
    view = finder.findRequiredView(source, R.id.face_pager, "field 'facePager'");
    target.facePager = finder.castView(view, R.id.face_pager, "field 'facePager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.face_ll, "field 'faceLl'");
    target.faceLl = finder.castView(view, R.id.face_ll, "field 'faceLl'");
    view = finder.findRequiredView(source, R.id.fram_id, "field 'fram_id'");
    target.fram_id = finder.castView(view, R.id.fram_id, "field 'fram_id'");
    view = finder.findRequiredView(source, R.id.cron_title, "field 'cronTitle'");
    target.cronTitle = finder.castView(view, R.id.cron_title, "field 'cronTitle'");
    view = finder.findRequiredView(source, R.id.photo_gv, "field 'photoGv'");
    target.photoGv = finder.castView(view, R.id.photo_gv, "field 'photoGv'");
    view = finder.findRequiredView(source, R.id.ll_chatmain_affix, "field 'llChatmainAffix'");
    target.llChatmainAffix = finder.castView(view, R.id.ll_chatmain_affix, "field 'llChatmainAffix'");
    // back_btn gets no field, only its click handler, which is why reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'finishback'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.finishback();
        }
      });
  }

  /**
   * Nulls each of the twelve fields that inject assigned, so the activity no longer holds its
   * views after unbinding; click listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.msgListView = null;
    target.msgEt = null;
    target.faceBtn = null;
    target.sendBtn = null;
    target.btnChatOther = null;
    target.facePager = null;
    target.indicator = null;
    target.faceLl = null;
    target.fram_id = null;
    target.cronTitle = null;
    target.photoGv = null;
    target.llChatmainAffix = null;
  }
}

/*
 * Binds the photo-post screen's views to the activity's fields and connects click handlers to its
 * methods. inject looks up each id in source through the Finder, casts the view into the matching
 * field of target, and gives six of those views a debouncing listener that calls the paired
 * activity method. reset later nulls the same thirteen fields. inject needs the layout already
 * set, because every lookup is required.
 */
package com.solrelin.qingke.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrelin.qingke.R;

/**
 * T is bounded by the activity type so the package-private fields and handler methods of
 * EditPhotoActivity can be assigned and called directly.
 */
public class EditPhotoActivity$$ViewInjector<T extends com.solrelin.qingke.activity.EditPhotoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so a
    // layout lacking any of these ids stops injection at that lookup.
    view = finder.findRequiredView(source, R.id.top_ll, "field 'topLl'");
    target.topLl = finder.castView(view, R.id.top_ll, "field 'topLl'");
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = finder.castView(view, R.id.gridview, "field 'gridview'");
    // The same view variable is reused for the cast and for setOnClickListener, so the listener
    // always lands on the view that was just looked up.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'finishback'");
    target.btnBack = finder.castView(view, R.id.btn_back, "field 'btnBack'");
    // The debouncing listener ignores a further click until the main thread re-enables clicks, so
    // a quick double tap yields one call to the handler.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.finishback();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btnCommit' and method 'setBtnCommit'");
    target.btnCommit = finder.castView(view, R.id.btn_commit, "field 'btnCommit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setBtnCommit();
        }
      });
    // Tapping the text field also runs setMsgEt, which is how the emoji panel closes when the user
    // returns to typing.
    view = finder.findRequiredView(source, R.id.message_et, "field 'messageEt' and method 'setMsgEt'");
    target.messageEt = finder.castView(view, R.id.message_et, "field 'messageEt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setMsgEt();
        }
      });
    view = finder.findRequiredView(source, R.id.face_pager, "field 'facePager'");
    target.facePager = finder.castView(view, R.id.face_pager, "field 'facePager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.face_ll, "field 'faceLl'");
    target.faceLl = finder.castView(view, R.id.face_ll, "field 'faceLl'");
    view = finder.findRequiredView(source, R.id.face_btn, "field 'faceBtn' and method 'setFaceBtn'");
    target.faceBtn = finder.castView(view, R.id.face_btn, "field 'faceBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setFaceBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.des_iv, "field 'desIv' and method 'desIvs'");
    target.desIv = finder.castView(view, R.id.des_iv, "field 'desIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.desIvs();
        }
      });
    view = finder.findRequiredView(source, R.id.tag_ll, "field 'tagLl' and method 'settagLl'");
    target.tagLl = finder.castView(view, R.id.tag_ll, "field 'tagLl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.settagLl();
        }
      });
    view = finder.findRequiredView(source, R.id.tubiao, "field 'tubiao'");
    target.tubiao = finder.castView(view, R.id.tubiao, "field 'tubiao'");
    view = finder.findRequiredView(source, R.id.tg_name, "field 'tgName'");
    target.tgName = finder.castView(view, R.id.tg_name, "field 'tgName'");
  }

  /**
   * Only the field references are cleared here; the listeners installed in inject stay attached to
   * the views themselves.
   */
  @Override public void reset(T target) {
    target.topLl = null;
    target.gridview = null;
    target.btnBack = null;
    target.btnCommit = null;
    target.messageEt = null;
    target.facePager = null;
    target.indicator = null;
    target.faceLl = null;
    target.faceBtn = null;
    target.desIv = null;
    target.tagLl = null;
    target.tubiao = null;
    target.tgName = null;
  }
}

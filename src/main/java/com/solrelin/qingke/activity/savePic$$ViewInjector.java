/*
 * Looks up the back button, title, image view and save button in the savePic layout and stores
 * them in the activity's fields during ButterKnife.inject, then nulls the same four on reset. Each
 * lookup uses findRequiredView, so a layout missing any of these ids makes injection fail, naming
 * the quoted field.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class savePic$$ViewInjector<T extends savePic> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.re_bt, "field 'reBt'");
    target.reBt = (Button) finder.castView(view, R.id.re_bt, "field 'reBt'");
    view = (View) finder.findRequiredView(source, R.id.nav_title, "field 'navTitle'");
    target.navTitle = (TextView) finder.castView(view, R.id.nav_title, "field 'navTitle'");
    view = (View) finder.findRequiredView(source, R.id.imgv, "field 'imgv'");
    target.imgv = (ImageView) finder.castView(view, R.id.imgv, "field 'imgv'");
    view = (View) finder.findRequiredView(source, R.id.btn_save, "field 'btnSave'");
    target.btnSave = (Button) finder.castView(view, R.id.btn_save, "field 'btnSave'");
  }

  /**
   * Drops the view references so the activity no longer holds them after reset.
   */
  @Override public void reset(T target) {
    target.reBt = null;
    target.navTitle = null;
    target.imgv = null;
    target.btnSave = null;
  }
}

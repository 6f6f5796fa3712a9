/*
 * Wires the two image views of NoScrollGridAdapter.ViewHolder by resource id through ButterKnife's
 * Finder, and reset sets them back to null. findRequiredView reports the quoted field name when an
 * id is missing from the layout.
 */
package com.solrelin.qingke.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class NoScrollGridAdapter$ViewHolder$$ViewInjector<T extends NoScrollGridAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_imge, "field 'itemImge'");
    target.itemImge = finder.castView(view, R.id.item_imge, "field 'itemImge'");
    view = finder.findRequiredView(source, R.id.backgroud_iv, "field 'backgroudIv'");
    target.backgroudIv = finder.castView(view, R.id.backgroud_iv, "field 'backgroudIv'");
  }

  @Override public void reset(T target) {
    target.itemImge = null;
    target.backgroudIv = null;
  }
}

/*
 * Binds the six views of the follower list screen by id into a FansListActivity's fields and
 * clears them again in reset. Each lookup goes through findRequiredView, so a missing id stops
 * inject with the field's description. Unlike the complaint screen, no click listeners are wired
 * here; the activity sets the back button's listener itself.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solrelin.qingke.R;

public class FansListActivity$$ViewInjector<T extends com.solrelin.qingke.activity.FansListActivity>
        implements ButterKnife.Injector<T> {

    /**
     * castView checks each view against the field's declared type, so an id bound to a different
     * widget class fails during inject.
     */
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.re_bt, "field 'reBt'");
        target.reBt = finder.castView(view, R.id.re_bt,
                "field 'reBt'");
        view = (View) finder.findRequiredView(source, R.id.nav_title, "field 'navTitle'");
        target.navTitle = finder.castView(view, R.id.nav_title,
                "field 'navTitle'");
        view = (View) finder.findRequiredView(source, R.id.next_bt, "field 'nextBt'");
        target.nextBt = finder.castView(view, R.id.next_bt,
                "field 'nextBt'");
        view = (View) finder.findRequiredView(source, R.id.nav_top_box, "field 'navTopBox'");
        target.navTopBox = finder.castView(view, R.id.nav_top_box,
                "field 'navTopBox'");
        view = (View) finder.findRequiredView(source, R.id.nolistshow, "field 'nolistshow'");
        target.nolistshow = finder.castView(view, R.id.nolistshow,
                "field 'nolistshow'");
        view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview'");
        target.listview = finder.castView(view, R.id.listview,
                "field 'listview'");
    }

    /**
     * Nulls exactly the six fields inject assigned, so both methods must change together.
     */
    public void reset(T target) {
        target.reBt = null;
        target.navTitle = null;
        target.nextBt = null;
        target.navTopBox = null;
        target.nolistshow = null;
        target.listview = null;
    }
}

/*
 * Binds the complaint screen's views into the fields of a ComplainActivity and routes their clicks
 * to its methods. inject looks up each view by id in source through the Finder, casts it to the
 * field's type and stores it on target. The back button, the submit button and the six choice
 * buttons also get a listener that calls the matching target method. reset nulls every field
 * inject set, so the two methods must stay in step when a view is added or removed. inject can
 * only succeed once a layout holding all thirteen ids is in place.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrelin.qingke.R;

public class ComplainActivity$$ViewInjector<T extends com.solrelin.qingke.activity.ComplainActivity>
        implements ButterKnife.Injector<T> {

    /**
     * The single view local is reused for each lookup, so each listener set right after a castView
     * attaches to the view just found. target is final because the anonymous listeners capture it.
     */
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent from source, so a
        // layout missing any of these ids stops inject at that point rather than leaving a null
        // field.
        view = (View) finder.findRequiredView(source, R.id.cron_title, "field 'cronTitle'");
        target.cronTitle = finder.castView(view, R.id.cron_title,
                "field 'cronTitle'");
        view = (View) finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'finishback'");
        target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'");
        // A DebouncingOnClickListener drops clicks that arrive in quick succession, so a double
        // tap on back calls finishback once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.finishback();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.relativeLayout1, "field 'relativeLayout1'");
        target.relativeLayout1 = finder.castView(view, R.id.relativeLayout1,
                "field 'relativeLayout1'");
        view = (View) finder.findRequiredView(source, R.id.complain_head, "field 'complainHead'");
        target.complainHead = finder.castView(view, R.id.complain_head,
                "field 'complainHead'");
        view = (View) finder.findRequiredView(source, R.id.complain_content, "field 'complainContent'");
        target.complainContent = finder.castView(view, R.id.complain_content,
                "field 'complainContent'");
        view = (View) finder.findRequiredView(source, R.id.complain_edt, "field 'complainEdt'");
        target.complainEdt = finder.castView(view, R.id.complain_edt,
                "field 'complainEdt'");
        // Clicks on the submit button go to commit, which does its own validation before any
        // request is sent.
        view = (View) finder.findRequiredView(source, R.id.complain_comit, "field 'complainComit' and method 'commit'");
        target.complainComit = finder.castView(view, R.id.complain_comit, "field 'complainComit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.commit();
            }
        });
        // Each of the six choice buttons calls the method of the same name, which checks that
        // button alone through fun and records its complaint category.
        view = (View) finder.findRequiredView(source, R.id.img1, "field 'img1' and method 'img1'");
        target.img1 = finder.castView(view, R.id.img1, "field 'img1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.img1();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img2, "field 'img2' and method 'img2'");
        target.img2 = finder.castView(view, R.id.img2, "field 'img2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.img2();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img3, "field 'img3' and method 'img3'");
        target.img3 = finder.castView(view, R.id.img3, "field 'img3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.img3();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img4, "field 'img4' and method 'img4'");
        target.img4 = finder.castView(view, R.id.img4, "field 'img4'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.img4();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img5, "field 'img5' and method 'img5'");
        target.img5 = finder.castView(view, R.id.img5, "field 'img5'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.img5();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img6, "field 'img6' and method 'img6'");
        target.img6 = finder.castView(view, R.id.img6, "field 'img6'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.img6();
            }
        });
    }

    /**
     * Drops the references to the views so the target no longer holds them; the listeners set by
     * inject stay on the views themselves.
     */
    public void reset(T target) {
        target.cronTitle = null;
        target.backBtn = null;
        target.relativeLayout1 = null;
        target.complainHead = null;
        target.complainContent = null;
        target.complainEdt = null;
        target.complainComit = null;
        target.img1 = null;
        target.img2 = null;
        target.img3 = null;
        target.img4 = null;
        target.img5 = null;
        target.img6 = null;
    }
}

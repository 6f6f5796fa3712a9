/*
 * Binds PreviewActivity's pager, header, send button, dot container, back icon and delete label by
 * id, and wires the back icon and delete label to the activity's back and detele methods; reset
 * clears every bound field.
 */
package com.solrelin.qingke.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.solrelin.cls.HackyViewPager;
import com.solrelin.qingke.R;

public class PreviewActivity$$ViewInjector <T extends PreviewActivity> implements ButterKnife.Injector<T>{

	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {

		// findRequiredView reports a missing view using the quoted description, so each text names
		// the field and method that needed it.
		View view1 = (View) finder.findRequiredView(source, R.id.viewPager,"field 'viewPager'");  
	    target.viewPager = (HackyViewPager) finder.castView(view1, R.id.viewPager, "field 'viewPager'"); 
	    
	    view1 = (View) finder.findRequiredView(source, R.id.top,"field 'top'");  
	    target.top = (LinearLayout) finder.castView(view1, R.id.top, "field 'top'"); 
	    
	    view1 = (View) finder.findRequiredView(source, R.id.send_btn,"field 'sendBtn'");  
	    target.sendBtn = (TextView) finder.castView(view1, R.id.send_btn, "field 'sendBtn'"); 
	    
	    view1 = (View) finder.findRequiredView(source, R.id.viewGroup,"field 'viewGroup'");  
	    target.viewGroup = (LinearLayout) finder.castView(view1, R.id.viewGroup, "field 'viewGroup'"); 
	    
	    view1 = (View) finder.findRequiredView(source, R.id.back_iv,"field 'backIv' and method 'back'");  
	    target.backIv = (ImageView) finder.castView(view1, R.id.back_iv, "field 'backIv'"); 
	    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
	    // does not call back twice.
	    view1.setOnClickListener(
	      new DebouncingOnClickListener() {
	        @Override public void doClick(View view) {
	          target.back();
	        }
	      });
	    
	    // The delete label gets the same debounced wiring, calling detele instead of back.
	    view1 = (View) finder.findRequiredView(source, R.id.detele_tv,"field 'deteleTv' and method 'detele'");  
	    target.deteleTv = (TextView) finder.castView(view1, R.id.detele_tv, "field 'deteleTv'"); 
	    view1.setOnClickListener(
	      new DebouncingOnClickListener() {
	        @Override public void doClick(View view) {
	          target.detele();
	        }
	      });

	    
	}
	
	@Override
	public void reset(T target) {
	       target.viewPager = null; 
	       target.top = null;
	       target.sendBtn = null;   
	       target.viewGroup = null; 
	       target.backIv = null;   
	       target.deteleTv = null;  
	        
	      }

}

/*
 * A loading dialog whose front image rocks back and forth. onCreate builds a rotation from 0 to
 * -90 degrees about the image centre that lasts DURATION ms, plays once and then reverses, taking
 * 1600 ms in total. A Timer fires every DURATION*2 ms, on a background thread, and posts to
 * handler, which restarts the animation on the handler's thread. onStop cancels the Timer so ticks
 * stop once the dialog stops.
 */
package com.solrelin.cls;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.solrelin.qingke.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
	protected static final String TAG = "LoadingDialog";
	private ImageView img_front;
	private Timer animationTimer;
	private RotateAnimation animationL2R;
	private Context context;
	private Animation animation;
	
	//动画效果时间
	private static final int DURATION=800;
	
	/**
	 * The Handler binds to the looper of the thread that constructs the dialog, so the view work
	 * in handleMessage runs there rather than on the Timer thread.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			img_front.setAnimation(animationL2R);
			animationL2R.start();
			
		}
	};
	 
	public LoadingDialog(Context context) {
		super(context, R.style.dialog_2);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		
		img_front= (ImageView) findViewById(R.id.img_front);
		
		//启用Timer，控制从左到右的动画排班
		animationTimer=new Timer();
		
		//左向右的动画
		animationL2R=new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		
		//动画持续时间等属性设置
		animationL2R.setDuration(DURATION);
		//动画结束时的效果
		animationL2R.setFillAfter(true);
		//动画重复次数，负数为无限循环
		animationL2R.setRepeatCount(1);
		//动画重复方式
		animationL2R.setRepeatMode(Animation.REVERSE);
		
		animationTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The Timer thread must not touch views, so it only sends a message; the message's
				// value is ignored.
				handler.sendEmptyMessage(1);
			}
		}, 0, DURATION*2);
	}
	@Override
	protected void onStop() {
		super.onStop();
		animationTimer.cancel();
	}
}

/*
 * Bound service that watches once a second whether a given package is in the foreground, and also
 * checks whether a package is installed. Clients bind and get the MyBinder. Its isRunning stores
 * the package and callback and schedules the first tick one second later. Each tick increments
 * keepTime and reports to the callback. onBind resets the counters, onUnbind cancels pending ticks
 * and notifies the callback, and onDestroy drives the static tick budget below zero.
 */
package com.solrelin.qingke.software;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.solrelin.cls.sCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoftwareListenerService extends Service {

	private String TAG = "SoftwareListenerService>>AAA"; // 当前类的TAG
	private IBinder binder = new MyBinder();
	private ActivityManager mActivityManager;
	private String packageName,startClassName;
	private boolean isRunning = false;
	/**
	 * Static and public, so all instances share it; starting at Integer.MAX_VALUE it acts as
	 * unlimited, and onDestroy sets it to -1 to end the loop.
	 */
	public static int RUNNING_COUNT = Integer.MAX_VALUE;// 轮询次数--控制轮询时间
	/**
	 * keepTime counts ticks since the last onBind, which approximates seconds because ticks are
	 * one second apart.
	 */
	private long startTime=0,keepTime=0;
	private APPIsRunning appIsRunning;
	
	private Handler handler;
	private DetectSoftwareLaunchRunnable run;
	
	@Override
	public void onCreate() {
		mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		run=new DetectSoftwareLaunchRunnable();
		// Created on the main thread that runs service callbacks, so ticks also run on the main
		// thread.
		handler=new Handler();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sCommon.log("BBB>>>onStartCommand"+TAG+"---------------");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		sCommon.log("BBB>>>onBind"+TAG+"---------------");
		// Resets the loop state for each new bind; the runnable that isRunning posts is this new
		// one.
		run=new DetectSoftwareLaunchRunnable();
		RUNNING_COUNT=Integer.MAX_VALUE;
		keepTime=0;//初始化
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		sCommon.log("BBB>>>onUnbind"+TAG+"---------------");
		// Stops queued ticks of the current runnable before the callback hears of the unbind.
		if(run!=null)handler.removeCallbacks(run);
		if(appIsRunning!=null)appIsRunning.onUnbind(intent);
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		sCommon.log("BBB>>>onDestroy"+TAG+"---------------");
		// A tick already queued still runs once, lowers the count to -2 and then does not repost.
		RUNNING_COUNT=-1;
		run=null;
		super.onDestroy();
	}
	
	public long getKeepTime() {
		return keepTime;
	}

	public void setKeepTime(long keepTime) {
		this.keepTime = keepTime;
	}

	public class MyBinder extends Binder{
		public SoftwareListenerService getServices(){
			return SoftwareListenerService.this;
		}
		/**
		 * Cancels any queued tick of the current runnable before posting, so repeated calls do not
		 * start parallel loops. The result is the isRunning value left by earlier ticks, which
		 * starts false.
		 */
		public boolean isRunning(String packageName,APPIsRunning appIsRunning) {
			SoftwareListenerService.this.appIsRunning=appIsRunning;
			SoftwareListenerService.this.packageName=packageName;
			sCommon.log("AAA>>>线程是否为空"+TAG+"---------------"+(run==null));
			handler.removeCallbacks(run);
			handler.postDelayed(run,1000);
			return isRunning;
		}
		
		/**
		 * Same installed-package check as in SoftwareListener, except that here the callback is
		 * required.
		 */
		public boolean isAvilible(String packageName,APPIsAvilible appIsAvilible) {
			final PackageManager packageManager = SoftwareListenerService.this.getPackageManager();// 获取packagemanager
			List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
			List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
			// 从pinfo中将包名字逐一取出，压入pName list中
			if (packageInfos != null) {
				for (int i = 0; i < packageInfos.size(); i++) {
					String packName = packageInfos.get(i).packageName;
					packageNames.add(packName);
				}
			}
			boolean flag = packageNames.contains(packageName);
			appIsAvilible.excute(flag, packageName);
			return flag;// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		}

	}

	class DetectSoftwareLaunchRunnable implements Runnable{
		@Override
		public void run() {						
			// With RUNNING_COUNT at 1 this tick lowers it to 0 and reposts; the next tick lowers
			// it to -1 and stops.
			RUNNING_COUNT--;
			keepTime++;
			String[] data = null;
			boolean isLollipop=false;
			if (Build.VERSION.SDK_INT > 20) {
				data = getActivePackages();
				isLollipop=false;
			} else {
				data = getActivePackagesCompat();
				isLollipop=true;
			}
			
			
			if (data != null) {
				if(!isLollipop){
					isRunning = false;
					String activityName="--------";
					for (String cur : data) {
						if (cur.equals(packageName)){	
							isRunning = true;
							activityName=cur;
						}
					}
					// The fourth argument is the tick's wall-clock time in milliseconds; keepTime
					// itself is available through getKeepTime.
					appIsRunning.excute(isRunning,activityName,null,System.currentTimeMillis());
				}else {						
					// Only the branch for API above 20 updates the isRunning field that
					// MyBinder.isRunning returns; this branch reports through the callback alone.
					boolean istrue=packageName.equals(data[0]);
					appIsRunning.excute(istrue,data[0],data[1],System.currentTimeMillis());
				}
			}
			if(RUNNING_COUNT>=0){
				handler.postDelayed(this, 1000);//一秒轮询一次
			}else handler.removeCallbacks(this);
		}

		@SuppressWarnings("deprecation")
		String[] getActivePackagesCompat() {
			final List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager
					.getRunningTasks(1);
			final ComponentName componentName = taskInfo.get(0).topActivity;
			final String[] activePackages = new String[2];
			activePackages[0] = componentName.getPackageName();
			activePackages[1] = componentName.getClassName();
			return activePackages;
		}

		/**
		 * Same union of foreground packages as in SoftwareListener.
		 */
		String[] getActivePackages() {
			final Set<String> activePackages = new HashSet<String>();
			final List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					activePackages.addAll(Arrays.asList(processInfo.pkgList));
				}
			}
			return activePackages.toArray(new String[activePackages.size()]);
		}
	}
	
	/**
	 * Treats keepTime as seconds, matching the one-second tick interval.
	 */
	private void showToast() {
		Toast.makeText(this, "任务需要继续哦,玩了"+keepTime+"秒", Toast.LENGTH_SHORT).show();
	}

}

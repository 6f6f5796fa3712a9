/*
 * Checks whether a given package is installed, and polls for about ten seconds whether it is in
 * the foreground, reporting each result to a caller-supplied callback. isRunning stores the
 * package and callback in fields, runs one check synchronously and then reposts the same runnable
 * on a Handler once a second. On API levels above 20 it reads the package lists of foreground
 * processes; on older ones it reads the top task's activity.
 */
package com.solrelin.qingke.software;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.solrelin.cls.sCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SoftwareListener {

	private String TAG = "SoftwareListener>>AAA"; // 当前类的TAG
	private Context context;
	private String packageName;
	private ActivityManager mActivityManager;
	private boolean isRunning = false;
	/**
	 * Read when each runnable is created: with 10, a run performs 11 checks, the first immediate
	 * and the rest one second apart.
	 */
	public static int RUNNING_COUNT = 10;// 轮询次数--控制轮询时间
	private APPIsRunning appIsRunning;
	private Handler handler;
	
	public SoftwareListener(Context context) {
		this.context = context;
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Builds the list of installed package names and tests membership; the callback is optional
	 * and receives the same boolean that is returned.
	 */
	public boolean isAvilible(String packageName, APPIsAvilible appIsAvilible) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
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
		if(appIsAvilible!=null)appIsAvilible.excute(flag, packageName);
		return flag;// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called from a thread that
	 * has one. Calling again replaces the stored package and callback, which any still-posted
	 * runnable also reads.
	 */
	public boolean isRunning(String packageName, APPIsRunning appIsRunning) {
		this.packageName = packageName;
		this.appIsRunning = appIsRunning;
		handler=new Handler();
		DetectSoftwareLaunchRunnable run=new DetectSoftwareLaunchRunnable();
		run.run();// 先检查一次，返回本包的结果；之后每秒轮询
		// Reflects only the synchronous first check; later results arrive through the callback.
		return isRunning;
	}

	class DetectSoftwareLaunchRunnable implements Runnable{
		/**
		 * Each runnable counts its own remaining repeats.
		 */
		private int count = RUNNING_COUNT;
		@Override
		public void run() {
			String[] data = null;
			boolean isLollipop=false;
			if (Build.VERSION.SDK_INT > 20) {
				data = getActivePackages();
				isLollipop=false;
			} else {
				data = getActivePackagesCompat();
				isLollipop=true;
			}
			sCommon.log("AAA>>>-Build.VERSION.SDK_INT---" + Build.VERSION.SDK_INT);
			sCommon.log("AAA>>>---------------------------------------------" + isLollipop);
			if (data != null) {
				// isLollipop is true only on the older-API branch, so this branch handles the set
				// of foreground packages.
				if(!isLollipop){
					isRunning = false;
					String activityName="--------";
					for (String cur : data) {
						if (cur.equals(packageName)){	
							isRunning = true;
							activityName=cur;
						}
					}
					// Here the second argument is the matched package name, or the dashes
					// placeholder if none matched, and the activity name is null.
					appIsRunning.excute(isRunning,activityName,null);
				}else {						
					// The older branch compares only the top task's package and also reports its
					// activity class.
					boolean istrue=isRunning=packageName.equals(data[0]);
					appIsRunning.excute(istrue,data[0],data[1]);
				}
			}
			// Trace with count 1: the first run makes it 0 and reposts, and the second makes it -1
			// and stops.
			if(--count>=0){
				handler.postDelayed(this, 1000);//一秒轮询一次
			}else handler.removeCallbacks(this);
		}

		@SuppressWarnings("deprecation")
		String[] getActivePackagesCompat() {
			// getRunningTasks is deprecated and used here only for API 20 and below; it asks for
			// at most one task, the top one.
			final List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager
					.getRunningTasks(1);
			final ComponentName componentName = taskInfo.get(0).topActivity;
			final String[] activePackages = new String[2];
			activePackages[0] = componentName.getPackageName();
			activePackages[1] = componentName.getClassName();
			return activePackages;
		}

		/**
		 * Unions the package lists of all processes at foreground importance, so a process hosting
		 * several packages contributes each of them, and duplicates collapse in the set.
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
	 * Nested callback types that this class uses in place of the package-level interfaces of the
	 * same names; this one takes no time argument.
	 */
	public interface APPIsRunning {
		void excute(boolean isRun, String packageName, String activityName);
	}

	public interface APPIsAvilible {
		void excute(boolean istrue, String packageName);
	}

}

/*
 * Downloads an APK, named by the intent's url and appname extras, into an AiQingke folder on
 * external storage, shows progress in a notification and then opens the package installer.
 * onHandleIntent runs on the IntentService worker thread and blocks on a one-shot latch. A
 * download callback or the path check releases that latch, so the service does not stop
 * mid-download. The notification builder is created in onStart and reused by the later callbacks
 * under one notification id.
 */
package com.solrelin.qingke.software;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.solrelin.qingke.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadService extends IntentService {
	
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder buider;// 下载进度通知
	/**
	 * A fresh latch is made for each intent; IntentService handles intents one at a time, so one
	 * latch per download is enough.
	 */
	private CountDownLatch done;// 下载结束前不让服务停止
	public DownloadService(String name) {
		super(name);
	}
	
	public DownloadService() {
		super("qingkeDownload");
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		done = new CountDownLatch(1);
		downLoad(intent.getStringExtra("url"),intent);
		try {
			// Without this wait onHandleIntent would return at once, and the service could stop
			// before the asynchronous download finishes.
			done.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void downLoad(String url,final Intent intent) {		
		FinalHttp fh = new FinalHttp();		
		final String appName=intent.getStringExtra("appname");
		final String appDesc=intent.getStringExtra("desc");
		// 调用download方法开始下载  
		String baseDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/AiQingke/";
		// An appname with path segments, such as ../x, would put the file outside baseDir. The
		// check below rejects that and releases the latch so the worker does not wait forever.
		String path = baseDir + appName+".apk";
		if (!isInsideDir(new File(baseDir), new File(path))) {
			done.countDown();
			return;
		}
		fh.download(url, path,  
		        new AjaxCallBack<File>() {  
		        @Override  
		        public void onStart() { 
		            super.onStart();              
		            //开始下载的时候执行一些操作   
		            if(intent!=null)showProgressNotify(appName, appDesc);
		        }   
		        
		        @Override  
		        public void onSuccess(File t) {  
		            super.onSuccess(t); 
		            // 下载完了
		            buider.setContentText("下载完成！").setProgress(0,	0, false);
					// Reusing id 133 replaces the progress notification instead of adding a second
					// one.
					mNotificationManager.notify(133, buider.build());
					installApk(t);
					done.countDown();
		        }  

		        @Override
		        public void onFailure(Throwable t, int errorNo, String strMsg) {
		            super.onFailure(t, errorNo, strMsg);
		            // Failure must also count down, or onHandleIntent would block indefinitely.
		            done.countDown();
		        }
		        
		        @Override  
		        public void onLoading(long count, long current) {  
		            super.onLoading(count, current);                 
		            //下载中   
		            buider.setProgress(100, (int) (current * 100 / count), false);
		            buider.setContentTitle(appName+" [已下载:"+(int) (current * 100 / count)+"%]");
		            buider.setContentText(appDesc);
					mNotificationManager.notify(133, buider.build());
		        }  
		}); 
	}		
	

	/**
	 * Compares canonical paths so that . and .. segments and symlinks are resolved. The appended
	 * separator keeps a sibling such as /AiQingke2/ from matching /AiQingke/, and any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	private void showProgressNotify(String appName,String appDesc) {

		// Sets up the manager and builder that onLoading and onSuccess later use to update the
		// notification.
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		buider = new NotificationCompat.Builder(this);
		buider.setContentTitle(appName).setContentText(appDesc).setSmallIcon(R.drawable.icon_app);
	}
	
	private void installApk(final File file) {
		Intent intent = new Intent();

		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);

		// 执行的数据类型
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The service is not an Activity, so starting an activity from it needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

}

/*
 * Shows an image given by the "url" extra and saves it to the Download folder on request. onCreate
 * reads the extra, finishes when it is empty, and loads the image through AQuery behind a progress
 * dialog. The save button starts SaveImage, which downloads the same URL again over
 * HttpURLConnection on a worker thread and passes a result string to onPostExecute, whose prefix
 * picks the alert style.
 */
package com.solrelin.qingke.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class savePic extends BaseActivity implements View.OnClickListener {
	/**
	 * Empty until onCreate reads the extra; both the on-screen load and the download use it.
	 */
	private String imgurl = "";
	@InjectView(R.id.re_bt)
	Button reBt;
	@InjectView(R.id.nav_title)
	TextView navTitle;
	@InjectView(R.id.imgv)
	ImageView imgv;
	@InjectView(R.id.btn_save)
	Button btnSave;
	private AQuery aq;
	/**
	 * Progress dialog for loading; SaveImage replaces it with its own, which onPostExecute
	 * dismisses.
	 */
	private SweetAlertDialog pda;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savepic);
		ButterKnife.inject(this);
		
		// 接收参数
		Bundle bf = getIntent().getExtras();
		if (bf != null) {
			imgurl = bf.getString("url");
		}

		// finish() does not return from onCreate, so the setup below still runs once with the
		// empty URL.
		if (TextUtils.isEmpty(imgurl)) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}

		// 初始化UI
		reBt.setText("返回");
		navTitle.setText("");
		reBt.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		aq = new AQuery(this);
		pda = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pda.setTitleText("正在加载图片");
		// 加载图片
		aq.id(imgv).progress(pda).image(imgurl, false, true);
	}

	@Override
	public void onClick(View v) {
		// 保存图片
		if (v.getId() == R.id.btn_save) {
			// Each tap starts a new task, so repeated taps save separate copies.
			new SaveImage().execute();
		}
		if (v.getId() == R.id.re_bt) {
			finish();
		}
	}

	private class SaveImage extends AsyncTask<String, Void, String> {
		// 保存图片
		@Override
		protected void onPreExecute() {
			pda = new SweetAlertDialog(savePic.this, SweetAlertDialog.PROGRESS_TYPE);
			pda.setTitleText("正在保存图片...");
			pda.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String sdcard = Environment.getExternalStorageDirectory()
						.toString();
				File file = new File(sdcard + "/Download");
				if (!file.exists()) {
					file.mkdirs();// 创建文件夹
				}

				// 获取下载文件的后缀
				String urlPath = new URL(imgurl).getPath();
				// Example: a path /img/a/pic.jpg gives lastSeg pic.jpg and ext .jpg; a name
				// without a dot gives an empty ext.
				String lastSeg = urlPath.substring(urlPath.lastIndexOf("/") + 1);
				int idx = lastSeg.lastIndexOf(".");
				String ext = idx >= 0 ? lastSeg.substring(idx) : "";
				// The file name is the current time in milliseconds plus ext, so saves made at
				// different milliseconds don't overwrite each other.
				String DownPath = "/Download/" + new Date().getTime() + ext;
				String fileName = sdcard + DownPath;

				File file1 = new File(fileName);

				// 开始下载图片
				InputStream inputStream = null;
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				FileOutputStream outStream = null;
				try {
					// A non-200 reply returns a failure string carrying the code; the finally
					// block still closes and disconnects.
					if (conn.getResponseCode() != 200) {
						return "保存失败！" + conn.getResponseCode();
					}
					inputStream = conn.getInputStream();

					byte[] buffer = new byte[4096];
					int len = 0;
					outStream = new FileOutputStream(file1);
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					// The nested finally makes the input close and disconnect run even if closing
					// the output throws.
					try {
						if (outStream != null) {
							outStream.close();
						}
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						conn.disconnect();
					}
				}
				return "图片已保存至SD卡：" + DownPath;
			} catch (Exception e) {
				// Any exception, such as a malformed URL or file error, becomes a string with the
				// same failure prefix, so onPostExecute shows it as an error.
				return "保存失败！" + e.getLocalizedMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pda.dismissWithAnimation();
			// The result prefix picks type 1 for failure strings and 2 for the saved message.
			if (result.startsWith("保存失败")) {
				alert(result, 1);
			} else {
				alert(result, 2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		// Clears AQuery's shared bitmap cache when the system reports low memory.
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * Builds and shows a titled alert whose confirm button dismisses it, and returns the dialog.
	 */
	public SweetAlertDialog alert(String content, int type) {
		SweetAlertDialog pDialog = new SweetAlertDialog(this, type);
		pDialog.setTitleText(getString(R.string.msgtitle));
		pDialog.setContentText(content);
		pDialog.setConfirmText(getString(R.string.ok));
		pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismissWithAnimation();
			}
		});
		pDialog.show();
		return pDialog;
	}
}

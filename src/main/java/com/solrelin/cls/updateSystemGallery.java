/*
 * Makes the system media index pick up one image file in two ways: a MediaScannerConnection
 * requests a scan once it connects, and a broadcast asks for a scan of the same file.
 */
package com.solrelin.cls;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class updateSystemGallery {
	Context mContex;
	File file;
	MediaScannerConnection msc;

	public updateSystemGallery(Context mContext, String file) {
		this.mContex = mContext;
		this.file = new File(file);
	}

	public void scan() {
		try {
			Log.i("updateSystemGallery start ", file.getAbsolutePath());
			// msc is a field because the anonymous client refers to it. The connection is
			// asynchronous, so the broadcasts below go out before the scanner connects.
			msc = new MediaScannerConnection(this.mContex, new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					msc.scanFile(file.getAbsolutePath(), "image/*");
					msc.scanFile(file.getAbsolutePath(), "image/jpeg");
					Log.i("updateSystemGallery connected ", file.getAbsolutePath());
				}

				@Override
				public void onScanCompleted(String s, Uri uri) {
					// Disconnects on the first completion reported for this connection.
					msc.disconnect();
					Log.i("updateSystemGallery end ", s + " uri:" + uri.toString());
				}
			});
			msc.connect();
			// The mounted broadcast is sent only up to API 16.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				mContex.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
			}
			mContex.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

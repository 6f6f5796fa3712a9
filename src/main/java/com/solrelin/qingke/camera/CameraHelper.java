/*
 * Stands between a caller and the camera app. onCreate picks a new timestamped jpg path and
 * launches ACTION_IMAGE_CAPTURE with that path as EXTRA_OUTPUT. onSaveInstanceState keeps the path
 * in case the activity is recreated while the camera is open, and onActivityResult turns the
 * outcome into the result and finishes.
 */
package com.solrelin.qingke.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.solrelin.cls.sCommon;

import java.io.File;

/**
 * Takes one photo with the device's camera into a file of the app's folder and returns it to the
 * caller: RESULT_OK with extra "img" = the file's URI as a string ("file://..."), or RESULT_CANCELED.
 */
public class CameraHelper extends Activity {

	private static final int TAKE_PHOTO = 1;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the camera has already been started, so only the path is restored;
		// launching the camera again here would open a second capture.
		if (savedInstanceState != null) {
			photoFile = new File(savedInstanceState.getString("photo"));
			return;
		}
		photoFile = new File(sCommon.getSDAppFileXPath(".tmp"), "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		try {
			startActivityForResult(intent, TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo", photoFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PHOTO) {
			// A length of zero also covers a file that was never written, since File.length
			// returns 0 for a missing file.
			if (resultCode == RESULT_OK && photoFile.length() > 0) {
				Intent result = new Intent();
				result.putExtra("img", Uri.fromFile(photoFile).toString());
				setResult(RESULT_OK, result);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}

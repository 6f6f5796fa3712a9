/*
 * Copies an image from a URI into a new file under external storage at AiQingke/JPG, then deletes
 * the source. converte opens the URI through the ContentResolver and decodes it to a Bitmap.
 * Bitmap2Bytes re-encodes it as JPEG at quality 100, and the bytes are written out. deleteOldImg
 * then removes the input by its file path.
 */
package com.solrelin.qingke.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片转换
 */
public class ImgConverterUtil {
	private Context context;

	public ImgConverterUtil(Context context) {
		this.context = context;
	}

	//-------------------------图片转换-------------------------
	public String converte(String inPath, String ext) throws FileNotFoundException {
		ContentResolver cr = context.getContentResolver();
		Uri inUri = Uri.parse(inPath);
		InputStream fis = cr.openInputStream(inUri);
		Bitmap bitmap = BitmapFactory.decodeStream(fis);
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// mkdir creates only the JPG level, so the AiQingke folder must already exist or the write
		// below fails.
		String imgPath = Environment.getExternalStorageDirectory().getPath() + "/AiQingke/JPG";
		File file = new File(imgPath);
		if (!file.exists()) {
			file.mkdir();
		}

		File fileTmp = null;
		try {
			// The name is the uptime in milliseconds plus ext, for example 84512.png, but the
			// bytes are always JPEG whatever ext says.
			fileTmp = new File(file, SystemClock.uptimeMillis()+"."+ext);
			FileOutputStream fos = new FileOutputStream(fileTmp);
			try {
				fos.write(Bitmap2Bytes(bitmap));
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileNotFoundException(e.getMessage());
		}

		// This runs only after a successful write, so a failed write throws before the source is
		// deleted.
		deleteOldImg(inPath);
		return fileTmp.getPath();
	}

	private byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bs = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bs;
	}

	private void deleteOldImg(String path) {
		File file = new File(path.split("file://")[1]);
		file.delete();
	}
}

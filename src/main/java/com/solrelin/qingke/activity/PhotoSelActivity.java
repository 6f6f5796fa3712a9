/*
 * The device's image store is read once into mFolders, grouped by parent folder. The chosen
 * folder's names feed MyAdapter, which reports ticks through mHandler so the selected count can be
 * redrawn. The selection itself lives in the shared BaseApplication.mSelectedImage. That list is
 * cleared on entry, on 完成 after it has been copied into the result, and on back, so no ticks
 * outlive one visit.
 */
package com.solrelin.qingke.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solrelin.global.BaseActivity;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.MyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picture picker: shows the pictures of one folder of the device's image store in a grid (the
 * folder with the most pictures first; the folder can be switched) and lets the user tick them.
 * "完成" returns the ticked full paths as extra "image_list" (ArrayList&lt;String&gt;). For inType
 * "editPhoto" the returned count is taken off BaseApplication.otherPhoto (the free slots of the post).
 */
public class PhotoSelActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGridView;
	private TextView mChooseDir;
	private TextView mSelectCount;
	/**
	 * Stays empty when the extra is absent, so the editPhoto check simply fails.
	 */
	private String inType = "";
	/** folder path to the names of its pictures, in the order the image store gives them */
	private Map<String, List<String>> mFolders = new LinkedHashMap<String, List<String>>();

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showToast("最多只能选择" + BaseApplication.otherPhoto + "张图片");
			}
			// the adapter sends what=1 before it toggles, so the count is read after that
			post(new Runnable() {
				@Override
				public void run() {
					showCount();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_sel);
		if (getIntent().getStringExtra("inType") != null) {
			inType = getIntent().getStringExtra("inType");
		}
		mGridView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mSelectCount = (TextView) findViewById(R.id.id_total_count);
		mChooseDir.setOnClickListener(this);
		findViewById(R.id.id_back).setOnClickListener(this);
		findViewById(R.id.id_done).setOnClickListener(this);
		BaseApplication.mSelectedImage.clear();
		loadFolders();
		String first = null;
		for (String dir : mFolders.keySet()) {
			// Strict greater-than keeps the earlier folder on a tie. With A and B both at 5
			// pictures, A is shown if it came first, which makes it the folder holding the more
			// recently modified picture.
			if (first == null || mFolders.get(dir).size() > mFolders.get(first).size()) {
				first = dir;
			}
		}
		if (first != null) {
			showFolder(first);
		} else {
			mChooseDir.setText("没有图片");
		}
		showCount();
	}

	private void loadFolders() {
		Cursor cursor = null;
		try {
			// Newest-modified first: each folder's list is newest first, and folders enter the
			// LinkedHashMap in order of their newest picture.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path, or whose path has no parent folder, are skipped.
				if (path == null) {
					continue;
				}
				File file = new File(path);
				String dir = file.getParent();
				if (dir == null) {
					continue;
				}
				List<String> names = mFolders.get(dir);
				if (names == null) {
					names = new ArrayList<String>();
					mFolders.put(dir, names);
				}
				names.add(file.getName());
			}
		} catch (Exception e) {
			// A failure keeps the folders read so far; the finally block closes the cursor either
			// way.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void showFolder(String dir) {
		mChooseDir.setText(new File(dir).getName() + "（" + mFolders.get(dir).size() + "张）");
		// A new adapter per folder, given the folder path along with the bare file names.
		mGridView.setAdapter(new MyAdapter(this, mFolders.get(dir), R.layout.photo_sel_grid_item, dir, mHandler));
	}

	private void showCount() {
		mSelectCount.setText("已选" + BaseApplication.mSelectedImage.size() + "张");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_choose_dir:
			if (mFolders.size() > 0) {
				// dirs and names share one order, so the dialog's index which maps straight back
				// to a folder.
				final String[] dirs = mFolders.keySet().toArray(new String[mFolders.size()]);
				String[] names = new String[dirs.length];
				for (int i = 0; i < dirs.length; i++) {
					names[i] = new File(dirs[i]).getName() + "（" + mFolders.get(dirs[i]).size() + "张）";
				}
				new AlertDialog.Builder(this).setTitle("选择相册").setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showFolder(dirs[which]);
					}
				}).show();
			}
			break;
		case R.id.id_done:
			// Copied first, because the shared list is cleared just below and the result must keep
			// the picks.
			ArrayList<String> picked = new ArrayList<String>(BaseApplication.mSelectedImage);
			if ("editPhoto".equals(inType)) {
				// With 9 free slots and 3 pictures picked, otherPhoto becomes 6.
				BaseApplication.otherPhoto -= picked.size();
			}
			BaseApplication.mSelectedImage.clear();
			Intent data = new Intent();
			data.putExtra(BaseApplication.EXTRA_IMAGE_LIST, picked);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.id_back:
			BaseApplication.mSelectedImage.clear();
			// Back returns no data and leaves otherPhoto unchanged.
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Shows one picture from a URL in a PhotoView, with a spinner while it loads and a caption below
 * when one is given. The URL and caption come from the Bundle that newInstance fills, so the
 * fragment can read them again when it is recreated. A tap on the picture finishes the host
 * activity.
 */
package com.solrelin.cls;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solrelin.qingke.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the photo viewer: the picture at a URL, zoomable, with an optional caption below.
 * A tap on the picture closes the viewer.
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";
	private static final String ARG_DESC = "desc";

	/**
	 * Create the fragment through this method, so that onCreateView finds its arguments;
	 * getArguments returns null when none were set.
	 */
	public static ImageDetailFragment newInstance(String imageUrl, String desc) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		args.putString(ARG_DESC, desc);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		PhotoView image = (PhotoView) v.findViewById(R.id.image);
		ProgressBar loading = (ProgressBar) v.findViewById(R.id.loading);
		TextView desc = (TextView) v.findViewById(R.id.image_desc);

		String url = getArguments().getString(ARG_URL);
		String text = getArguments().getString(ARG_DESC);
		// A null or empty caption is hidden with GONE, so it takes no room below the picture.
		if (TextUtils.isEmpty(text)) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setText(text);
			desc.setVisibility(View.VISIBLE);
		}
		image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// getActivity is null once the fragment is detached; a tap then does nothing.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		// AQuery loads the URL into the PhotoView and shows the progress bar while it loads; the
		// two true flags turn on its memory cache and its file cache.
		new AQuery(v).id(image).progress(loading).image(url, true, true);
		return v;
	}
}

package com.solrelin.cls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;

import java.util.Map;

public class ImageGetterUtil {
	public static Spanned getEmojText(final Activity activity, final TextView msg, String content){
		Map<String, Integer> map=BaseApplication.mFaceMap;
		for(Map.Entry<String, Integer> face_name :map.entrySet()){
			content = content.replace(face_name.getKey(), "<img src='qingke://face/"+map.get(face_name.getKey())+"'/>");
		}

        // The getter receives the already converted HTML, so the download callback can render it
        // again without repeating the replacement.
        return Html.fromHtml(content, getImageGetterInstance(activity, msg,
                content), null);
	}
	
	public static Html.ImageGetter getImageGetterInstance(final Activity activity, final TextView msg, final String content){
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                
                if (source.startsWith("qingke://face/")) {
                    float fontHeight = activity
                            .getResources()
                            .getDimension(
                                    R.dimen.abc_text_size_headline_material) * 1f;

                    // Stripping the scheme leaves the integer written in getEmojText; parseInt
                    // throws NumberFormatException on anything non-numeric, and no code in this
                    // branch catches it.
                    int id = Integer.parseInt(source.replace("qingke://face/", ""));
                    drawable = activity.getResources()
                            .getDrawable(id);

                    int height = (int) fontHeight;
                    
                    // Keeps the aspect ratio at the headline text height. The cast to float avoids
                    // integer division: a 40x20 drawable at a height of 24 px gives 40/20*24 = 48.
                    int width = (int) ((float)drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight() * height);
                    
                    // The product truncates to 0 for very narrow images, so the width falls back
                    // to the intrinsic width instead of a zero-width span.
                    if(width==0){
                    	width = drawable.getIntrinsicWidth();
                    }
                    drawable.setBounds(0, 0, width, height);
                }
                
                // Absolute file paths get the same height scaling as faces.
                if (source.startsWith("/")) {
                    float fontHeight = activity
                            .getResources()
                            .getDimension(
                                    R.dimen.abc_text_size_headline_material) * 1f;
                    drawable = Drawable.createFromPath(source);
                    int height = (int) fontHeight;
                    int width = (int) ((float)drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight() * height);
                    
                    if(width==0){
                    	width = drawable.getIntrinsicWidth();
                    }
                    
                    drawable.setBounds(0, 0, width, height);
                }
                
                if (source.startsWith("http://")
                        || source.startsWith("https://")) {

                    float fontHeight = activity
                            .getResources()
                            .getDimension(
                                    R.dimen.abc_text_size_headline_material) * 1f;

                    // Any exception is printed and leaves drawable null, so this source yields
                    // null.
                    try {
                        AQuery aq = new AQuery(activity);
                        Bitmap bitmap = aq.getCachedImage(source);
                        if (bitmap == null) {
                        	// A throwaway ImageView only gives AQuery a target for the request;
                        	// the visible image is the span inside msg.
                        	ImageView view = new ImageView(activity);
                            // Memory and file caching are both enabled, so after the download the
                            // re-render can find the bitmap through getCachedImage.
                            aq.id(view).image(source, true, true, 0, 0,
                                    new BitmapAjaxCallback() {

                                        @Override
                                        protected void callback(
                                                String url, ImageView iv,
                                                Bitmap bm, AjaxStatus status) {
                                            super.callback(url, iv, bm,
                                                    status);

                                            // Only a successful download triggers a re-render, so
                                            // a failed download does not start another request
                                            // through a new getter pass.
                                            if (bm != null) {
                                                msg.setText(
                                                    Html.fromHtml(
                                                        content,
                                                        getImageGetterInstance(
                                                            activity, msg, content),
                                                        null));
                                            }
                                        }

                                    });
                        }

                        // On a cache miss this runs immediately with a null bitmap, before the
                        // download finishes.
                        drawable = photoImage.bitmapToDrawable(bitmap);

                        if (drawable != null) {
                            // Network images keep their intrinsic size, unlike faces and files,
                            // which are scaled to text height.
                            drawable.setBounds(0, 0,
                                    drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                        } else {
                            sCommon.log("load network img is null " + source);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A source matching none of the three prefixes returns null.
                return drawable;
            }
        };
        return imgGetter;
    }
}

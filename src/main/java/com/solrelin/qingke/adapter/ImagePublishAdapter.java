/*
 * Feeds a grid of picked images for a post, plus one trailing "add" cell while fewer than nine are
 * picked. getCount, getItem and isShowAddItem agree that the add cell sits at the index equal to
 * the list size. The delete button on each image removes it from the shared list, raises
 * BaseApplication.otherPhoto by one and redraws.
 */
package com.solrelin.qingke.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePublishAdapter extends BaseAdapter {

    private Context mContext;

    private List<ImageItem> mDataList = new ArrayList<ImageItem>();

    public ImagePublishAdapter(Context ctx, List<ImageItem> dataList) {
        this.mContext = ctx;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        // Example: with 3 images the count is 4, three images plus the add cell; with 9 it stays 9
        // and no add cell appears; a null list gives 1, only the add cell.
        return mDataList == null ? 1 : mDataList.size() == 9 ? mDataList.size() : mDataList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        Object obj;
        // With fewer than 9 images, index i maps to element i and the trailing add cell returns
        // null. With exactly 9, indexes map one to one.
        if (mDataList != null && mDataList.size() == 9) {
            obj = mDataList.get(i);
        } else if (mDataList != null && i >= 0 && i < mDataList.size()) {
            obj = mDataList.get(i);
        } else {
            obj = null;
        }
        return obj;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(final int position, View parent, ViewGroup viewgroup) {
        // Inflates a fresh view on every call and ignores the recycled one, which is why the
        // ViewHolder lint check is suppressed.
        View view = View.inflate(mContext, R.layout.item_publish, null);

        ImageView imageIv = (ImageView) view.findViewById(R.id.item_grid_image);

        AQuery aq = new AQuery(view);

        if (isShowAddItem(position)) {

            imageIv.setImageResource(R.drawable.photo_comit);
            imageIv.setBackgroundResource(R.color.bg_gray);
            aq.id(R.id.detele_iv).gone();
        } else {
            aq.id(R.id.detele_iv).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes from the list passed to the constructor, so its owner sees the
                    // deletion too.
                    mDataList.remove(position);
                    BaseApplication.otherPhoto ++;//删除一张图片，发表时可发照片的张数又增加一张
                    notifyDataSetChanged();
                }
            });

            ImageItem item = mDataList.get(position);
            aq.id(imageIv).
                    image(new File(item.getThumbnailPath()), false, 100, new BitmapAjaxCallback() {

                        @Override
                        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            if (bm != null) {
                                iv.setImageBitmap(bm);
                            }
                        }

                    });
        }

        return view;
    }

    private boolean isShowAddItem(int position) {
        // With a null list the add cell is position 0.
        int size = mDataList == null ? 0 : mDataList.size();
        return position == size;
    }

}

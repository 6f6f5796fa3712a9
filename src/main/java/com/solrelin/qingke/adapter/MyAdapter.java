/*
 * Binds one grid cell per file name in a local folder and toggles selection in the shared
 * BaseApplication.mSelectedImage collection, keyed by full path (dirPath + "/" + name). A tap that
 * changes selection plays the animation on the mark and sends what=1 to the handler; a tap refused
 * at the limit sends what=0. The limit has two checks: with more than 8 already selected no new
 * pick is allowed, otherwise otherPhoto minus the selected count must stay above zero. Each bind
 * redraws a path already in the collection with the selected mark and dark filter.
 */
package com.solrelin.qingke.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;

import java.util.List;

/**
 * 描述：本地图片列表的adapter
 */
public class MyAdapter extends CommonAdapter<String> {

    private String mDirPath;
    public Handler handler;

    public MyAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath, Handler handler) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;
        this.handler = handler;
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {

        // Resets the cell to the unselected look first because the helper's views may come from
        // another item; the check at the end reapplies the selected look.
        helper.settBackgroundResource(R.id.id_item_image, R.drawable.pictures_no);
        helper.settBackgroundResource(R.id.id_item_select, R.drawable.picture_unselected);
        helper.setImage(R.id.id_item_image, mDirPath + "/" + item);
        final ImageView mImageView = helper.getView(R.id.id_item_image);
        final ImageView mSelect = helper.getView(R.id.id_item_select);

        // Clears any filter left on a reused view by a previously selected item.
        mImageView.setColorFilter(null);

        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With 9 or more selected only deselecting is allowed: a selected path is removed,
                // any other tap is refused with what=0.
                if (BaseApplication.mSelectedImage.size() > 8) {
                    if (BaseApplication.mSelectedImage.contains(mDirPath + "/" + item)) {
                        sCommon.addAnimation(mSelect);

                        Message message = new Message();// 创建Message 对象
                        message.what = 1;// what用来区别message
                        handler.sendMessage(message);// 发送

                        // Within this branch the path was just found selected, so the remove path
                        // is taken.
                        if (BaseApplication.mSelectedImage.contains(mDirPath + "/" + item)) {
                            BaseApplication.mSelectedImage.remove(mDirPath + "/" + item);
                            mSelect.setBackgroundResource(R.drawable.picture_unselected);
                            mImageView.setColorFilter(null);
                        } else {
                            BaseApplication.mSelectedImage.add(mDirPath + "/" + item);
                            mSelect.setBackgroundResource(R.drawable.pictures_selected);
                            mImageView.setColorFilter(Color.parseColor("#77000000"));
                        }
                    } else {
                        Message message = new Message();// 创建Message 对象
                        message.what = 0;// what用来区别message
                        handler.sendMessage(message);// 发送
                    }
                } else {
                    // Example: with otherPhoto 9 and 3 selected, 9 − 3 = 6 > 0, so the tap may add
                    // or remove; with otherPhoto 4 and 4 selected the difference is 0 and the else
                    // branch below only allows removal.
                    if (BaseApplication.otherPhoto - BaseApplication.mSelectedImage.size() > 0) {
                        sCommon.addAnimation(mSelect);

                        Message message = new Message();// 创建Message 对象
                        message.what = 1;// what用来区别message
                        handler.sendMessage(message);// 发送

                        if (BaseApplication.mSelectedImage.contains(mDirPath + "/" + item)) {
                            BaseApplication.mSelectedImage.remove(mDirPath + "/" + item);
                            mSelect.setBackgroundResource(R.drawable.picture_unselected);
                            mImageView.setColorFilter(null);
                        } else {
                            BaseApplication.mSelectedImage.add(mDirPath + "/" + item);
                            mSelect.setBackgroundResource(R.drawable.pictures_selected);
                            mImageView.setColorFilter(Color.parseColor("#77000000"));
                        }

                    } else {

                        // At the limit, tapping a selected image still deselects it; tapping an
                        // unselected one is refused with what=0.
                        if (BaseApplication.mSelectedImage.contains(mDirPath + "/" + item)) {

                            sCommon.addAnimation(mSelect);

                            Message message = new Message();// 创建Message 对象
                            message.what = 1;// what用来区别message
                            handler.sendMessage(message);// 发送

                            if (BaseApplication.mSelectedImage.contains(mDirPath + "/" + item)) {
                                BaseApplication.mSelectedImage.remove(mDirPath + "/" + item);
                                mSelect.setBackgroundResource(R.drawable.picture_unselected);
                                mImageView.setColorFilter(null);
                            } else {
                                BaseApplication.mSelectedImage.add(mDirPath + "/" + item);
                                mSelect.setBackgroundResource(R.drawable.pictures_selected);
                                mImageView.setColorFilter(Color.parseColor("#77000000"));
                            }


                        } else {
                            Message message = new Message();// 创建Message 对象
                            message.what = 0;// what用来区别message
                            handler.sendMessage(message);// 发送
                        }
                    }
                }
            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (BaseApplication.mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setBackgroundResource(R.drawable.pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

}

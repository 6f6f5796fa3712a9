/*
 * Feeds a list of post records, each a JSONObject, into a ListView row by row. Callers fill
 * datalist through addItem or addItemIndex and must call notifyDataSetChanged themselves; only
 * clearItems notifies. getView reuses rows through a ViewHolder and, for every position, resets
 * each view from the record: picture, author face and name, date and city, like state, rank badge,
 * and a comment button governed by openPost. The picture's load callback writes the scaled size
 * back into the record, so later binds of that record start at that size.
 */
package com.solrelin.qingke.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.solrelin.cls.PlayTourHelper;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.CommentActivity;
import com.solrelin.qingke.activity.MyWalletActivity;
import com.solrelin.qingke.activity.ShowInfo;
import com.solrelin.qingke.activity.UserHomepage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class showinfoAdapter extends BaseAdapter {
    public ArrayList<JSONObject> datalist = new ArrayList<JSONObject>();
    private modalDialog selectpdm;
    public ShowInfo activity;
    public LayoutInflater lay;
    private ImageOptions imgpf = null;
    /**
     * Shared between the tip dialog's setup and its confirm click: 0 means the balance is below
     * the fixed amount, 1 means it covers it.
     */
    private int ismay = 0;
    private long cronid = 0;

    public long getCronid() {
        return cronid;
    }

    public void setCronid(long cronid) {
        this.cronid = cronid;
    }

    /**
     * Holds one row's views, found once by ButterKnife when the row is inflated and then kept in
     * the row's tag.
     */
    static class ViewHolder {
        @InjectView(R.id.item_userface)
        CircleImageView itemUserface;
        @InjectView(R.id.item_nickname)
        TextView itemNickname;
        @InjectView(R.id.item_pic)
        ImageView itemPic;
        @InjectView(R.id.item_pm)
        TextView itemPm;
        @InjectView(R.id.item_like_btn)
        Button itemLikeBtn;
        @InjectView(R.id.item_footer_line)
        View itemFooterLine;
        @InjectView(R.id.lbox)
        LinearLayout lbox;
        @InjectView(R.id.item_location_info)
        TextView itemLocationInfo;
        @InjectView(R.id.item_del_btn)
        Button itemDelBtn;
        @InjectView(R.id.item_textcontent)
        TextView itemTextContent;
        @InjectView(R.id.item_comment)
        Button comment;
        @InjectView(R.id.play_tour)
        Button playTour;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private int favcolor;
    private final int nofavcolor;
    private final int btn_delcolor;
    private sCommon sc;
    /**
     * Decides whether getView shows the comment button; a change reaches rows only when they are
     * next bound.
     */
    private boolean openPost;

    public boolean isOpenPost() {
        return openPost;
    }

    public void setOpenPost(boolean openPost) {
        this.openPost = openPost;
    }

    public void clearItems() {
        datalist.clear();
        notifyDataSetChanged();
    }

    public showinfoAdapter(ShowInfo activity) {
        this.activity = activity;
        sc = new sCommon(this.activity);
        imgpf = sCommon.getImageRound();
        imgpf.round = 55;
        imgpf.animation = -2;
        imgpf.ratio = Float.MAX_VALUE;
        lay = LayoutInflater.from(this.activity);
        // The like colors are resolved once here; getView picks favcolor or nofavcolor per row
        // from the record's isfav.
        favcolor = activity.getResources().getColor(R.color.btn_like_press);
        nofavcolor = activity.getResources().getColor(R.color.btn_like);
        btn_delcolor = activity.getResources().getColor(R.color.c_999);
    }

    /**
     * Does not notify the list; call notifyDataSetChanged after adding.
     */
    public void addItem(JSONObject obj) {
        datalist.add(obj);
    }

    public void addItemIndex(int index, JSONObject obj) {
        datalist.add(index, obj);
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public JSONObject getItem(int index) {
        return datalist.get(index);
    }

    @Override
    public long getItemId(int index) {
        return getItem(index).optLong("_id");
    }

    public String getItemPhotoUrl(int index) {
        return getItem(index).optString("fileurl");
    }

    private boolean isFirst(int pos) {
        return pos == 0;
    }

    private boolean isLast(int pos) {
        return pos == datalist.size() - 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when none is offered for reuse. A reused row keeps the previous
        // record's state, so every view below is set on both branches of each condition.
        if (convertView == null) {
            convertView = lay.inflate(R.layout.user_cronlist_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AQuery aq = new AQuery(convertView);
        final JSONObject info = getItem(position);
        long rowid = info.optLong("_id");
        // uinfo must be present: optJSONObject yields null when it is missing, and the later
        // uinfo.optString calls would then throw.
        final JSONObject uinfo = info.optJSONObject("uinfo");
        // The picture request uses fileurl with a fixed suffix appended, while the photo click
        // passes the plain fileurl.
        String fileurl = info.optString("fileurl") + "@0e_300w_300h_0c_0i_0o_1x.jpg";

        // Missing sizes default to 150 by 150, and after a load the callback stores the scaled
        // size here. A zero or negative size skips the resize, leaving whatever size the reused
        // view had.
        int outWidth = info.optInt("outWidth", 150);
        int outHeight = info.optInt("outHeight", 150);
        if (outWidth > 0 && outHeight > 0) {
            aq.id(holder.itemPic).width(outWidth);
            aq.id(holder.itemPic).height(outHeight);
        }
        // AQuery caches the picture in memory and on file, applies no target width, and uses
        // cron_img_loading as the fallback. Passing a callback replaces the default display, which
        // is why the callback sets the bitmap itself after resizing the view.
        aq.id(holder.itemPic).image(fileurl, true, true, 0, R.drawable.cron_img_loading, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        // A failed load gives a null bitmap; the view and the stored sizes then
                        // stay as they were.
                        if (bm == null)
                            return;
                        int h = bm.getHeight();
                        int w = bm.getWidth();
                        sCommon.log("w:" + w + " h:" + h + " url:" + url);

                        // Scales to three quarters only when the longer side is large. A 300 wide
                        // by 400 high image is tall and over 200, so it becomes 225 by 300. A 500
                        // by 300 image is wide and over 250, giving 375 by 225. A 240 by 240
                        // square takes the wide branch and stays unchanged. The int cast
                        // truncates, so 301 becomes 225.
                        if (h > w) {
                            // 长图
                            if (h > 200) {
                                h =(int) (h * 0.75f);
                                w =(int) (w * 0.75f);
                            }
                        } else {
                            // 宽图
                            if (w > 250) {
                                h =(int) (h * 0.75f);
                                w =(int) (w * 0.75f);
                            }
                        }
                        // The view is sized before the bitmap is set, so it is laid out at the
                        // scaled size.
                        aq.id(iv).height(h);
                        aq.id(iv).width(w);
                        sCommon.log("w:" + w + " h:" + h);
                        iv.setImageBitmap(bm);

                        // The scaled size is written back into the item this row was bound to, so
                        // its next bind starts at that size, even if the list changed meanwhile.
                        try {
                            info.put("outHeight", h);
                            info.put("outWidth", w);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (bm != null) {
                            if (bm.isRecycled()) {
                                bm.recycle();
                            }
                        }
                    }
                }
        ).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the photo URL by position when the tap happens, not from the record
                // captured at bind time.
                String photourl = getItemPhotoUrl(position);
                activity.showPhotoUrl(photourl);
            }
        });
        // Empty or missing textcontent hides the text view; visibility is set in both branches
        // because rows are reused.
        String textContent = info.optString("textcontent");
        if (TextUtils.isEmpty(textContent)) {
            holder.itemTextContent.setVisibility(View.GONE);
        } else {
            holder.itemTextContent.setVisibility(View.VISIBLE);
            holder.itemTextContent.setText(textContent);
        }
        // Nickname falls back to 未填写. The like count written from uinfo here is overwritten
        // further down by the record's own favcount.
        holder.itemNickname.setText(uinfo.optString("nickname", "未填写"));
        holder.itemLikeBtn.setText(uinfo.optString("favcount", "0"));

        // Shows show_date alone, or show_date, a full-width comma and then show_city when a city
        // is present.
        if (TextUtils.isEmpty(info.optString("show_city"))) {
            holder.itemLocationInfo.setText(info.optString("show_date"));
        } else {
            holder.itemLocationInfo.setText(info.optString("show_date") + "，" + info.optString("show_city"));
        }

        // A non-empty headimg is turned into a face URL by sCommon.getWxFace and loaded with
        // target width 300; otherwise the placeholder avatar is shown.
        if (uinfo.optString("headimg") != null && !uinfo.optString("headimg").equals("")) {
            aq.id(holder.itemUserface).image(sCommon.getWxFace(uinfo.optString("headimg"), 3), true, true, 300, R.drawable.noavatar_radius);
        } else {
            aq.id(holder.itemUserface).image(R.drawable.noavatar_radius);
        }

        // The listener is set on every bind, so a reused row opens the profile for this record's
        // uid, read from the record itself rather than from uinfo.
        holder.itemUserface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击用户头像查看用户信息
                Intent intent = new Intent(activity, UserHomepage.class);
                long uid = info.optLong("uid");
                sCommon.log("showinfo uid:" + uid);
                intent.putExtra("uid", uid);
                activity.startActivity(intent);
            }
        });

        // Rank badge by position: 0, 1 and 2 get the first, second and third icons with no text.
        // Positions 3 through 99 show position plus one, so position 3 shows 4 and position 99
        // shows 100. Later rows hide the badge.
        if (position <= 2) {
            aq.id(holder.itemPm).visible().text("");
            switch (position) {
                case 0:
                    aq.id(holder.itemPm).background(R.drawable.first_icon);
                    break;
                case 1:
                    aq.id(holder.itemPm).background(R.drawable.second_icon);
                    break;
                case 2:
                    aq.id(holder.itemPm).background(R.drawable.third_icon);
                    break;
            }
        } else if (position >= 3 && position <= 99) {
            aq.id(holder.itemPm).visible();
            aq.id(holder.itemPm).background(R.drawable.user_cron_list_item_pm).text("" + (position + 1));
        } else {
            aq.id(holder.itemPm).visible().text("");
            aq.id(holder.itemPm).gone();
        }
        holder.itemLikeBtn.setText("" + info.optInt("favcount"));

        // Hands the playTour button and this record to PlayTourHelper on each bind.
        new PlayTourHelper<>(holder.playTour, getItem(position), activity).playTour();
        // Only the exact string yes counts as liked; any other or missing isfav gives the unliked
        // background and color.
        if (info.optString("isfav").equals("yes")) {
            holder.itemLikeBtn.setBackgroundResource(R.drawable.like_btn_selected);
            holder.itemLikeBtn.setTextColor(favcolor);
        } else {
            holder.itemLikeBtn.setBackgroundResource(R.drawable.like_btn);
            holder.itemLikeBtn.setTextColor(nofavcolor);
        }

        /**
         * 进行评论操作
         */
        if (isOpenPost()) {
            // The label is reset here for reused rows. With a positive commitcount it carries the
            // count, so 5 becomes 评论(5); otherwise it stays 评论.
            holder.comment.setText("评论");
            holder.comment.setVisibility(View.VISIBLE);
            long commitcount = info.optLong("commitcount", 0);
            if (commitcount > 0) {
                holder.comment.setText("评论(" + commitcount + ")");
            }
            holder.comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, CommentActivity.class);
                    i.putExtra("_id", info.optLong("_id"));
                    activity.startActivity(i);
                }
            });
        } else {
            holder.comment.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Shows the record's donatecount on the button and, on tap, opens a dialog for a fixed tip of
     * 0.1. If the user's noReviewMoney is below that, confirm opens MyWalletActivity for a result
     * with code 2443332. Otherwise confirm sends a useraddfav request of type donate for this
     * record's _id.
     */
    private void playTour(final ViewHolder holder, final int position, JSONObject info) {
        holder.playTour.setText("" + info.optInt("donatecount"));
        holder.playTour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //打赏动画
                sCommon.addAnimation(holder.playTour);

                //打赏所选信息
                String uid1 = getItem(position).optString("uid");
                // The record must contain uinfo here too, or this line throws.
                String uickname1 = getItem(position).optJSONObject("uinfo").optString("nickname");
                //填充打赏交互模态对话框
                selectpdm = new modalDialog(activity,
                        R.style.alert_dialog, R.layout.modal_dialog_ding);
                // The new dialog is kept in selectpdm, which the close button dismisses, so that
                // field always refers to the latest dialog opened.
                selectpdm.show();                      //显示打赏模态对话框
                selectpdm.setTitle("选择提现方式");
                TextView may_tv = (TextView) selectpdm.findViewById(R.id.may_tv);   //设置打赏模态框所含打赏金额
                TextView may_id = (TextView) selectpdm.findViewById(R.id.may_id);   //设置打赏对象的ID与昵称
                TextView may_tx = (TextView) selectpdm.findViewById(R.id.may_tx);   //设置打赏模态框所含打赏金额
                // Formats the fixed amount with two decimals, giving 0.10 in locales that use a
                // decimal point.
                String may = String.format("%.2f", Double.parseDouble("0.1"));
                may_tx.setText("打赏对方" + may + "元");
                may_tv.setText("￥" + may);
                may_id.setText("ID：" + uid1 + " " + uickname1);
                //放弃并关闭模态对话框
                ImageButton abortButton = (ImageButton) selectpdm.findViewById(R.id.close_btn);
                abortButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectpdm.dismiss();
                    }
                });
                //确认打赏
                Button btn_commit = (Button) selectpdm.findViewById(R.id.btn_commit);
                // The balance is read when the dialog opens, and ismay records the outcome for the
                // confirm click. A balance of 0.05 gives 充值 and 0; 0.1 or more gives 确认支付 and 1. A
                // missing balance reads as NaN, which fails the comparison, so it takes the 1
                // branch.
                double mymay = sc.getUserInfo().optDouble("noReviewMoney");
                if (mymay < Double.parseDouble("0.1")) {
                    btn_commit.setText("充值");
                    ismay = 0;
                } else {
                    btn_commit.setText("确认支付");
                    ismay = 1;
                }
                btn_commit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ismay == 0){
                            Intent intent = new Intent(activity, MyWalletActivity.class);
                            intent.putExtra("from", "QingKeCircleActivity");
                            intent.putExtra("goTo", "pay");
                            activity.startActivityForResult(intent,2443332);
                        }else {
                            sCommon.log("AAA>>进行作品打赏>");
                            // isReTurnAjax is set for this request and cleared again in its
                            // callback.
                            sc.isReTurnAjax = true;
                            sc.apiRequest(
                                    "useraddfav",
                                    "type=" + "donate" + "&logid=" + getItem(position).optString("_id"),
                                    null,
                                    new sCommon.ApiRequestCallback() {
                                        @Override
                                        public void callback(String url, JSONObject json, AjaxStatus status) {
                                            sc.isReTurnAjax = false;
                                            sCommon.log("AAA>>打赏json>" + json);
                                            // A null reply does nothing. Error 0 updates the
                                            // button from data.donatecount, and either outcome
                                            // shows the server's message.
                                            if (json != null) {
                                                int error = json.optInt("error");
                                                if (error == 0) {
                                                    JSONObject jsonObject = json.optJSONObject("data");
                                                    holder.playTour.setText("" + jsonObject.optInt("donatecount"));
                                                    String message = json.optString("message");
                                                    sc.alert(message);
                                                } else {
                                                    String message = json.optString("message");
                                                    sc.alert(message);
                                                }
                                            }
                                        }
                                    },
                                    "正在打赏..."
                            );
                        }
                        // Runs after either branch, so the dialog closes before the wallet screen
                        // or the server reply appears.
                        selectpdm.dismiss();
                    }
                });
            }
        });
    }

}

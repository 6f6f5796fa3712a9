/*
 * Shows a list of feed posts, each held as a JSONObject, as rows built from the
 * qingkecircle_my_item layout. getView reuses or inflates a row and fills in the avatar, nickname,
 * text with inline face images, distance and city, and post time. It then lays out zero, one or
 * several pictures and attaches handlers for long-press copy or report, avatar navigation and a
 * tip dialog. Text goes through getImageGetterInstance, which resolves face, file and network
 * images and renders the text again once a network image has downloaded. Rows with several
 * pictures get a new NoScrollGridAdapter on each bind, and gridViewUtils then sets the grid's
 * columns and width from its measured cells. Several fields (aq, uickname, city, ismay, the
 * dialogs and the per-count picture lists) are overwritten on every bind or click and shared by
 * all rows.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.cls.NoScrollGridView;
import com.solrelin.cls.TimeUtil;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseApplication;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.ComplainActivity;
import com.solrelin.qingke.activity.MyWalletActivity;
import com.solrelin.qingke.activity.UserHomepage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQKCircleAdapter extends BaseAdapter {

    /**
     * Replaced with a new AQuery on every getView call. The image callbacks resize through this
     * field, so they use whichever instance the latest bind created.
     */
    private AQuery aq;
    private Activity activity;
    private sCommon scommon;
    /**
     * Overwritten for every row bound; getView reads them back within the same call.
     */
    private String uickname;
    private String city;
    private LayoutInflater layout_inflater;
    /**
     * Kept in fields so the nested click handlers can dismiss them. Opening a new dialog replaces
     * the reference held here.
     */
    private modalDialog selectpdm, jubaodialog;
    private String uid;
    private Boolean clickhead = false;//点击头像是否跳转
    private List<JSONObject> list = new ArrayList<JSONObject>(); //item直接的列表对象集合
    /**
     * Set when the tip dialog opens and read when its button is clicked, so the button acts on the
     * balance check from the most recent opening.
     */
    private int ismay = 0;//是否余额充足，0代表余额不足，1代表够用
    /**
     * One list per picture count: 1 to 8 each have their own list, and 9 holds posts with nine or
     * more pictures. Every row with that count reuses the list, and each bind clears and refills
     * it.
     */
    private LinkedList<JSONObject> jsonObjects1, jsonObjects2, jsonObjects3, jsonObjects4, jsonObjects5,
            jsonObjects6, jsonObjects7, jsonObjects8, jsonObjects9;

    public MyQKCircleAdapter(Activity activity, Boolean isclickhead) {
        this.jsonObjects1 = new LinkedList<JSONObject>();
        this.jsonObjects2 = new LinkedList<JSONObject>();
        this.jsonObjects3 = new LinkedList<JSONObject>();
        this.jsonObjects4 = new LinkedList<JSONObject>();
        this.jsonObjects5 = new LinkedList<JSONObject>();
        this.jsonObjects6 = new LinkedList<JSONObject>();
        this.jsonObjects7 = new LinkedList<JSONObject>();
        this.jsonObjects8 = new LinkedList<JSONObject>();
        this.jsonObjects9 = new LinkedList<JSONObject>();
        this.activity = activity;
        this.clickhead = isclickhead;
        this.layout_inflater = LayoutInflater.from(this.activity);
        this.scommon = new sCommon(activity);

        // Shared viewer adapter for single-picture rows. It starts on jsonObjects1, and a click on
        // a single picture clears and refills it.
        noScrollGridAdapter = new NoScrollGridAdapter(activity, jsonObjects1);
    }

    public List<JSONObject> getMyQke() {
        return list;
    }

    /**
     * Stores the reference, so later addItem and clearItem calls change the caller's list. None of
     * these methods call notifyDataSetChanged, so the caller must do that.
     */
    public void setMyQke(List<JSONObject> list) {
        this.list = list;
    }

    public void clearItem() {
        // Clears only when there is something to clear, so an empty list is left untouched.
        if (this.getCount() > 0) list.clear();
    }

    public void addItem(JSONObject jsonObject) {
        list.add(jsonObject);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public long getItemId(int position) {
        // optLong gives 0 when "_id" is missing or is not numeric, so such posts all report id 0.
        return this.getItem(position).optLong("_id");
    }

    @Override
    public JSONObject getItem(int position) {
        return this.list.get(position);
    }

    /**
     * Chooses the grid's column count from the number of cells in its adapter, capped at maxCount.
     * It then sets the grid width to the sum of the measured widths of the first row's cells. An
     * empty adapter returns early and leaves the grid unchanged.
     */
    public void gridViewUtils(NoScrollGridView gridView, int maxCount) {
        // 按列数记录 gridView 的宽度
        SparseIntArray mGvWidth = new SparseIntArray();
        // GridView 的子元素个数
        int count = gridView.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        int column = 0;
        // Below the cap, count % maxCount equals count. For example, 2 pictures with maxCount 3
        // give 2 columns, and 7 pictures give 3.
        if (count < maxCount) {
            column = count % maxCount;
        } else {
            column = maxCount;
        }
        // 设置列数为 column
        gridView.setNumColumns(column);
        int gridviewwidth = 0;
        // 从mGvWidth中 获取gridview宽度
        int width = mGvWidth.get(column);
        if (width != 0) {
            gridviewwidth = width;
        } else {
            // 通过listAdapter测量gridview宽度
            int i = 0;
            if (count < maxCount) {
                i = count;
            } else {
                i = maxCount;
            }
            // Each cell is built fresh from the adapter with no convert view. measure(0, 0) passes
            // UNSPECIFIED in both directions, so each cell reports its natural width. For example,
            // three cells 120 px wide give a width of 360.
            for (int j = 0; j < i; j++) {
                View temp = gridView.getAdapter().getView(j, null, gridView);
                temp.measure(0, 0);
                gridviewwidth += temp.getMeasuredWidth();
            }
        }
        // The grid must already have layout params, which it does once it has been inflated as
        // part of the row.
        ViewGroup.LayoutParams para = gridView.getLayoutParams();
        para.width = gridviewwidth;
        gridView.setLayoutParams(para);
        // 记录测量好的宽度
        if (mGvWidth.get(column) == 0) {
            mGvWidth.append(column, gridviewwidth);
        }
    }

    NoScrollGridAdapter noScrollGridAdapter;

    /**
     * Builds the getter that Html.fromHtml calls for each img tag in str. msg and str are captured
     * so that a finished download can render the same markup into the same TextView again.
     */
    public Html.ImageGetter getImageGetterInstance(final TextView msg, final String str) {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                int fontH = 0;
                int id = 0;
                int height = 0;
                int width = 0;
                // Face sources come from the replacement in getView. The suffix must be a decimal
                // drawable resource id, because parseInt reads it directly.
                if (source.startsWith("qingke://face/")) {
                    fontH = (int) (activity.getResources().getDimension(R.dimen.abc_text_size_headline_material) * 1.0f);
                    id = Integer.parseInt(source.replace("qingke://face/", ""));

                    d = activity.getResources().getDrawable(id);
                    height = fontH;
                    // The ratio is multiplied by fontH before the cast, so the width keeps the
                    // drawable's proportions. A 0 result falls back to the intrinsic width.
                    width = (int) (((float) d.getIntrinsicWidth()) / ((float) d.getIntrinsicHeight()) * fontH);
                    if (width == 0) width = d.getIntrinsicWidth();
                    d.setBounds(0, 0, width, height);
                }
                // An absolute file path is decoded from disk and sized like a face image: the
                // height matches the headline text size and the width keeps the image's aspect
                // ratio.
                if (source.startsWith("/")) {
                    fontH = (int) (activity.getResources().getDimension(R.dimen.abc_text_size_headline_material) * 1.0f);

                    d = Drawable.createFromPath(source);
                    height = fontH;
                    width = (int) (((float) d.getIntrinsicWidth()) / ((float) d.getIntrinsicHeight()) * fontH);
                    if (width == 0) width = d.getIntrinsicWidth();
                    d.setBounds(0, 0, width, height);
                }
                // Network images come from AQuery's cache when present. Unlike faces and files,
                // they keep their own size instead of being scaled to the text height.
                if (source.startsWith("http://") || source.startsWith("https://")) {
                    fontH = (int) (activity.getResources().getDimension(R.dimen.abc_text_size_headline_material) * 1.0f);
                    try {
                        AQuery aq = new AQuery(activity);
                        Bitmap mbit = aq.getCachedImage(source);
                        // On a cache miss this pass returns no drawable. The download goes into a
                        // throwaway ImageView with memory and file caching on, and its callback
                        // renders the text again, so the next getDrawable call finds the bitmap in
                        // the cache.
                        if (mbit == null) {
                            // 图片下载完成后重新渲染文本
                            aq.id(new ImageView(activity)).image(source, true, true, 0, 0, new BitmapAjaxCallback() {
                                @Override
                                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                    super.callback(url, iv, bm, status);
                                    msg.setText(Html.fromHtml(str, getImageGetterInstance(msg, str), null));

                                }
                            });
                        }
                        // mbit is null after a miss, and that case is logged below rather than
                        // given bounds.
                        d = photoImage.bitmapToDrawable(mbit);
                        if (d != null) {
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        } else {
                            sCommon.log("load network img is null " + source);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return d;
            }
        };
        return imgGetter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent. The holder is stored as the view's tag, so a recycled row
            // skips the view lookups.
            convertView = layout_inflater.inflate(R.layout.qingkecircle_my_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every step inside this try must run for the row to be fully rebound. An exception stops
        // the remaining steps, but the click handlers after the catch are still attached.
        try {
            // If "uinfo" or "pic" is missing, an empty one is used so the row is still fully
            // rebound.
            JSONObject uinfo = this.getItem(position).optJSONObject("uinfo");
            if (uinfo == null) uinfo = new JSONObject();
            JSONArray pic = this.getItem(position).optJSONArray("pic");
            if (pic == null) pic = new JSONArray();
            this.uickname = uinfo.optString("nickname");
            this.city = uinfo.optString("city");
            System.out.println();
            String headimg = uinfo.optString("headimg");
            String content = this.getItem(position).optString("text");
            Long commentcount = this.getItem(position).optLong("favcount");
            Long addtime = this.getItem(position).optLong("addtime");
            this.getItem(position).optString("uptime_txt", "刚刚");
            String distance = this.getItem(position).optString("distance");

            scommon.log(distance + "=================distance");
            // The avatar falls back to the noavatar drawable when headimg is empty or fails to
            // load. The two true flags turn on memory and file caching.
            aq = new AQuery(this.activity);

            aq.id(holder.headBackground).image(headimg, true, true, 0, R.drawable.noavatar);

            holder.itemNickname.setText(uickname);

            // The unescaped text is stored as the tag, and the long-press handler reads it back.
            // Copy and report therefore get the original text, not the escaped markup.
            holder.commentText.setTag(content);
            // Escaping first makes characters such as < and & display as typed. Face keys are then
            // matched against the escaped text, so a key containing such characters would not
            // match.
            content = TextUtils.htmlEncode(content);
            // 将表情关键字替换为表情图片标签
            for (Map.Entry<String, Integer> entry : BaseApplication.mFaceMap.entrySet()) {

                content = content.replace(entry.getKey(), "<img src='qingke://face/" + String.valueOf(BaseApplication.mFaceMap.get(entry.getKey())) + "'/>");

            }
            // The getter receives the same escaped markup, so a text rendered again after a
            // download matches this first rendering.
            holder.commentText.setText(Html.fromHtml(content, getImageGetterInstance(holder.commentText, content), null));
            // favcount is shown as the tip count, and the tip request later updates the same view.
            holder.dashangcount.setText("打赏(" + commentcount + ")");

            // optString never returns null, so only the empty case applies here. An empty distance
            // counts as 0. A decimal value such as "12.5" is cut to whole metres.
            if (distance.length() == 0 || distance == null) {
                distance = "0";
            }
            String diss = "";
            // A distance that is not numeric throws here, and the outer catch then skips the rest
            // of this row's binding.
            int metres = (int) Double.parseDouble(distance);

            // The distance prefix appears only when BaseApplication.isxsdisstans is set. For
            // example, 0 gives "10米以内-", 57 gives "100米以内-", 350 gives "350米以内-", and 2500 gives
            // "2公里以内-" because the division is integer.
            if (BaseApplication.isxsdisstans) {
                if (metres == 0) {
                    diss = "10米以内-";
                } else if (metres < 100) {
                    diss = "100米以内-";
                } else if (metres < 1000) {
                    diss = metres + "米以内-";
                } else {
                    diss = (metres / 1000) + "公里以内-";
                }
            }
            // optString returns the text "null" for a JSON null, so that value is treated the same
            // as an empty city.
            if (city.equals("null") || city == null || city.length() == 0) {
                holder.locationTime.setVisibility(View.GONE);
            } else {
                holder.locationTime.setVisibility(View.VISIBLE);
            }
            // The text is set even while the view is hidden, so it is correct if a later bind
            // shows the view again.
            holder.locationTime.setText(diss + city);

            // addtime is multiplied by 1000 before TimeUtil.getTime2 formats it.
            holder.nowtime.setText(TimeUtil.getTime2(addtime * 1000));

            // Set again on every bind, so a recycled row always acts on its current post.
            // Returning true consumes the long press, so no click follows it.
            aq.id(holder.commentText).longClicked(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final String contentText = v.getTag().toString();
                    jubaodialog = new modalDialog(activity, R.style.alert_dialog, R.layout.jubao_dialog_ding);
                    jubaodialog.setCanceledOnTouchOutside(true);
                    jubaodialog.show();
                    TextView copy_tv = (TextView) jubaodialog.findViewById(R.id.copy_tv);
                    TextView jubao_tv = (TextView) jubaodialog.findViewById(R.id.jubao_tv);

                    copy_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sCommon.copy(contentText, activity);
                            jubaodialog.dismiss();
                            Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
                        }
                    });

                    jubao_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The report uses the post's "uid" as the data id, along with the
                            // original text from the tag.
                            String uid = getItem(position).optString("uid");
                            Intent intent = new Intent(activity, ComplainActivity.class);
                            intent.putExtra("reporttype", "groupinfo");
                            intent.putExtra("dataid", uid);
                            intent.putExtra("dataimg", "");
                            intent.putExtra("datatext", contentText);
                            intent.putExtra("reportmsg", "");
                            activity.startActivity(intent);
                            jubaodialog.dismiss();
                        }
                    });
                    return true;
                }
            });

            // The layout depends on the picture count: none hides all picture views; one uses the
            // two single-image views; two or more use the grid.
            switch (pic.length()) {
                case 0:
                    holder.scrollGridView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.ivBackground.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.scrollGridView.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.ivBackground.setVisibility(View.VISIBLE);
                    // jsonObjects1 is refilled for this row. The shared viewer adapter is filled
                    // only when the picture is clicked.
                    jsonObjects1.clear();
                    jsonObjects1.add(pic.getJSONObject(0));
                    final JSONObject iteminfo1 = pic.optJSONObject(0);
                    // A fixed suffix is appended to the picture URL, and the same URL is used for
                    // both image views.
                    final String imageUrl = iteminfo1.optString("url") + "@0e_300w_300h_0c_0i_0o_1x.jpg";

                    aq.id(holder.imageView).image(imageUrl, true, true, 0, R.drawable.cron_img_loading, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {

                            // Tall images over 200 px high and other images over 250 px wide are
                            // scaled to three quarters. For example, h400×w300 becomes h300×w225,
                            // while h180×w160 keeps its size.
                            if (bm != null) {
                                int height = bm.getHeight();
                                int width = bm.getWidth();
                                scommon.log("w:" + width + " h:" + height + " url:" + url);
                                if (height > width) {
                                    if (height > 200) {
                                        height = (int) (height * 0.75f);
                                        width = (int) (width * 0.75f);
                                    }
                                } else {
                                    if (width > 250) {
                                        height = (int) (height * 0.75f);
                                        width = (int) (width * 0.75f);
                                    }
                                }

                                aq.id(iv).height(height);
                                aq.id(iv).width(width);
                                scommon.log("w:" + width + " h:" + height);

                                iv.setImageBitmap(bm);
                                if (bm != null && bm.isRecycled()) {
                                    bm.recycle();

                                }
                            }
                        }
                    }).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    // Loads the same picture as the backing view, with the same scaling, and gives
                    // it the app_onclick_photo background.
                    aq.id(holder.ivBackground).image(imageUrl, true, true, 0, R.drawable.app_onclick_photo, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            if (bm != null) {
                                int height = bm.getHeight();
                                int width = bm.getWidth();
                                if (height > width) {
                                    if (height > 200) {
                                        height = (int) (height * 0.75f);
                                        width = (int) (width * 0.75f);
                                    }
                                } else {
                                    if (width > 250) {
                                        height = (int) (height * 0.75f);
                                        width = (int) (width * 0.75f);
                                    }
                                }
                                aq.id(iv).height(height);
                                aq.id(iv).width(width);
                                iv.setBackgroundResource(R.drawable.app_onclick_photo);
                                if (bm != null && bm.isRecycled()) {
                                    bm.recycle();

                                }
                            }
                        }
                    }).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing first means the viewer shows only this row's picture,
                            // starting at index 0.
                            noScrollGridAdapter.clear();
                            noScrollGridAdapter.addItem(iteminfo1);
                            noScrollGridAdapter.showPhotoUrl(0);
                        }
                    });
                    break;
                case 2:
                    jsonObjects2.clear();
                    // optJSONObject adds null for any entry that is not an object.
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects2.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        // Each bind builds a new grid adapter, which copies this row's pictures
                        // from the list shared by rows with this picture count.
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects2));
                        // Two pictures with a cap of 3 give 2 columns.
                        gridViewUtils(holder.scrollGridView, 3);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                case 3:
                    jsonObjects3.clear();
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects3.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects3));
                        gridViewUtils(holder.scrollGridView, 3);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                case 4:
                    jsonObjects4.clear();
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects4.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects4));
                        // Four pictures use a cap of 2, so they form a 2×2 grid instead of 3 plus
                        // 1.
                        gridViewUtils(holder.scrollGridView, 2);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                case 5:
                    jsonObjects5.clear();
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects5.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects5));
                        gridViewUtils(holder.scrollGridView, 3);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                case 6:
                    jsonObjects6.clear();
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects6.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects6));
                        gridViewUtils(holder.scrollGridView, 3);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 7:
                    jsonObjects7.clear();
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects7.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects7));
                        gridViewUtils(holder.scrollGridView, 3);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                case 8:
                    jsonObjects8.clear();
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects8.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects8));
                        gridViewUtils(holder.scrollGridView, 3);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                // Posts with nine or more pictures share jsonObjects9 and a 3-column cap.
                default:
                    jsonObjects9.clear();
                    for (int i = 0; i < pic.length(); i++) {
                        JSONObject iteminfo = pic.optJSONObject(i);
                        jsonObjects9.add(iteminfo);
                    }
                    try {
                        holder.scrollGridView.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                        holder.ivBackground.setVisibility(View.GONE);
                        holder.scrollGridView.setAdapter(new NoScrollGridAdapter(activity, jsonObjects9));
                        gridViewUtils(holder.scrollGridView, 3);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opens the poster's homepage only when the adapter was created with isclickhead true and
        // "uid" reads as a positive number; a missing uid gives 0 and does nothing.
        holder.headBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickhead) {
                    long uid = getItem(position).optLong("uid");
                    if (uid > 0) {
                        Intent intent = new Intent(activity, UserHomepage.class);
                        intent.putExtra("uid", uid);
                        activity.startActivity(intent);
                    }
                }
            }
        });

        try {
            // These views are copied into final locals so the nested click handlers can use them.
            final TextView countText = holder.countText;
            final LinearLayout loveLayout = holder.loveLl;
            final TextView count = holder.dashangcount;
            holder.loveLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sCommon.addAnimation(loveLayout);
                    // Each click reads the post by position again and builds a new dialog.
                    String uid = getItem(position).optString("uid");
                    String uickname = getItem(position).optJSONObject("uinfo").optString("nickname");
                    selectpdm = new modalDialog(activity, R.style.alert_dialog, R.layout.modal_dialog_ding);
                    selectpdm.show();

                    selectpdm.setTitle("选择提现方式");
                    TextView may_tv = (TextView) selectpdm.findViewById(R.id.may_tv);
                    TextView may_id = (TextView) selectpdm.findViewById(R.id.may_id);
                    TextView may_tx = (TextView) selectpdm.findViewById(R.id.may_tx);
                    scommon.log( BaseApplication.payCount+"========================BaseApplication.payCount");
                    // payCount must parse as a number. It is shown with two decimals, so "5"
                    // becomes "5.00".
                    String may  = String.format("%.2f", Double.parseDouble( BaseApplication.payCount));
                    may_tx.setText("打赏对方"+ may+"元");
                    may_tv.setText("￥"+may);
                    may_id.setText("ID："+uid+" "+uickname);
                    ImageButton imageButton = (ImageButton) selectpdm.findViewById(R.id.close_btn);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectpdm.dismiss();
                        }
                    });
                    Button btn_commit = (Button) selectpdm.findViewById(R.id.btn_commit);
                    // The user's "noReviewMoney" balance is compared with the tip amount. For
                    // example, a balance of 3.0 against "5" shows the recharge label and sets
                    // ismay to 0.
                    double mymay = scommon.getUserInfo().optDouble("noReviewMoney");
                    scommon.log(scommon.getUserInfo()+"======================scommon.getUserInfo()");
                    if (mymay < Double.parseDouble( BaseApplication.payCount)) {
                        btn_commit.setText("充值");
                        ismay = 0;
                    } else {
                        btn_commit.setText("确认支付");
                        ismay = 1;
                    }
                    btn_commit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the balance is short, the wallet opens for a result, with
                            // extras giving the source screen and a payment target.
                            if (ismay == 0) {
                                Intent intent = new Intent(activity, MyWalletActivity.class);
                                intent.putExtra("from", "QingKeCircleActivity");
                                intent.putExtra("goTo", "pay");
                                activity.startActivityForResult(intent, 2443332);


                            } else {
                                // Sends the tip for the post's "_id". On error 0, the tip count
                                // shown is replaced by data.favcount from the response, and the
                                // server message is shown in either case.
                                scommon.apiRequest("qingkegroup", "type=addfav&id=" + getItem(position).optString("_id"), null, new sCommon.ApiRequestCallback() {
                                    @Override
                                    public void callback(String url, JSONObject json, AjaxStatus status) {
                                        if (json != null) {
                                            int error = json.optInt("error");
                                            if (error == 0) {
                                                String favcount = json.optJSONObject("data").optString("favcount");
                                                count.setText("打赏(" + favcount + ")");
                                                String message = json.optString("message");
                                                scommon.alert(message);
                                            } else {
                                                String message = json.optString("message");
                                                scommon.alert(message);
                                            }
                                        }
                                    }
                                }, "正在打赏...");
                            }
                            // The dialog closes right after the wallet opens or the request is
                            // sent, without waiting for the response.
                            selectpdm.dismiss();
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        return convertView;
    }

    /**
     * Its fields are filled by ButterKnife.inject through the matching injector, so every
     * annotated id must exist in qingkecircle_my_item.
     */
    class ViewHolder {
        @InjectView(R.id.item_userface)
        ImageView itemUserface;
        @InjectView(R.id.item_nickname)
        TextView itemNickname;
        @InjectView(R.id.item_textcontent)
        TextView commentText;
        @InjectView(R.id.scroll_img)
        NoScrollGridView scrollGridView;
        @InjectView(R.id.item_pic)
        ImageView imageView;
        @InjectView(R.id.head_background)
        ImageView headBackground;
        @InjectView(R.id.iv_background)
        ImageView ivBackground;
        @InjectView(R.id.love_ll)
        LinearLayout loveLl; //打赏按钮的布局
        @InjectView(R.id.count_tx)
        TextView countText;
        @InjectView(R.id.item_location_info)
        TextView locationTime;
        @InjectView(R.id.dashang_tv)
        ImageView dashangTv;
        @InjectView(R.id.dashangcount)
        TextView dashangcount;
        @InjectView(R.id.item_location_time)
        TextView nowtime;

        /**
         * Binds all annotated fields from the row view and fails if any id is missing.
         */
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}

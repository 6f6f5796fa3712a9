/*
 * Supplies an AdapterView in UserHomepage with one feed row per JSONObject in datalist. getView
 * binds a recycled ViewHolder and loads the item's picture, caching the scaled size back into that
 * JSONObject once the bitmap arrives. It also fills the text, avatar, location and croninfo title,
 * and wires buttons to ShowInfo, CommentActivity and the photo view. On success the like button
 * writes the new favcount and isfav into the item, so later redraws match. Only clearItems
 * notifies at once.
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
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.CommentActivity;
import com.solrelin.qingke.activity.ShowInfo;
import com.solrelin.qingke.activity.UserHomepage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHomepageCronListAdapter  extends BaseAdapter {
    /**
     * Typed as UserHomepage rather than Activity because the picture click calls its showPhotoUrl.
     */
    private UserHomepage activity;
    private LayoutInflater lay;
    private ArrayList<JSONObject> datalist=new  ArrayList<JSONObject>();
    private ImageOptions imgpf=null;
    private int favcolor;
    private final int nofavcolor;
    private final int btn_delcolor ;
    public UserHomepageCronListAdapter(UserHomepage activity) {
        this.activity=activity;
        imgpf = sCommon.getImageRound();
        imgpf.round = 55;
        imgpf.animation = AQuery.FADE_IN_NETWORK;  //动画
        imgpf.ratio = Float.MAX_VALUE;
        lay = LayoutInflater.from(this.activity);
        // Colors are resolved once here. favcolor and nofavcolor give the like button's text color
        // for the liked and not-liked states, both in getView and in the like callback.
        favcolor=activity.getResources().getColor(R.color.btn_like_press);
        nofavcolor=activity.getResources().getColor(R.color.btn_like);
        btn_delcolor=activity.getResources().getColor(R.color.c_999);
    }

    public void clearItems() {
        datalist.clear();
        notifyDataSetChanged();
    }

    public void addItem(JSONObject item) {
        datalist.add(item);
    }

    public void addItemIndex(int index,JSONObject item) {
        // index must lie from 0 to the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        datalist.add(index,item);
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The item's "_id" serves as the row id, and optLong returns 0 for an item without one.
        return getItem(id).optLong("_id");
    }

    public String getItemPhotoUrl(int id) {
        // Returns the stored fileurl without the suffix that getView appends for the thumbnail, so
        // the photo view receives the bare url.
        return getItem(id).optString("fileurl");
    }

    private boolean isFirst(int pos) {
        return (pos == 0) ? true : false;
    }

    private  boolean isLast(int pos) {
        return (pos == (datalist.size() - 1)) ? true : false;
    }

    static class ViewHolder {
        @InjectView(R.id.item_userface)
        CircleImageView itemUserface;
        @InjectView(R.id.item_nickname)
        TextView itemNickname;//发布昵称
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
        @InjectView(R.id.play_tour)
        Button playTour;
        @InjectView(R.id.item_comment)
        Button itemComment;
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Fresh rows store their holder in the tag and recycled rows read it back, so each view
        // state below is set on every bind.
        if (convertView == null) {
            convertView = lay.inflate(R.layout.user_cronlist_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final AQuery aq = new AQuery(convertView);
        final JSONObject info = getItem(position);
        final long  logid=info.optLong("_id");
        // optJSONObject returns null when "uinfo" or, below, "croninfo" is missing, and getView
        // then throws on first use. Every item must carry both.
        final JSONObject uinfo = info.optJSONObject("uinfo");

        // A fixed suffix is appended for the thumbnail request only; the click handler and
        // getItemPhotoUrl use the bare url.
        final String fileurl = info.optString("fileurl") +  "@0e_300w_300h_0c_0i_0o_1x.jpg";

        // An unmeasured item defaults to 150 by 150. After its first load the callback stores the
        // scaled size, so later binds size the view before the download finishes.
        final int outWidth = info.optInt("outWidth",150);
        final int outHeight = info.optInt("outHeight",150);

        if (outWidth > 0 && outHeight > 0) {
            aq.id(holder.itemPic).width(outWidth);
            aq.id(holder.itemPic).height(outHeight);
        }

                    // The arguments are memory cache, file cache, target width 0 and
                    // cron_img_loading as the fallback drawable. The callback below sets the
                    // bitmap itself.
                    aq.id(holder.itemPic)
                            .image(fileurl, true, true, 0,
                                    R.drawable.cron_img_loading,
                                    new BitmapAjaxCallback() {
                                        @Override
                                        protected void callback(String url,
                                                                ImageView iv, Bitmap bm,
                                                                AjaxStatus status) {

                                            if (bm != null) {
                                                int h = bm.getHeight();
                                                int w = bm.getWidth();
                                                sCommon.log("w:"+w+" h:"+h+" url:"+url);

                                                // Portrait images taller than 200, and other images
                                                // wider than 250, shrink by 0.75 with truncation. A
                                                // picture 400 wide by 300 high becomes 300 by 225,
                                                // 150 by 300 becomes 112 by 225, and 200 by 150
                                                // stays as is.
                                                if (h>w) {
                                                    if (h>200) {
                                                        h = (int) (h * 0.75f);
                                                        w = (int) (w * 0.75f);
                                                    }
                                                }else{
                                                    if (w>250) {
                                                        h = (int) (h * 0.75f);
                                                        w = (int) (w * 0.75f);
                                                    }
                                                }
                                                aq.id(iv).height(h);
                                                aq.id(iv).width(w);
                                                sCommon.log("w:"+w+" h:"+h);
                                                iv.setImageBitmap(bm);
                                                // The size is stored on whatever item sits at
                                                // position when the load ends. If the list has
                                                // shrunk, the IndexOutOfBoundsException is caught
                                                // and printed.
                                                try {
                                                    JSONObject info = getItem(position);
                                                    info.put("outHeight",h);
                                                    info.put("outWidth",w);
                                                } catch (JSONException | IndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }
                                                if (bm != null && bm.isRecycled())
                                                    bm.recycle();
                                            }
                                        }
                                    }
                    );

        //查看大图
        aq.id(holder.itemPic).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String photourl=getItemPhotoUrl(position);

                activity.showPhotoUrl(photourl);
            }
        });



        String textContent=info.optString("textcontent");
        // optString gives an empty string for a missing key, so absent text hides the view.
        if(TextUtils.isEmpty(textContent)){
            holder.itemTextContent.setVisibility(View.GONE);
        }else{
            holder.itemTextContent.setVisibility(View.VISIBLE);
            holder.itemTextContent.setText(textContent);
        }

        holder.itemNickname.setText(uinfo.optString("nickname","未填写"));

        holder.itemLikeBtn.setText(uinfo.optString("favcount","0"));
        // Date and city are joined with a comma. Missing keys give empty strings, so an item with
        // neither shows just ",".
        holder.itemLocationInfo.setText(info.optString("show_date")+","+info.optString("show_city"));
        holder.itemPm.setVisibility(View.GONE);
        final JSONObject croninfo = info.optJSONObject("croninfo");
        // The button is labelled with the linked croninfo title and opens ShowInfo with that
        // entry's "_id" under the extra "id".
        holder.itemDelBtn.setText(croninfo.optString("title"));
        holder.itemDelBtn.setVisibility(View.VISIBLE);
        holder.itemDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, ShowInfo.class);
                i.putExtra("id", croninfo.optLong("_id"));
                activity.startActivity(i);
            }
        });
        holder.itemComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(activity, CommentActivity.class);
                i.putExtra("_id",info.optLong("_id"));
                activity.startActivity(i);
            }
        });

        // optString never returns null, so only an empty headimg falls back to the bundled avatar.
        // Otherwise the url goes through sCommon.getWxFace with 3 and is loaded with target width
        // 300.
        if (uinfo.optString("headimg") != null && !uinfo.optString("headimg").equals("")) {
            aq.id(holder.itemUserface).image(
                    sCommon.getWxFace(uinfo.optString("headimg"), 3),
                    true,true,300,
                    R.drawable.noavatar_radius);
        }
        else{
            aq.id(holder.itemUserface).image(R.drawable.noavatar_radius);
        }

        // The item's own favcount, 0 when absent, is the count shown, replacing the uinfo value
        // set above.
        holder.itemLikeBtn.setText(""+info.optInt("favcount"));
        // A new PlayTourHelper is made on each bind for the playTour button and this item.
        new PlayTourHelper<>(holder.playTour, getItem(position), activity).playTour();
        // The tag records which item the button shows now. The like callback compares against it
        // to decide whether the button still belongs to the liked item.
        holder.itemLikeBtn.setTag(info);

        holder.itemLikeBtn.setOnClickListener(new View.OnClickListener() {
            private Button likeBtn;

            @Override
            public void onClick(View v) {
                likeBtn = (Button) v;
                // The button is disabled until the reply arrives, so one tap sends one request.
                // The callback re-enables it first, whether or not the request succeeded.
                likeBtn.setEnabled(false);
                sCommon so = new sCommon(activity);

                so.apiRequest("useraddfav", "actiontype=fav&logid=" + logid, null,
                        new sCommon.ApiRequestCallback() {

                            @Override
                            public void callback(String url, JSONObject jo, AjaxStatus status) {
                                likeBtn.setEnabled(true);
                                int error = jo.optInt("error");
                                if (error == 0) {
                                    int favcount = jo.optJSONObject("data").optInt("favcount");
                                    sCommon.log("favcount:" + favcount);
                                    try {
                                        // The item is fetched again by position at reply time, so
                                        // if the list changed meanwhile a different item may be
                                        // updated. An out-of-range position is caught by the
                                        // general catch.
                                        JSONObject info = getItem(position);
                                        String isfav = info.optString("isfav");
                                        // This is a reference comparison. If the button was
                                        // rebound to another item, only the JSON is updated and
                                        // the button is left alone.
                                        boolean sameItem = likeBtn.getTag() == info;
                                        info.put("favcount",favcount);//同时修改它的favcount
                                        if (sameItem) likeBtn.setText(""+favcount);
                                        // isfav toggles: "yes" becomes "no", and any other value
                                        // becomes "yes" with the liked look. A missing isfav reads
                                        // as an empty string, so it also becomes "yes".
                                        if (isfav.equals("yes")) {
                                            info.put("isfav", "no");
                                            if (sameItem) {
                                                likeBtn.setBackgroundResource(R.drawable.like_btn);
                                                likeBtn.setTextColor(nofavcolor);
                                            }
                                        } else {
                                            info.put("isfav", "yes");
                                            if (sameItem) {
                                                likeBtn.setBackgroundResource(R.drawable.like_btn_selected);
                                                likeBtn.setTextColor(favcolor);
                                            }
                                        }
                                        datalist.set(position, info);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                        , "正在点赞...");
            }
        });

        // The like look is reapplied on every bind, since recycled buttons keep the last item's
        // background and color.
        if (info.optString("isfav").equals("yes")) {
            holder.itemLikeBtn.setBackgroundResource(R.drawable.like_btn_selected);
            holder.itemLikeBtn.setTextColor(favcolor);
        } else {
            holder.itemLikeBtn.setBackgroundResource(R.drawable.like_btn);
            holder.itemLikeBtn.setTextColor(nofavcolor);
        }


        return convertView;
    }

}

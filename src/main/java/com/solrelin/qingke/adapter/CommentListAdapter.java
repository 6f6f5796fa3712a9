/*
 * Backs the comment list of CommentActivity with a list of JSON comment objects. getView reuses
 * row views through a ButterKnife-bound ViewHolder. It fills in the avatar, nickname, text, time
 * and like state, and attaches listeners for liking, opening the author's home page and reporting.
 * A like first checks that the current user's account is bound, then calls setFav. setFav sends
 * the request through the activity's scommon and writes the returned like state into the stored
 * comment before the list redraws.
 */
package com.solrelin.qingke.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.CommentActivity;
import com.solrelin.qingke.activity.ComplainActivity;
import com.solrelin.qingke.activity.UserHomepage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {

    /**
     * One JSON object per comment, in display order. getCount, getItem and getView all read from
     * it, so positions match list order.
     */
    private ArrayList<JSONObject> commentInfo = new ArrayList<JSONObject>();
    private LayoutInflater layout_inflater;
    private CommentActivity commentActivity;
    /**
     * The signed-in user's info, used only for the bind check before a like. The per-comment
     * author in getView is a separate local of the same name.
     */
    private JSONObject uinfo;
    private Drawable likedrw;
    private Drawable likeddrw;
    /**
     * Set while a like request is pending and cleared in its callback.
     */
    private boolean isLoad = false;
    private int graycolor;
    private int redcolor;

    public CommentListAdapter(CommentActivity comtActivity) {
        commentActivity = comtActivity;
        uinfo = new sCommon(commentActivity).getUserInfo();
        layout_inflater = LayoutInflater.from(commentActivity);
        likedrw = this.commentActivity.getResources().getDrawable(R.drawable.icon_like);
        likeddrw = this.commentActivity.getResources().getDrawable(R.drawable.icon_liked);

        graycolor = this.commentActivity.getResources().getColor(R.color.c_666);
        redcolor = this.commentActivity.getResources().getColor(R.color.btn_like);
    }

    public ArrayList<JSONObject> getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(ArrayList<JSONObject> commentInfo) {
        this.commentInfo = commentInfo;
    }

    public void clearItem() {
        if (getCount() > 0) {
            commentInfo.clear();
        }
    }

    public void addItem(JSONObject jsonObject) {
        sCommon.log("additem :" + jsonObject.toString());
        commentInfo.add(jsonObject);
    }

    @Override
    public int getCount() {
        return commentInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return commentInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row, so a holder is made and stored as the tag. Reused
        // rows get their holder back from the tag and skip the inflate and bind.
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.comment_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AQuery aq = new AQuery(convertView);

        final JSONObject item = commentInfo.get(position);
        final JSONObject uinfo = item.optJSONObject("uinfo");
        String headimg = uinfo.optString("headimg");
        // The avatar loads with memory and file caching on and no target width, and noavatar is
        // the fallback image.
        aq.id(holder.itemUserface).image(headimg, true, true, 0, R.drawable.noavatar);

        String nickname = uinfo.optString("nickname");
        holder.itemNickname.setText(nickname);

        String comment = item.optString("msg");
        holder.commentText.setText(comment);

        holder.time.setText(sCommon.dateTime(item.optLong("addtime"), "MM-dd HH:mm"));

        String favcount = item.optString("favcount", "0");
        holder.itemLikeBtn.setText(favcount);

        // favstatus picks the filled, red like icon. Its absence or false gives the outline, gray
        // icon, so a recycled row never keeps the previous comment's state.
        if (item.optBoolean("favstatus", false)) {
            holder.itemLikeBtn.setCompoundDrawablesWithIntrinsicBounds((Drawable)
                    likeddrw, null, null, null);
            holder.itemLikeBtn.setTextColor(redcolor);
        } else {
            holder.itemLikeBtn.setCompoundDrawablesWithIntrinsicBounds((Drawable)
                    likedrw, null, null, null);
            holder.itemLikeBtn.setTextColor(graycolor);
        }
        // The comment's _id is kept on the button and read back on click, so the request targets
        // the comment shown on this row.
        holder.itemLikeBtn.setTag(item.optString("_id"));
        holder.itemLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sCommon.addAnimation(v);
                // The bind check uses the adapter's current-user info, not the comment author's.
                // Unbound users get a prompt and no request.
                if (!BindUtil.checkBind(CommentListAdapter.this.uinfo)) {
                    sCommon.log("AAA>showinfo.java>uinfo>" + uinfo);

                    BindUtil.showDilog(commentActivity, "温馨提示", "请先进行账号绑定");
                } else {
                    String longid = (String) v.getTag();
                    setFav(longid, position);
                }
            }
        });

        // The author's uid is stored as a long, which the click handler casts back to open that
        // user's home page.
        holder.itemUserface.setTag(uinfo.optLong("uid"));
        holder.itemUserface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(commentActivity, UserHomepage.class);
                it.putExtra("uid", (long) v.getTag());
                commentActivity.startActivity(it);
            }
        });

        holder.itemReportBtn.setTag(item);
        // A report sends the comment author's uid and message text with report type cronpost and
        // empty image and message fields.
        final String dataid = item.optString("uid");
        final String datamsg = item.optString("msg");
        holder.itemReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(commentActivity, ComplainActivity.class);
                it.putExtra("reporttype", "cronpost");
                it.putExtra("dataid", dataid);
                it.putExtra("dataimg","");
                it.putExtra("datatext",datamsg);
                it.putExtra("reportmsg","");
                commentActivity.startActivity(it);
            }
        });

        return convertView;
    }

    /**
     * Sends postsetfav for one comment. The response's data object carries the new favstatus and
     * favcount, which replace those keys in the comment at the given position. Setting the item
     * and calling notifyDataSetChanged makes getView redraw the icon and count.
     */
    private void setFav(String _id, final int position) {
        isLoad = true;
        String loadtips = "正在加载详情及评论...";
        commentActivity.scommon.apiRequest("cronext", "type=postsetfav&id=" + _id, null,
                new sCommon.ApiRequestCallback() {
                    @Override
                    public void callback(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                        isLoad = false;

                        // position is the row index at click time. If the list changed before the
                        // reply, a different comment gets updated.
                        JSONObject iteminfo = commentInfo.get(position);
                        JSONObject data = jsonObject.optJSONObject("data");
                        try {
                            iteminfo.put("favstatus", data.optBoolean("favstatus", false));
                            // favcount is stored as a number, and getView reads it back as text
                            // through optString.
                            iteminfo.put("favcount", data.optLong("favcount", 0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        commentInfo.set(position, iteminfo);
                        notifyDataSetChanged();
                    }
                }, loadtips);
    }

    class ViewHolder {
        @InjectView(R.id.item_userface)
        CircleImageView itemUserface;
        @InjectView(R.id.item_nickname)
        TextView itemNickname;
        @InjectView(R.id.time)
        TextView time;
        @InjectView(R.id.comment_text)
        TextView commentText;
        @InjectView(R.id.item_report_btn)
        Button itemReportBtn;
        @InjectView(R.id.item_like_btn)
        Button itemLikeBtn;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}

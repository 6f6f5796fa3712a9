/*
 * Supplies an AdapterView with one chat-session row per SessionList item. The constructor keeps
 * the caller's list itself, and additem and cleraitem change it in place without calling
 * notifyDataSetChanged. getView reuses each row's ViewHolder through the view tag. It fills the
 * avatar, background, message or pay label, name, time and unread badge from the item at that
 * position, and makes the second avatar open UserHomepage. getRoundedCornerBitmap rounds the
 * bundled notice icon.
 */
package com.solrelin.qingke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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
import com.androidquery.callback.ImageOptions;
import com.solrelin.cls.ImageGetterUtil;
import com.solrelin.cls.TimeUtil;
import com.solrelin.cls.sCommon;
import com.solrelin.qingke.R;
import com.solrelin.qingke.activity.UserHomepage;
import com.solrelin.qingke.bean.SessionList;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends BaseAdapter{
    private LayoutInflater layout_inflater;
    private ImageOptions imgp;
    private Activity activity;
    /**
     * The empty initializer is always replaced in the constructor, and a null argument makes every
     * method throw.
     */
    private List<SessionList> list=new ArrayList<>();
    public SessionListAdapter(Activity activity, List<SessionList> list){

        this.activity=activity;
        layout_inflater = LayoutInflater.from(activity);
        this.list=list;
        imgp= sCommon.getImageRound(10);
    }

      public void additem(List<SessionList> list){
          // Because the list is shared, the caller's own list grows too.
          this.list.addAll(list);
      }

      public void cleraitem(){
          list.clear();
      }
  @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets its holder stored in the view tag and a recycled row reads it back.
        // Every field below must therefore be set on every call, or the previous item's state
        // stays visible.
        if(convertView==null){
            convertView = layout_inflater.inflate(R.layout.chat_list_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        AQuery aq=new AQuery(convertView);
        // The headimg values "noticeHead" and "defaulted" pick bundled drawables. Any other value
        // is loaded as a remote image with the rounded options.
        if("noticeHead".equals(list.get(position).getHeadimg())){

            // The notice icon is decoded and rounded anew on every bind of such a row, with a 10
            // px corner radius.
            Bitmap  bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_notice);
            holder.chartHead.setImageBitmap(getRoundedCornerBitmap(bmp, 10.0F));
            holder.chartHead.setScaleType(ImageView.ScaleType.FIT_XY);

        }else if("defaulted".equals(list.get(position).getHeadimg())){
            Bitmap defaulted = BitmapFactory.decodeResource(activity.getResources(), R.drawable.noavatar);
            aq.id(holder.chartHead).image(defaulted);
        }else{
            aq.id(holder.chartHead).image(list.get(position).getHeadimg(), imgp);
        }

        if (list.get(position).getRd() != 0) {// 置顶时使用置顶背景
            holder.main_ll.setBackgroundResource(R.drawable.app_onclick_zhiding);
        } else {
            holder.main_ll.setBackgroundResource(R.drawable.app_onclick);
        }

        // A nonzero ispay hides the message text and shows the pay label. Otherwise getLastmsg
        // must be non-null, since it is trimmed before emoji conversion.
        if (list.get(position).getIspay() != 0){
            holder.chartMessage.setText("");
            holder.ispay.setVisibility(View.VISIBLE);
        }else{
            holder.ispay.setVisibility(View.GONE);
            holder.chartMessage.setText(ImageGetterUtil.getEmojText(activity,
                    holder.chartMessage, list.get(position).getLastmsg().trim()));
        }
        holder.chartName.setText(list.get(position).getNickname());
        holder.chartTime.setText(TimeUtil.getChatTime(list.get(position).getUpdatetime()));

        // INVISIBLE keeps the badge's space in the layout. Counts above 99 are capped in text, so
        // 150 shows "99+" while 42 shows "42".
        if (list.get(position).getNewc() == 0) {

            holder.setCount.setVisibility(View.INVISIBLE);
        } else {
            holder.setCount.setVisibility(View.VISIBLE);
            if (list.get(position).getNewc() > 99) {
                holder.setCount.setText("99+");
            } else {
                holder.setCount.setText(list.get(position).getNewc()+"");
            }
        }
      //点击头像个人主页
      aq.id(holder.chart_head2).clicked(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The uid is read when the click happens, from whatever item is at the captured
              // position then. A uid of 1001 opens nothing.
              long uid=list.get(position).getUid();
              if(1001L!=uid){
                  Intent intent=new Intent(activity, UserHomepage.class);
                  intent.putExtra("uid", list.get(position).getUid());
                  activity.startActivity(intent);
              }
          }
      });
     return convertView;
    }

    //生成圆角位图
    public  static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // Draws a rounded-rectangle mask the size of the source, then paints the source through
        // it. SRC_IN keeps source pixels only where the mask is opaque, so the corners come out
        // transparent and the grey mask color never shows.
        Bitmap output = Bitmap
                .createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0 , 0 , bitmap.getWidth( ), bitmap.getHeight( ));
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true );
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode. SRC_IN) );
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }


    /**
     * ButterKnife.inject fills these fields when a row is first inflated, and the holder is then
     * kept in the row's tag for reuse.
     */
    static class ViewHolder {
        @InjectView(R.id.chart_head)
        ImageView chartHead;
        @InjectView(R.id.chart_name)
        TextView chartName;
        @InjectView(R.id.chart_message)
        TextView chartMessage;
        @InjectView(R.id.chart_time)
        TextView chartTime;
        @InjectView(R.id.set_count)
        Button setCount;
        @InjectView(R.id.ispay)
        TextView ispay;
        @InjectView(R.id.main_ll)
        LinearLayout main_ll;
        @InjectView(R.id.chart_head2)
        ImageView chart_head2;
        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }


}

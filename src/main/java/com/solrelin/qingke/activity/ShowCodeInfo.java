/*
 * Shows the details of one prize record chosen by id. onCreate reads the id and a flag that
 * controls the complain button. getInfo then asks the server for the record and, on success,
 * stores it in codeinfo and calls showCodeUiInfo. That method finds the views once and wires a
 * scroll listener that slides the top bar out and back. It then fills in the winner, prize level,
 * processing status, the task's blurred icon background, its step list and the photos. Each photo
 * URL goes into photolist without duplicates, and showPhotoUrl opens the image pager on that list
 * at the clicked photo's position.
 */
package com.solrelin.qingke.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.OptAnimationLoader;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.solrelin.cls.RLScrollView;
import com.solrelin.cls.StackBlurManager;
import com.solrelin.cls.photoImage;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.cronStepListAdapter;
import com.solrelin.qingke.adapter.userCodeListAdapter;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示CRON的状态信息
 *
 */
public class ShowCodeInfo extends BaseActivity 
{
    /**
     * Shared helper that supplies the aq view helper, API requests, alerts and the bitmap cache
     * used throughout.
     */
    private sCommon so;
    /**
     * Record id from the intent extras; 0 means none was given, and onCreate then closes the
     * screen.
     */
    private long id=0;
    private ListView gv;
    /**
     * Stays null until the first showCodeUiInfo call, which looks the views up into it; later
     * calls reuse it and skip the listener setup.
     */
    private  userCodeListAdapter.Holder holder=null;
    private long delayMillis = 50;
    /**
     * Ordered URLs of the photos shown, with no duplicates; passed whole to the image pager so it
     * can page between them.
     */
    private LinkedList<String> photolist=new LinkedList<String>();
    private ImageView sendfjurl;

    private String zjpic;
    private LinearLayout itembox,cbox;
    private LinearLayout steplist;
    private cronStepListAdapter  stepListAdapter;
    private RLScrollView scrollview;
    /**
     * Winner's user id from the loaded record, used as the complaint's dataid and to open the
     * user's home page; 0 until the record has loaded.
     */
    private long uid=0;
    /**
     * Task title from croninfo, sent as the complaint's datatext extra.
     */
    private String title="";
    private Boolean flags=false;
    private TextView complainBtn=null;
    /**
     * Holds the log photo URL (cronokphoto) and is sent as the complaint's dataimg extra.
     */
    private String datatext="";
    private TextView complain_btn=null;
    protected JSONObject codeinfo;
    private JSONObject croninfo;
    @InjectView(R.id.audit_box)
    LinearLayout auditBox;
    @InjectView(R.id.tee1)
    TextView tee1;
    @InjectView(R.id.cronok_text)
    TextView cronokText;
    /**
     * Kept in fields because the click listeners read these URLs after showCodeUiInfo returns.
     */
    private String cronokphoto;
    private String endphoto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_code_info);
        so=new sCommon(this);
        ButterKnife.inject(this);
        Bundle bf=getIntent().getExtras();
        // Extras are read only when at least one is present; otherwise id stays 0 and the screen
        // closes below. A missing flag reads as false, which hides the complain button.
        if(bf!=null&&bf.size()>=1){
            id=bf.getLong("id");
            flags=bf.getBoolean("flag");
            if(flags){
                so.aq.id(R.id.complain_btn).visible();

            }else{
                so.aq.id(R.id.complain_btn).gone();
            }
        }
        // With no usable id there is nothing to request, so an alert is shown and the activity
        // finishes without wiring any listeners.
        if(id==0){
            so.alert("参数错误～");
            finish();
        }else{
            so.aq.id(R.id.back_btn).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    so.exitThisActivity();
                }
            });
            //加载
            getInfo();
            complain_btn=(TextView)findViewById(R.id.complain_btn);
            // The complaint carries uid, datatext and title, which are filled only once
            // showCodeUiInfo has run; a click before the load returns sends 0 and empty strings.
            complain_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ShowCodeInfo.this,ComplainActivity.class);
                    intent.putExtra("reporttype","actioncodeinfo");
                    intent.putExtra("dataid",""+uid);
                    intent.putExtra("dataimg",datatext);
                    intent.putExtra("datatext",title);
                    intent.putExtra("reportmsg","");
                    startActivity(intent);
                }
            });
        }
    }

    private void getInfo(){
        String urlext="id="+id;
        // Requests codeuserinfo with "id=<id>", e.g. "id=42", and shows the given loading text.
        // Only a response whose error field is 0 updates the screen; any other value, or a missing
        // field read as -1, leaves it unchanged.
        so.apiRequest("codeuserinfo", urlext, null, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if(json.optInt("error",-1)==0){
                    System.out.println("json:=============="+json.optJSONObject("data"));
                    codeinfo=json.optJSONObject("data");
                    showCodeUiInfo();
                }
            }
        },"正在加载中奖详情...");
    }


    /**
     * 显示数据
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showCodeUiInfo(){
        // View lookup and scroll listener setup run only on the first call, so a reload fills in
        // data without attaching a second listener.
        if(holder==null){
            //找到
            holder=new userCodeListAdapter.Holder();
            holder.imagBox=(LinearLayout)findViewById(R.id.img_box);
            holder.auditText=(TextView)findViewById(R.id.audit_text);
            holder.awardTime=(TextView)findViewById(R.id.award_time);
            holder.date=(TextView)findViewById(R.id.date_text);
            holder.username=(TextView)findViewById(R.id.username);
            holder.send_text=(TextView)findViewById(R.id.send_text);
            holder.alipaytext=(TextView)findViewById(R.id.alipaytext);
            holder.level_moeny=(TextView)findViewById(R.id.level_moeny);
            holder.userface=(ImageView)findViewById(R.id.userface);
            sendfjurl=(ImageView)findViewById(R.id.sendfjurl);
            itembox=(LinearLayout)findViewById(R.id.itembox);
            holder.level_moeny_box=(LinearLayout)findViewById(R.id.level_moeny_box);
            cbox=(LinearLayout)findViewById(R.id.cbox);
            steplist=(LinearLayout)findViewById(R.id.steplist);
            stepListAdapter=new cronStepListAdapter(this,steplist);
            //调整下界面
            itembox.setBackgroundResource(R.drawable.show_code_uinfo_bg);
            int white_color=getResources().getColor(R.color.white);
            holder.date.setTextColor(white_color);
            holder.username.setTextColor(white_color);
            holder.alipaytext.setTextColor(white_color);

            scrollview=(RLScrollView)findViewById(R.id.scrollview);
            scrollview.setOnScrollListener(new RLScrollView.OnScrollChangedListener() {

                // Starts true, as the top navigation is visible at first, and flips when an
                // animation starts. A second scroll event during
                // the 300 ms animation therefore does not start the same animation again.
                private boolean isShowTopNav=true;

                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    // Skips horizontal-only scrolls; t and oldt are the new and old vertical
                    // offsets.
                    if(oldt!=t){

                        //离开顶部时隐藏顶部导航
                        if(!scrollview.isAtTop()&&isShowTopNav&&Math.abs(t-oldt)>10){
                            Animation animation = OptAnimationLoader.loadAnimation(ShowCodeInfo.this, R.anim.abc_slide_out_top);
                            animation.setDuration(300);
                            // 重复次数
                            animation.setRepeatCount(0);
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The bar is gone as soon as the slide starts, and the flag
                                    // flips at once so later scroll events skip this branch.
                                    so.aq.id(R.id.relativeLayout1).gone();
                                    isShowTopNav=false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }
                            });
                            so.aq.id(R.id.relativeLayout1).animate(animation);
                        }

                        //回到顶部时显示顶部导航
                        if(scrollview.isAtTop()&&!isShowTopNav&&Math.abs(t-oldt)>10){
                            Animation animation = OptAnimationLoader.loadAnimation(ShowCodeInfo.this, R.anim.abc_slide_in_top);
                            animation.setDuration(300);
                            // 重复次数
                            animation.setRepeatCount(0);
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    isShowTopNav=true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    so.aq.id(R.id.relativeLayout1).visible();
                                }
                            });
                            so.aq.id(R.id.relativeLayout1).animate(animation);
                        }
                    }
                }
            });
            //滚动监听结束

            }
        JSONObject zjnr=codeinfo.optJSONObject("zjnr");
        JSONObject uinfo=codeinfo.optJSONObject("uinfo");
        String uname=uinfo.optString("nickname");
        uid=codeinfo.optLong("uid");
        // Falls back to realname when nickname is empty.
        if(uname.equals("")){
            uname=uinfo.optString("realname");
        }
        String headimg=uinfo.optString("headimg");
        // A literal "(null)" string counts as no avatar, so the default image is shown instead of
        // loading that text as a URL.
        if(headimg.equals("(null)")){
            headimg="";
        }
        if(headimg.equals("")){
            holder.userface.setImageResource(R.drawable.noavatar);
        }else{
            // Loads the avatar with memory and file caching enabled.
            so.aq.id(holder.userface).image(headimg,true,true);
        }

        //对应的等级
        if(zjnr.optInt("id")==2){
            holder.level_moeny_box.setBackgroundResource(R.drawable.user_code_list_item_rightbox_2);
        }
        if(zjnr.optInt("id")==3){
            holder.level_moeny_box.setBackgroundResource(R.drawable.user_code_list_item_rightbox_3);
        }
        holder.date.setText("中奖时间："+codeinfo.optString("date"));
        holder.username.setText(uname);
        //业务处理
        String status =codeinfo.optString("fjstatus");
        // fjstatus "ok" shows the passed label and "cancel" shows the void label in gray with
        // visibility unchanged; any other value hides the label.
        switch (status){
            case "ok":
                holder.send_text.setText("已通过");
                holder.send_text.setVisibility(View.VISIBLE);
                break;
            case "cancel":
                holder.send_text.setText("已作废");
                holder.send_text.setTextColor(getResources().getColor(R.color.gray));
                break;
            default:
                holder.send_text.setText("未处理");
                holder.send_text.setVisibility(View.GONE);
                break;

        }
        holder.alipaytext.setText("支付宝："+uinfo.optString("alipayid"));
        holder.level_moeny.setText(zjnr.optString("m"));
        JSONObject jfinfo=codeinfo.optJSONObject("jfinfo");
        // croninfo is kept in a field because the blur callback reads its icon after this method
        // returns.
        croninfo=jfinfo.optJSONObject("croninfo");
        JSONObject loginfo=jfinfo.optJSONObject("loginfo");
        title=croninfo.optString("title");
        String icon=croninfo.optString("icon");
        endphoto=croninfo.optString("endphoto");

        cronokphoto=loginfo.optString("fileurl");
        datatext=cronokphoto;
        // These calls fix the pager order: endphoto, then cronokphoto, then zjpic if present. A
        // URL already in the list is not added again, so equal photos share one index.
        addPhotoList(endphoto);
        addPhotoList(cronokphoto);
        // The blurred icon is cached under the icon URL plus "bg". A hit is used directly; a miss
        // downloads the icon, blurs it with radius 30 and saves it under the same key, so the next
        // visit skips the blur.
        Bitmap bm=so.getCacheFile(icon+"bg");
        if(bm==null){
            //重建
            ImageView iv=new ImageView(ShowCodeInfo.this);
            so.aq.id(iv).image(icon, true, true, 0, 0, new BitmapAjaxCallback() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // A failed download leaves the background unchanged and caches nothing.
                    if(bm==null){
                        return;
                    }
                    StackBlurManager _stackBlurManager = new StackBlurManager(bm);
                    _stackBlurManager.process(30);
                    Bitmap blurredBitmap = _stackBlurManager.returnBlurredImage();
                    // setBackground exists from API 16; older versions use setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT>=16){
                        cbox.setBackground(photoImage.bitmapToDrawable(blurredBitmap));
                    }else{
                        cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(blurredBitmap));
                    }
                    //保存到本地
                    so.setCacheFile(croninfo.optString("icon")+"bg", photoImage.convertBitmap2Bytes(blurredBitmap));
                }
            });
        }else{
            if(Build.VERSION.SDK_INT>=16){
                cbox.setBackground(photoImage.bitmapToDrawable(bm));
            }else{
                cbox.setBackgroundDrawable(photoImage.bitmapToDrawable(bm));
            }
        }
        //点击查看大图
        so.aq.id(R.id.endphoto).image(so.getSmallImageUrl(endphoto), true, true).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoUrl(endphoto);
            }
        });
        //点击查看大图
        so.aq.id(R.id.cronokphoto).image(so.getSmallImageUrl(cronokphoto), true, true).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoUrl(cronokphoto);
            }
        });
        //加载流程
        JSONArray jsonArray=croninfo.optJSONArray("step");
        // Clearing first keeps a reload from appending the steps twice.
        stepListAdapter.clearAllItem();
        for(int i=0;i<jsonArray.length();i++){
            JSONObject json=jsonArray.optJSONObject(i);
            try {
                // Each step gets a 1-based "num" string, e.g. the third element gets "3"; if put
                // fails, the error is printed and the step is still added.
                json.put("num", "" + (i + 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stepListAdapter.addItem(json);
        }
        stepListAdapter.notifyDataSetChanged();
        //凭证图片
        zjpic=codeinfo.optString("zjpic");
        String bscronactmsg=codeinfo.optString("bscronactmsg");
        // A non-empty audit message hides the proof image box and fills the audit text. An empty
        // one also hides the audit box and tee1. Both branches set the same tax note.
        if(bscronactmsg!=null&&bscronactmsg.length()>0){
            holder.imagBox.setVisibility(View.GONE);
            holder.awardTime.setText("打款时，轻客会代扣20%偶然所得税");
            holder.auditText.setText(bscronactmsg);
        }else{
            holder.awardTime.setText("打款时，轻客会代扣20%偶然所得税");
            auditBox.setVisibility(View.GONE);
            tee1.setVisibility(View.GONE);
            holder.imagBox.setVisibility(View.GONE);
        }
        // A proof photo makes the image box visible again, whichever branch ran above. It is also
        // added last to the pager list and loaded with file caching only.
        if(!zjpic.equals("")){
            holder.imagBox.setVisibility(View.VISIBLE);
            addPhotoList(zjpic);
            //点击查看大图
            so.aq.id(R.id.sendfjurl).image(zjpic,false, true).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhotoUrl(zjpic);
                }
            });
        }
        //点击头像进入用户首页
        holder.userface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ShowCodeInfo.this,UserHomepage.class);
                i.putExtra("uid",uid);
                startActivity(i);
            }
        });
        // Shows the text content of the completion log entry.
        cronokText.setText(loginfo.optString("textcontent"));
    }


    /**
     * Position of the URL in photolist, or -1 when absent; indexOf compares with equals, so
     * matching is by string content.
     */
    public int getPhotoListIndex(String url){
        return photolist.indexOf(url);
    }
    public void addPhotoList(String url){
        if(getPhotoListIndex(url)==-1){
            photolist.add(url);
        }
    }

    /**
     * Opens the pager with the whole list, passed as a Serializable extra, and the clicked URL's
     * index. The three callers here pass URLs that were added to the list first.
     */
    public void showPhotoUrl(String url){
        int index=getPhotoListIndex(url);
        System.out.println("photo index:"+index);
        System.out.println("photo url:"+url);
        System.out.println("photo list"+photolist.toString());
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls",photolist);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }
}

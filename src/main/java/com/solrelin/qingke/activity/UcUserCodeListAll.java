/*
 * Lists the user's prize records page by page. onCreate adds a header showing the accumulated
 * prize amount, attaches userfListAdapter and loads page 1. loadDataForUserList runs one request
 * at a time: page 1 clears the adapter and stores the pager info, and later pages append. The
 * scroll listener moves flistpage on when the list nears its end and the pager reports more pages.
 * goToViewCronLog opens ShowCodeInfo with a record id and the complain-button flag.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.userfListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中奖记录列表
 */
public class UcUserCodeListAll extends BaseActivity implements View.OnClickListener {

    private sCommon so;
    @InjectView(R.id.re_bt)
    Button reBt;
    @InjectView(R.id.nav_title)
    TextView navTitle;
    @InjectView(R.id.nolistshow)
    ImageView nolistshow;
    @InjectView(R.id.user_code_log_listview)
    ListView userCodeLogListview;
    private View header;
    /**
     * 1-based number of the page last requested; only the scroll listener raises it, just before
     * loading the next page.
     */
    private int flistpage=1;
    private userfListAdapter flistadapter;
    /**
     * Pager info from the page-1 response; its pagecount bounds flistpage, and scrolling loads
     * nothing while it is null.
     */
    private JSONObject codepager;
    /**
     * True while a request is in flight; set before the call and cleared in its callback.
     */
    private boolean isLoadList=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uc_myusercode);
        ButterKnife.inject(this);
        so=new sCommon(this);
        JSONObject uinfo=so.getUserInfo();
        navTitle.setText(getString(R.string.my_bonus_log));
        //列表头部视图
        LayoutInflater li=getLayoutInflater();
        header=li.inflate(R.layout.lib_uc_item_topbox, null);
        header.findViewById(R.id.top_box_icon).setBackgroundResource(R.drawable.bouns_record_icon);
        TextView title=(TextView) header.findViewById(R.id.top_box_title);
        // The accumulated amount comes from cached user info, formatted by formatDecimal and
        // followed by the yuan sign.
        title.setText(getString(R.string.my_bonus_leiji)+so.formatDecimal(uinfo.optDouble("alllongmoney"))+"元");
        TextView tips=(TextView) header.findViewById(R.id.top_box_tips);
        tips.setText("此任务来自大转盘抽奖所得，继续加油！");
        reBt.setOnClickListener(this);
        userCodeLogListview.addHeaderView(header);
        flistadapter=new userfListAdapter(this);
        so.aq.id(R.id.user_code_log_listview).adapter(flistadapter);
        loadDataForUserList();
        userCodeLogListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if(totalItemCount>0&&codepager!=null){

                    final int pagecount=codepager.optInt("pagecount");
                    // Loads more once there are at least 10 rows, header included, and the last
                    // visible row is within two of the end; e.g. 21 rows, first visible 11 and 8
                    // visible gives 19 >= 19.
                    if(totalItemCount>=(10) &&firstVisibleItem + visibleItemCount >= totalItemCount-2) {

                        //加载更多
                        if(pagecount>1&&flistpage+1<=pagecount&&!isLoadList){
                            //加载更多数据
                            flistpage++;
                            loadDataForUserList();
                        }
                    }
                }
            }
        });
    }

    /**
     * 跳转到查看信息，界面查看CRON的状态
     * @param id
     */
    public void goToViewCronLog(long id,Boolean flag){
        Intent intent=new Intent(this,ShowCodeInfo.class);
        intent.putExtra("id",id);
        intent.putExtra("flag",flag);
        startActivity(intent);
        so.log("GoTo View cron code log:"+id);
    }


    /**
     * 加载数据处理
     */
    private void loadDataForUserList(){
        //正在加载中
        if(!isLoadList){
            // Set before the request so scroll events during it cannot start a duplicate.
            isLoadList=true;
            String ext="page="+flistpage;
            so.apiRequest("userflist", ext, null, new sCommon.ApiRequestCallback() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    isLoadList=false;
                    so.log("userflist:"+json.toString());
                    JSONArray jsonarray=json.optJSONArray("data");
                    // Only the first page resets the list and refreshes codepager, so later pages
                    // keep the pagecount from page 1.
                    if(flistpage==1){
                        //重新加载
                        //更新一下本地数据
                        flistadapter.clearItem();
                        flistadapter.notifyDataSetChanged();
                        codepager=json.optJSONObject("pager");
                    }
                    if(jsonarray.length()>0){
                        for(int i=0;i<jsonarray.length();i++)flistadapter.addItemLast(jsonarray.optJSONObject(i));
                        //刷新listview
                        flistadapter.notifyDataSetChanged();
                    }
                    showLoadMore();
                }
            },flistpage==1?getString(R.string.loading):null);
        }
    }
    private void showLoadMore(){

    }


    @Override
    public void onClick(View view) {
        // Only the back button is routed here, and it closes the activity.
        switch (view.getId()){
           case  R.id.re_bt:
               finish();
           break;
        }
    }


}

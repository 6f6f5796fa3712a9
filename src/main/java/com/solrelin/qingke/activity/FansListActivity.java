/*
 * Shows a paged list of a user's followers or followed users. onCreate takes uid and ftype from
 * the Intent and refuses to open without both. UiInit attaches the adapter and a scroll listener,
 * then loads page 1. loadData requests one page at a time, guarded by isLoadList. Its callback
 * either resets the list and stores the pager object on page 1 or appends to the list on later
 * pages. The scroll listener uses that pager's pagecount to decide when to advance page.
 */
package com.solrelin.qingke.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.FansListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝/关注列表的Activity
 *
 *
 */
public class FansListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FansListActivity";

    private sCommon sc;

    @InjectView(R.id.re_bt)
    Button reBt;// 返回
    @InjectView(R.id.nav_title)
    TextView navTitle;// 标题
    @InjectView(R.id.next_bt)
    Button nextBt;// 下一步按钮隐藏

    private ImageButton backBtn;
    @InjectView(R.id.nav_top_box)
    RelativeLayout navTopBox;
    @InjectView(R.id.nolistshow)
    ImageView nolistshow;
    @InjectView(R.id.listview)
    ListView listview;

    private ListView fansList;
    private FansListAdapter fansListAdapter;

    /**
     * Zero means no uid was passed; onCreate finishes the screen in that case.
     */
    private long uid = 0;
    private String ftype = "";
    /**
     * One-based number of the page last requested; it only grows while the screen is open.
     */
    private int page = 1;
    /**
     * True from the moment a request is sent until its callback runs, so only one page request is
     * in flight at a time.
     */
    private boolean isLoadList = false;
    /**
     * Pager object from the page 1 response; it is null until then, which keeps the scroll
     * listener from paging.
     */
    private JSONObject codepager;
    private String typeData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_list);
        ButterKnife.inject(this);
        sc = new sCommon(this);
        fansListAdapter = new FansListAdapter(this);

        Bundle bf = getIntent().getExtras();
        // Both extras are read only when the bundle holds at least one entry; otherwise uid stays
        // 0 and the check below fails.
        if (bf != null && bf.size() >= 1) {
            uid = bf.getLong("uid");
            ftype = bf.getString("ftype");
        }

        sCommon.log("get currentUid:" + uid);
        if (uid != 0 && !TextUtils.isEmpty(ftype)) {
            reBt.setOnClickListener(this);
            reBt.setText("");
            navTopBox.setBackgroundResource(R.drawable.bg_follow_default);
            // Any ftype other than followme is treated as the followed-users list.
            if(ftype.equals("followme")) {
                typeData = "粉丝";
                navTitle.setText("粉丝列表");
            } else {
                typeData = "关注";
                navTitle.setText("关注列表");
            }
            navTitle.setTextColor(getResources().getColor(R.color.white));
            reBt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_icon_white),null,null,null);
            nextBt.setVisibility(View.GONE);

            UiInit();
        }else{
            sc.alert("参数错误～");
            finish();
        }

    }

    private void UiInit() {
        listview.setAdapter(fansListAdapter);
        // 滚动到底部时加载下一页
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && FansListActivity.this.codepager != null) {
                    // 总页数
                    int pagecount = FansListActivity.this.codepager.optInt("pagecount");
                    // Pages only when at least 10 rows are loaded and the last visible row is
                    // within two of the end. For example, with 20 rows, first visible 12 and 6
                    // visible, 18 reaches 20 minus 2 and triggers.
                    if (totalItemCount >= 10 && firstVisibleItem + visibleItemCount >= totalItemCount - 2 && pagecount > 1) {
                        // 判断是否还有数据
                        if (page + 1 <= pagecount) {
                            if(!isLoadList) {
                                // page is advanced before loadData reads it to build the query.
                                page++;
                                loadData();
                            }
                        }
                    }
                }
            }
        });
        page = 1;
        loadData();
    }

    private void loadData() {
        if(!isLoadList) {
            isLoadList = true;
            String msgtips = "正在加载"+ typeData +"列表...";
            // Later pages pass a null message, so only the first load gets the loading text.
            if (page > 1) {
                msgtips = null;
            }
            sc.apiRequest("userfollowerlist", "followtype=" + ftype + "&uid=" + uid + "&page=" + page, null, new sCommon.ApiRequestCallback() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Cleared as the callback starts, so the next scroll can request again.
                    isLoadList = false;
                    sCommon.log(url);
                    sCommon.log("json:"+json);
                    // Page 1 replaces the pager and empties the adapter, so a reload starts from
                    // an empty list.
                    if (page == 1) {
                        codepager = json.optJSONObject("pager");
                        fansListAdapter.clearItem();
                        fansListAdapter.notifyDataSetChanged();
                    }
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int i = 0; data.length() > i; i++) {
                            try {
                                fansListAdapter.addItem(data.getJSONObject(i));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                        fansListAdapter.notifyDataSetChanged();
                    }else{
                        // This alert also shows when a later page returns no rows.
                        sc.alert("暂时还没有"+ typeData +"");
                    }
                }
            }, msgtips);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.re_bt: //返回
                finish();
                break;
            default:
                break;
        }
    }
}

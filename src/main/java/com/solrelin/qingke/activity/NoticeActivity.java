/*
 * Shows the user's notices in a paged list, loading them from the "userext" API and opening a
 * target screen when one is tapped. onCreate binds the views, reads the stored last-read time and
 * then calls initData. initData attaches the adapter and a scroll listener that moves to the next
 * page near the list end. loadData and its callback share page, isLoadList and codepager: the
 * first page stores the pager, saves a new read time and clears the list, and later pages append
 * to it. onItemClick maps each item's "gotourl" and "logtype" to an activity.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.PreferenceUtils;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.NoticeAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @InjectView(R.id.notice_list)
    ListView noticeList;
    @InjectView(R.id.cron_title)
    TextView cronTitle;
    @InjectView(R.id.back_btn)
    RelativeLayout backBtn;
    @InjectView(R.id.not_notice)
    TextView notNotice;

    /**
     * Helper for API requests, logging and alerts; aq is taken from it rather than built
     * separately.
     */
    private sCommon sc;
    private JSONArray cronInfo;
    /**
     * Set while a request is in flight so that scroll events cannot start a second load before the
     * callback runs.
     */
    private boolean isLoadList = false;
    private NoticeAdapter noticeAdapter = null;
    /**
     * One-based page number sent with each request; reset to 1 in initData and raised by the
     * scroll listener.
     */
    private int page = 1;
    private AQuery aq;
    /**
     * Pager object from the first page's response; its "pagecount" bounds paging, and it stays
     * null until that first page arrives, which keeps the scroll listener from loading early.
     */
    private JSONObject codepager;
    /**
     * Read-time value loaded once in onCreate, so every page request sends the same value even
     * after the first response saves a new one.
     */
    private Long lastreadtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ButterKnife.inject(this);
        sc = new sCommon(this);
        aq = sc.aq;
        noticeAdapter = new NoticeAdapter(this);
        // Loads the read time stored under "niticemsg", passing the current time as the third
        // argument.
        lastreadtime = PreferenceUtils.getNoticeTime(this, "niticemsg", sCommon.time());
        sc.log(sCommon.time() + "============================time");
        aq.id(backBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        noticeList.setOnItemClickListener(this);
        noticeList.setDividerHeight(0);
        noticeList.setAdapter(noticeAdapter);
        noticeList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging only runs after the first response has set codepager and the list holds
                // rows.
                if (totalItemCount > 0 && codepager != null) {
                    int pagecount = codepager.optInt("pagecount");
                    // load the next page once the list end is reached
                    if (totalItemCount >= 10) {
                        // Fires when the last visible row reaches the second-to-last item; for
                        // example, with 10 items, firstVisibleItem 3 and visibleItemCount 6, the
                        // sum is 9, which is at least 10 − 1, so page 2 loads if pagecount is at
                        // least 2.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                            if (pagecount > 1 && page + 1 <= pagecount && !isLoadList) {
                                page = page + 1;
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

    public void loadData() {
        if (!isLoadList) {
            isLoadList = true;
            String msgtips = "正在加载通知列表...";
            // Only the first page gets a loading message; later pages pass null for it.
            if (page > 1) {
                msgtips = null;
            }
            sc.log("正在加载第" + page + "页");

            sc.apiRequest("userext", "type=notice&lastreadtime=" + lastreadtime + "&page=" + page, null, new sCommon.ApiRequestCallback() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Cleared before the null check, so a failed request with no JSON still allows
                    // the next load.
                    isLoadList = false;
                    System.out.println(json + "======================通知");
                    if (json != null) {
                        int error = json.optInt("error");
                        if (error == 0) {
                            // The first page saves the current time as the new read time,
                            // refreshes user info, keeps the pager and empties the adapter, so a
                            // reload replaces the list instead of appending to it.
                            if (page == 1) {
                                PreferenceUtils.setNoticeTime(NoticeActivity.this, "niticemsg", sCommon.time());
                                sc.updateUserInfo();
                                codepager = json.optJSONObject("pager");
                                noticeAdapter.clearItem();
                                noticeAdapter.notifyDataSetChanged();
                            }
                            cronInfo = json.optJSONArray("data");
                            // An empty later page leaves the current list visible; the empty-state
                            // text shows only when no page has added any item.
                            if (cronInfo != null && cronInfo.length() > 0) {
                                for (int i = 0; i < cronInfo.length(); i++) {
                                    try {
                                        // Each item is added on its own, so an exception from one
                                        // item is printed and the remaining items are still added.
                                        noticeAdapter.addItem(cronInfo.optJSONObject(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                noticeAdapter.notifyDataSetChanged();
                                noticeList.setVisibility(View.VISIBLE);
                                notNotice.setVisibility(View.GONE);
                            } else if (noticeAdapter.getCount() == 0) {
                                noticeList.setVisibility(View.GONE);
                                notNotice.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-zero error code shows the server's "message" text in an alert,
                            // and the list is left unchanged.
                            String message = json.optString("message");
                            sc.alert(message);
                        }
                    }
                }
            }, msgtips);
        }
    }

    @OnClick(R.id.back_btn)
    public void finishback() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject jsonObject = noticeAdapter.getItem(position);
        String urlgoto = jsonObject.optString("gotourl");
        String logtype = jsonObject.optString("logtype");
        sc.log(urlgoto + "======logtypelogtype=======" + logtype);
        sc.log(jsonObject + "===================jsonsnsnsnsnsn");
        if (urlgoto.length() > 0 && urlgoto != null) {
            // "APP" means the target is a screen inside the app, picked by logtype; any other
            // non-empty value is opened as a URL in webBrowers.
            if ("APP".equals(urlgoto)) {
                switch (logtype) {
                    // A new follower opens the list of the user's followers, identified by the
                    // item's "uid".
                    case "addFollower":
                        Intent intent = new Intent(this, FansListActivity.class);
                        intent.putExtra("ftype", "followme");
                        intent.putExtra("uid", jsonObject.optLong("uid"));
                        startActivity(intent);
                        break;
                    // Both favourite types open CommentActivity, taking the id from "logid" inside
                    // the item's "param" object; any other logtype does nothing.
                    case "cronfav":
                    case "postsetfav":
                        JSONObject paramobject = jsonObject.optJSONObject("param");
                        Long cid = paramobject.optLong("logid");
                        Intent i = new Intent(this, CommentActivity.class);
                        i.putExtra("_id", cid);
                        startActivity(i);
                        break;
                }
            } else {
                Intent intent = new Intent(this, webBrowers.class);
                intent.putExtra("url", urlgoto);
                startActivity(intent);
            }
        }
    }


}

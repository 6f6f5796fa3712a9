/*
 * Shows the user's code log for one date as a paged list that loads more rows on scroll. onCreate
 * takes the date from the launching intent, or the current date when no extras are given, wires
 * the list and its listeners, and requests page 1. Each page comes from the codeuserlist API
 * through loadDateCodeList, which appends rows to the adapter. isLoadCodeList stops a second
 * request from starting while one is pending. codepager, stored from the first page's response,
 * holds the page count, which decides when more pages are requested and whether the footer stays.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.userCodeListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class userCodeList extends BaseActivity {

    private View footerview;
    /**
     * True from the moment a request is sent until its callback runs; both the scroll listener and
     * loadDateCodeList check it so only one page request is pending at a time.
     */
    private boolean isLoadCodeList;
    private String selecteddate;
    private sCommon sc;
    private ListView usercodelistview;
    private userCodeListAdapter usercodeListAdp;
    /**
     * The pager object from the page-1 response; its pagecount limits paging, and it stays null
     * until the first successful load.
     */
    private JSONObject codepager;

    /**
     * One-based number of the page most recently requested; it is incremented before each further
     * load.
     */
    public int codepage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_code_list);
        sc = new sCommon(this);
        selecteddate = sCommon.getDateTime(false);

        // An intent with at least one extra replaces the default date, so an intent with extras
        // but no selecteddate key leaves the date null.
        Bundle bf = getIntent().getExtras();
        if (bf != null && bf.size() >= 1) {
            selecteddate = bf.getString("selecteddate");
        }
        // 取消按钮
        sc.aq.id(R.id.re_bt).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Footer row shown while more pages remain; it is added and removed in the load callback.
        footerview = getLayoutInflater().inflate(R.layout.footer_loadmore, null);
        usercodelistview = (ListView) findViewById(R.id.usercodelistview);

        usercodeListAdp = new userCodeListAdapter(userCodeList.this);
        usercodeListAdp.setLayoutId(R.layout.user_code_log_list);
        usercodelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                System.out.println("click id:" + id);
                // The footer row reports id -1, so tapping it opens nothing.
                if (id != -1) {
                    JSONObject cinfo = usercodeListAdp.getItem(position);
                    String logtype = cinfo.optString("logtype");
                    // Rows without a logtype open the code detail screen with the row id, and rows
                    // with one open the given gotourl in the in-app browser.
                    if (logtype == null || logtype.trim().isEmpty()) {
                        Intent intent = new Intent(userCodeList.this, ShowCodeInfo.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(userCodeList.this, webBrowers.class);
                        intent.putExtra("url", cinfo.optString("gotourl"));
                        startActivity(intent);
                    }
                }
            }
        });
        usercodelistview.setAdapter(usercodeListAdp);
        usercodelistview.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                sCommon.log("点击中了ListView");
                return false;
            }
        });

        usercodelistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                if (totalItemCount > 0) {
                    if (codepager != null) {
                        int pagecount = codepager.optInt("pagecount");
                        // The next page loads once the list holds at least 10 rows, the last
                        // visible row is within one of the end, and there is more than one page.
                        // Example: 10 rows with first 3 and 6 visible gives 9 >= 9, so page 2 is
                        // requested.
                        if (totalItemCount >= 10 && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && pagecount > 1) {
                            if (codepage + 1 <= pagecount && !isLoadCodeList) {
                                codepage++;
                                loadDateCodeList();
                            }
                        }
                    }
                }
            }
        });
        loadDateCodeList();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * 加载列表对应日期的数据
     */
    private void loadDateCodeList() {
        if (!isLoadCodeList) {
            isLoadCodeList = true;
            String loadmsg = "数据加载中...";
            // The first page starts from an empty list, so a reload never keeps stale rows.
            if (codepage == 1) {
                usercodeListAdp.datalist.clear();
                usercodeListAdp.notifyDataSetChanged();
            }
            // Later pages pass a null message, so only the first load shows the loading text.
            if (codepage > 1) {
                loadmsg = null;
            }
            sc.apiRequest("codeuserlist", "date=" + selecteddate + "&page=" + codepage, null, new sCommon.ApiRequestCallback() {
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus ajaxStatus) {
                    // The flag is cleared before the error check, so a failed page still lets the
                    // next scroll retry.
                    isLoadCodeList = false;
                    System.out.println("send url:" + url);
                    if (jsonObject.optInt("error") == 0) {
                        System.out.println(jsonObject);
                        // The title and pager are set only from page 1; later pages reuse the
                        // stored pagecount.
                        if (codepage == 1) {
                            sc.aq.id(R.id.title).text(selecteddate + getString(R.string.user_code_list_view));
                            codepager = jsonObject.optJSONObject("pager");
                        }
                        JSONArray data = jsonObject.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            usercodeListAdp.addItemLast(data.optJSONObject(i));
                        }
                        usercodeListAdp.notifyDataSetChanged();
                        // The footer is added once, on page 1, when more pages exist.
                        if (codepager.optInt("pagecount") > 1 && codepage == 1) {
                            usercodelistview.addFooterView(footerview);
                        }
                        // Reaching the last page removes the footer. With pagecount 1 it is never
                        // added in the first place.
                        if (codepage >= codepager.optInt("pagecount")) {
                            usercodelistview.removeFooterView(footerview);
                        }
                        // The empty-list placeholder follows the adapter count after every
                        // successful load.
                        if (usercodeListAdp.getCount() > 0) {
                            sc.aq.id(R.id.nolistshow).gone();
                        } else {
                            sc.aq.id(R.id.nolistshow).visible();
                        }
                    }
                }
            }, loadmsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

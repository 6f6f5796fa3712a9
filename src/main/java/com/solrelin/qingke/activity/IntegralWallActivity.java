/*
 * A pull-to-refresh list screen with two tabs, held as radio buttons in a header view. initView
 * adds the header and gives each tab its own starting list: data for common_award and data1 for
 * add_award. Choosing a tab swaps in a new adapter over that tab's list. A pull runs the
 * "qingkegroup" request; on success it refills data from the reply, rebuilds the adapter and
 * clears the tab selection. Any other error code shows the server message.
 */
package com.solrelin.qingke.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.adapter.CommonAdapter;
import com.solrelin.qingke.adapter.IntegraWallAdapter;
import com.solrelin.qingke.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralWallActivity extends BaseActivity {
    @InjectView(R.id.app_list)
    PullToRefreshListView appList;
    /**
     * Shared helper for API requests, alerts and logging.
     */
    private sCommon sc;
    private IntegraWallAdapter integraWallAdapter;
    private ListView listView;
    private View headerView;
    private RadioGroup rag;

    RadioButton rb1,rb2;
    /**
     * data backs the first tab and is refilled on refresh; data1 backs the second tab and is never
     * refilled here.
     */
    List<String> data,data1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_wall);
        // ButterKnife.inject must run before appList is used; otherwise getRefreshableView below
        // would act on a null field.
        ButterKnife.inject(this);
        sc = new sCommon(this);

        listView = appList.getRefreshableView();
        // initView must run first, because the refresh callback uses rag and data, which it sets.
        initView();
        initAction();
    }

    private void initAction() {
        appList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                sc.apiRequest("qingkegroup", "type=getcnf", null, new sCommon.ApiRequestCallback() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        sc.isReTurnAjax = false;
                        // The indicator is stopped before the result is checked, so it stops on
                        // errors and on a null reply too.
                        appList.onRefreshComplete();

                        sCommon.log("AAA>>打赏全部数据json>" + json);
                        // onRefreshComplete is called for every response, so the refresh
                        // indicator stops whatever the result.
                        if (json != null) {
                            int error = json.optInt("error");
                            if (error == 0) {
                                // Expects data.HomeScrollItems as an array. data is cleared and
                                // refilled, so each refresh replaces what is already there.
                                JSONArray ja = json.optJSONObject("data").optJSONArray("HomeScrollItems");
                                data.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    data.add(ja.optString(i));
                                }
                                // This always rebuilds over data, so the first tab's rows show
                                // whichever tab was active.
                                appList.setAdapter(new CommonAdapter<String>(IntegralWallActivity.this, data, android.R.layout.simple_list_item_1) {
                                    @Override
                                    public void convert(ViewHolder helper, String item) {
                                        TextView tv = helper.getView(android.R.id.text1);
                                        tv.setText(item);
                                    }
                                });

                                // After clearCheck, onCheckedChanged gets -1, which falls to the
                                // default case, so the adapter set just above stays. setSelected
                                // changes only the view's selected state; no radio button is
                                // checked.
                                rag.clearCheck();
                                rag.getChildAt(0).setSelected(true);

                            } else {
                                String message = json.optString("message");
                                sc.alert(message);
                            }
                        }

                    }
                }, "正在加载...");
            }
        });

    }

    private void initView() {
        // Inflated with no parent, so the header's root layout params are not applied from a
        // parent.
        headerView = LayoutInflater.from(this).inflate(R.layout.integral_head, null);

        rb1=(RadioButton)headerView.findViewById(R.id.common_award);
        rb2=(RadioButton)headerView.findViewById(R.id.add_award);
        // The header is added before any setAdapter call, the order older ListView versions
        // require.
        listView.addHeaderView(headerView);
        rag = (RadioGroup) headerView.findViewById(R.id.btn_sort_list);

        // Starting rows for the two tabs. data is also the list that refresh refills.
        data =new ArrayList<>();
        data.add("aaaa");
        data.add("ccccc");
        data1 =new ArrayList<>();
        data1.add("eeee");
        data1.add("ffff");
        // The first screen shows data, matching the common_award tab.
        appList.setAdapter(new CommonAdapter<String>(this, data, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder helper, String item) {
                TextView tv = helper.getView(android.R.id.text1);
                tv.setText(item);
            }
        });

        rag.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each change of tab builds a fresh adapter over the chosen list, so the rows
                // always reflect that list's current contents.
                switch (checkedId) {
                    case R.id.common_award:
                        appList.setAdapter(new CommonAdapter<String>(IntegralWallActivity.this, data, android.R.layout.simple_list_item_1) {
                            @Override
                            public void convert(ViewHolder helper, String item) {
                                TextView tv = helper.getView(android.R.id.text1);
                                tv.setText(item);
                            }
                        });

                        break;
                    case R.id.add_award:
                        appList.setAdapter(new CommonAdapter<String>(IntegralWallActivity.this, data1, android.R.layout.simple_list_item_1) {
                            @Override
                            public void convert(ViewHolder helper, String item) {
                                TextView tv = helper.getView(android.R.id.text1);
                                tv.setText(item);
                            }
                        });
                        break;

                    default:
                        break;
                }

            }
        });
    }

}

/*
 * Withdrawal screen: fetches the payout methods from the server, shows them as a single-choice
 * list, and on the withdraw button runs a two-round request for the chosen method. onCreate loads
 * the user info and starts initData, which fills beans and sets the adapter; row clicks set
 * isChecked on the beans. onClick copies the checked bean's paytype into getMoneyType and sets
 * reqTips to "tips" before calling reqTipsTest, which either opens a web page or sends a first
 * addmoneylist request. A confirm dialog then calls addUserMoneyList with reqTips "ok".
 * getMoneyType, reqTips, uinfo and selectpdm are shared across these callbacks.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.duiba.credits.CreditActivity;
import com.umeng.analytics.MobclickAgent;
import com.solrelin.cls.modalDialog;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;
import com.solrelin.qingke.UcEditMyInfo;
import com.solrelin.qingke.adapter.CommonAdapter;
import com.solrelin.qingke.adapter.ViewHolder;
import com.solrelin.qingke.bean.WithdrawalBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现中心
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.tp_list)
    ListView tpList;
    @InjectView(R.id.btn_withdrawal)
    Button btnWithdrawal;

    /**
     * Helper created in onCreate and used for API requests, message boxes and user info; it must
     * be set before initData runs.
     */
    private sCommon so;
    /**
     * Payout methods from getaddmoneytype, in server order; the adapter shows this same list
     * object, so bean changes appear after notifyDataSetChanged.
     */
    private ArrayList<WithdrawalBean> beans = new ArrayList<WithdrawalBean>();
    /**
     * Cached user JSON, read for allmoney, headimg, nickname and alipayid; reloaded before each
     * withdrawal check and replaced with the response data after a successful second round.
     */
    private JSONObject uinfo;
    /**
     * The confirm or notice dialog currently shown; the close buttons dismiss it through this
     * field.
     */
    private modalDialog selectpdm;
    private SweetAlertDialog pD;
    /**
     * reqtype sent with addmoneylist: "tips" for the first round, "ok" for the confirmed round,
     * and back to "tips" once a second-round response arrives.
     */
    private String reqTips;
    /**
     * paytype of the checked bean, set in onClick and reused by both request rounds and the
     * analytics event.
     */
    private String getMoneyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // Must follow setContentView, because the views are looked up in the inflated layout;
        // btnWithdrawal is null before this.
        ButterKnife.inject(this);
        so = new sCommon(this);
        btnWithdrawal.setOnClickListener(this);

        // Loaded once here; reqTipsTest reloads it before each attempt so the balance check sees
        // current data.
        uinfo = so.getUserInfo();
        // The back button is wired by id through AQuery, not injected; both clicks land in
        // onClick.
        so.aq.id(R.id.re_bt).clicked(this);

        initData();
    }

    private void initData() {
        // Requests the method list with no extra query. Each object in the response's data array
        // fills one bean from its icon, des, title, clicktype, clickurl and paytype keys. Any
        // exception, including a null typelist when data is absent, is caught and shown as a load
        // failure.
        so.apiRequest("getaddmoneytype", "", null, new sCommon.ApiRequestCallback() {
            // Scratch reference; each loop pass assigns a new bean before adding it.
            WithdrawalBean bean;

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    JSONArray typelist = json.optJSONArray("data");
                    int tcount = typelist.length();
                    for (int i = 0; i < tcount; i++) {
                        JSONObject info = typelist.optJSONObject(i);
                        bean = new WithdrawalBean();
                        bean.setIcon(info.optString("icon"));
                        bean.setIsChecked(false);
                        bean.setTpDesc(info.optString("des"));
                        bean.setTpName(info.optString("title"));
                        bean.setClickType(info.optString("clicktype"));
                        bean.setClickUrl(info.optString("clickurl"));
                        bean.setGetmoneytype(info.optString("paytype"));
                        beans.add(bean);
                    }

                    tpList.setAdapter(new CommonAdapter<WithdrawalBean>(WithdrawalActivity.this, beans, R.layout.withdrawal_item) {
                        @Override
                        public void convert(final ViewHolder helper, final WithdrawalBean item) {
                            AQuery aq = new AQuery(helper.getConvertView());
                            ((TextView) helper.getView(R.id.tp_name)).setText(item.getTpName());
                            ((TextView) helper.getView(R.id.tp_des)).setText(item.getTpDesc());
                            // With exactly one method it is checked automatically, so the withdraw
                            // button works without a tap; with several, the checkbox mirrors the
                            // bean.
                            if (beans.size() == 1) {
                                item.setIsChecked(true);
                                ((CheckBox) helper.getView(R.id.check_box)).setChecked(true);
                            } else {
                                ((CheckBox) helper.getView(R.id.check_box)).setChecked(item.isChecked());
                            }
                            // Icon load with memory and file caching, no target width or fallback
                            // image, fading in when fetched from the network.
                            aq.id(R.id.tp_icon).image(item.getIcon(), true, true, 0, 0, null, AQuery.FADE_IN_NETWORK, 1.0f);

                            //设置点击监听
                            helper.getView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // All beans are cleared first, so item is unchecked when
                                    // tested and the click leaves this row as the one checked
                                    // entry.
                                    resetBean();
                                    if (!item.isChecked()) {
                                        item.setIsChecked(true);
                                        ((CheckBox) helper.getView(R.id.check_box)).setChecked(true);
                                    } else {
                                        item.setIsChecked(false);
                                        ((CheckBox) helper.getView(R.id.check_box)).setChecked(false);
                                    }
                                    // Rebinds the visible rows so the other checkboxes drop their
                                    // ticks to match the cleared beans.
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    so.MessageBox(getString(R.string.msgtitle), "获取提现列表失败，请稍后重试～", SweetAlertDialog.ERROR_TYPE);
                }
            }
        }, "正在获取提现列表...");
    }


    // 取消所有选项的选中状态
    private void resetBean() {
        for (WithdrawalBean bean : beans) {
            bean.setIsChecked(false);
        }
    }

    /**
     * 发起前测试
     */
    private void reqTipsTest(WithdrawalBean bean) {

        // Reloaded here so the balance and account fields used by the dialogs below are current.
        uinfo = so.getUserInfo();
        // 判断是否可提现
        if (uinfo.optDouble("allmoney") <= 0) {
            // A zero or negative balance stops here, before any request or navigation.
            so.MessageBox(getString(R.string.msgtitle), "0元不可提现～", SweetAlertDialog.ERROR_TYPE);
            return;
        }

        // 跳转类型
        if (bean.getClickType().equals("web")) {
            // Web-type methods never reach the withdrawal API: duibapay opens the credits store
            // with nav colors and a back icon, and any other paytype opens the in-app browser at
            // clickurl with its menu hidden.
            if (bean.getGetmoneytype().equals("duibapay")) {
                // 跳转兑吧商城
                Intent intent = new Intent();
                intent.setClass(WithdrawalActivity.this, CreditActivity.class);
                intent.putExtra("navColor", "#ffffff");
                intent.putExtra("titleColor", "#999999");
                intent.putExtra("finishback", R.drawable.icon_left_return);
                intent.putExtra("url", bean.getClickUrl());
                startActivity(intent);
            } else {
                // 跳转webview
                Intent in = new Intent(this, webBrowers.class);
                in.putExtra("url", bean.getClickUrl());
                in.putExtra("isShowMenu", false);
                startActivity(in);
            }
        } else {
            // 其他类型：请求提现接口
            String exturl = "gettype=" + getMoneyType + "&reqtype=" + reqTips;
            // Set on the shared helper for this request and cleared as the first step of its
            // callback.
            so.isReTurnAjax = true;

            MobclickAgent.onEvent(this, "UserCenterTxType", getMoneyType);
            so.apiRequest("addmoneylist", exturl, null, new sCommon.ApiRequestCallback() {
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                    so.isReTurnAjax = false;
                    sCommon.log("reqTipsTest:" + jsonObject.toString() + " url");
                    String message = jsonObject.optString("message");
                    int errCode = jsonObject.optInt("error");
                    // error 0 means the first round passed; a confirm dialog opens, and the second
                    // round is sent from its confirm button.
                    if (errCode == 0) {
                        // weixinpay shows the WeChat avatar and nickname from uinfo; any other
                        // paytype gets the alipay dialog with the stored alipayid filled in.
                        if (getMoneyType.equals("weixinpay")) {
                            selectpdm = new modalDialog(WithdrawalActivity.this, R.style.alert_dialog, R.layout.modal_dialog_tx_weixin);
                            selectpdm.show();
                            View pdmv = selectpdm.getWindow().getDecorView();

                            ImageView user_wxface = (ImageView) pdmv.findViewById(R.id.confirm_wx_headimg);
                            TextView nickname_confirm_input = (TextView) pdmv.findViewById(R.id.nickname_confirm_input);
                            ImageOptions opts = sCommon.getImageRound();
                            opts.round = 55;
                            opts.animation = AQuery.FADE_IN_NETWORK;
                            // In AQuery's ImageOptions, a ratio of Float.MAX_VALUE keeps the
                            // image's own aspect ratio.
                            opts.ratio = Float.MAX_VALUE;
                            AQuery aq = new AQuery(pdmv);

                            ((AQuery)aq.id(user_wxface)).image(sCommon.getWxFace(uinfo.optString("headimg"), 3), opts);
                            nickname_confirm_input.setText(uinfo.optString("nickname"));

                            selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
                                @Override
                                public void onClick(modalDialog mdialog) {
                                    mdialog.dismiss();
                                    // Set before the call, because addUserMoneyList builds its
                                    // query from reqTips.
                                    reqTips = "ok";
                                    addUserMoneyList();
                                }
                            });

                            ImageButton cbtn = (ImageButton) pdmv.findViewById(R.id.close_btn);
                            cbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectpdm.dismiss();
                                }
                            });
                        } else {
                            // alipay
                            selectpdm = new modalDialog(WithdrawalActivity.this, R.style.alert_dialog, R.layout.modal_dialog_tx_alipay);
                            selectpdm.show();
                            View pdmview = selectpdm.getWindow().getDecorView();

                            EditText alipayid_confirm_input = (EditText) pdmview.findViewById(R.id.alipayid_confirm_input);
                            alipayid_confirm_input.setText(uinfo.optString("alipayid"));

                            selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
                                @Override
                                public void onClick(modalDialog mdialog) {
                                    mdialog.dismiss();
                                    reqTips = "ok";
                                    addUserMoneyList();
                                }
                            });

                            ImageButton cbtn = (ImageButton) pdmview.findViewById(R.id.close_btn);
                            cbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectpdm.dismiss();
                                }
                            });
                        }
                    } else if (errCode == 6002) {
                        // 6002：显示服务端返回的开通微信提示
                        so.pDialog.dismiss();
                        // Shows the server's androidtips text from data; both confirm and cancel
                        // simply dismiss the dialog.
                        selectpdm = new modalDialog(WithdrawalActivity.this, R.style.alert_dialog, R.layout.modal_dialog_tx_openweixin);
                        selectpdm.show();
                        selectpdm.setContentText(jsonObject.optJSONObject("data").optString("androidtips"));
                        selectpdm.setOnConfirmBtnListener(new modalDialog.OnMyModalDialogClickListener() {
                            @Override
                            public void onClick(modalDialog mdialog) {
                                mdialog.dismiss();
                            }
                        });
                        selectpdm.setOnCancelBtnListener(new modalDialog.OnMyModalDialogClickListener() {
                            @Override
                            public void onClick(modalDialog mdialog) {
                                mdialog.dismiss();
                            }
                        });

                    } else if (errCode == 6001) {

                        // 6001：提示后跳转修改支付宝账号
                        so.pDialog.dismiss();
                        // Shows the server message in an error box that can't be cancelled; its
                        // confirm opens the profile editor with action alipayid.
                        pD = so.MessageBox(getString(R.string.msgtitle), message, SweetAlertDialog.ERROR_TYPE);
                        pD.setCancelable(false);
                        pD.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                Intent intent = new Intent(WithdrawalActivity.this, UcEditMyInfo.class);
                                intent.putExtra("action", "alipayid");
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Any other error code leaves reqTips at tips and shows nothing from this
                        // callback.
                        reqTips = "tips";
                    }
                }
            }, "请求中...");
        }
    }

    /** The second round (reqtype=ok), as UserCenter sends it: the server takes the balance and logs the withdrawal. */
    private void addUserMoneyList() {
        // Same endpoint as the first round; after the confirm button the query reads, e.g.,
        // gettype=weixinpay&reqtype=ok.
        so.apiRequest("addmoneylist", "gettype=" + getMoneyType + "&reqtype=" + reqTips, null, new sCommon.ApiRequestCallback() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Reset before the result is checked, so the next withdraw click starts again from
                // the first round whatever the outcome.
                reqTips = "tips";
                if (jsonObject.optInt("error") == 0) {
                    // On success the response data becomes the cached user info and the helper
                    // refreshes its own copy; a nonzero error shows nothing here.
                    uinfo = jsonObject.optJSONObject("data");
                    pD = new SweetAlertDialog(WithdrawalActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    pD.setContentText(jsonObject.optString("message"));
                    pD.setConfirmText("知道了");
                    pD.show();
                    so.updateUserInfo();
                }
            }
        }, "正在提现中...");
    }

    /**
     * 获取选中的Bean
     */
    private WithdrawalBean getCheckedBean() {
        // Returns the first checked bean, or null when none is checked, in which case onClick does
        // nothing.
        WithdrawalBean bean = null;
        for (WithdrawalBean item : beans) {
            if (item.isChecked()) {
                bean = item;
                break;
            }
        }
        return bean;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdrawal:
                WithdrawalBean bean = getCheckedBean();
                if (bean != null) {
                    // Both fields must be set before reqTipsTest, which reads them to build the
                    // first-round query.
                    getMoneyType = bean.getGetmoneytype();
                    reqTips = "tips";
                    reqTipsTest(bean);
                }
                break;
            case R.id.re_bt:
                onBackPressed();
                break;
        }
    }
}

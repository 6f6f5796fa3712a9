/*
 * Lets the user report a piece of content. onCreate reads what is being reported from the
 * launching Intent, shows its text and image, and prefills the reason box. The six radio buttons
 * act as one exclusive group through fun, and each handler also stores the chosen category in
 * property. commit requires a bound account, a chosen category and a non-blank reason, then posts
 * every field through sCommon.apiRequest. On a zero error code it shows a success dialog that
 * closes the screen.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.BindUtil;
import com.solrelin.qingke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 投诉Activity
 *
 */
public class ComplainActivity extends BaseActivity {

    @InjectView(R.id.cron_title)
    TextView cronTitle;
    @InjectView(R.id.back_btn)
    ImageButton backBtn;
    @InjectView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @InjectView(R.id.complain_head)
    ImageView complainHead;
    @InjectView(R.id.complain_content)
    TextView complainContent;
    @InjectView(R.id.complain_edt)
    EditText complainEdt;
    @InjectView(R.id.complain_comit)
    Button complainComit;
    @InjectView(R.id.img1)
    RadioButton img1;
    @InjectView(R.id.img2)
    RadioButton img2;
    @InjectView(R.id.img3)
    RadioButton img3;
    @InjectView(R.id.img4)
    RadioButton img4;
    @InjectView(R.id.img5)
    RadioButton img5;
    @InjectView(R.id.img6)
    RadioButton img6;
    private String reporttype = ""; //举报类型
    private String dataid = "";  //举报数据id
    private String dataimg = "";  //举报数据图片
    private String datatext = "";    //举报数据文字
    private String reportmsg = "";  //预填的举报内容
    private String property = ""; //举报属性
    /**
     * Created in onCreate and reused for the report request; commit builds a separate sCommon only
     * for the bind check.
     */
    private sCommon sc = null;
    public SweetAlertDialog pDialog;
    /**
     * Filled in onCreate in img1 to img6 order, so list index i is the button that fun(i) checks.
     */
    private List<RadioButton> listRad = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        // Must follow setContentView, since injection looks the views up in the inflated layout.
        ButterKnife.inject(this);
        AQuery aq = new AQuery(this);
        sc = new sCommon(this);
        Intent it = getIntent();
        reporttype = it.getStringExtra("reporttype");
        dataid = it.getStringExtra("dataid");
        dataimg = it.getStringExtra("dataimg");
        datatext = it.getStringExtra("datatext");
        reportmsg = it.getStringExtra("reportmsg");
        // An empty reportmsg leaves the reason box as the layout defines it.
        if (reportmsg.length() != 0) {
            complainEdt.setText(reportmsg);
        }
        complainContent.setText(datatext);
        // With no image URL the header image view is hidden instead of loaded.
        if (dataimg.length() > 0) {
            aq.id(R.id.complain_head).image(dataimg, false, true);
        } else {
            aq.id(R.id.complain_head).gone();
        }
        listRad.add(img1);
        listRad.add(img2);
        listRad.add(img3);
        listRad.add(img4);
        listRad.add(img5);
        listRad.add(img6);
    }

    /**
     * 设置投诉性质
     *
     * @param p 选中项的下标
     */
    public void fun(int p) {
        // Checks only the button at index p and unchecks the rest; for example fun(2) checks img3
        // and clears the other five. The bound of 6 means listRad must hold all six buttons, and a
        // p outside 0 to 5 leaves every button unchecked.
        for (int i = 0; i < 6; i++) {
            if (i == p) {
                listRad.get(i).setChecked(true);
            } else {
                listRad.get(i).setChecked(false);
            }
        }
    }

    /**
     * 返回
     */
    @OnClick(R.id.back_btn)
    public void finishback() {
        finish();
    }

    /**
     * 性质选择
     */
    @OnClick(R.id.img1)
    public void img1() {
        // Each handler pairs fun with a category string, so the checked button and property change
        // together; property stays empty until one is tapped.
        fun(0);
        property = "广告";
    }

    @OnClick(R.id.img2)
    public void img2() {
        fun(1);
        property = "色情";
    }

    @OnClick(R.id.img3)
    public void img3() {
        fun(2);
        property = "反动";
    }

    @OnClick(R.id.img4)
    public void img4() {
        fun(3);
        property = "抄袭";
    }

    @OnClick(R.id.img5)
    public void img5() {
        fun(4);
        property = "诽谤";
    }

    @OnClick(R.id.img6)
    public void img6() {
        fun(5);
        property = "其他";
    }

    @OnClick(R.id.complain_comit)
    public void commit() {
        // The bind check comes first, so an unbound user sees only the bind prompt even if the
        // form is incomplete.
        if (!BindUtil.checkBind(new sCommon(this).getUserInfo())) {
            BindUtil.showDilog(this, "温馨提示", "请先进行绑定,绑定后可以进行投诉操作");
        } else {
            if (property.length() > 0) {
                // The reason must contain a non-whitespace character, while the request below
                // sends the untrimmed text.
                if (complainEdt.getText().toString().trim().length() > 0) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("reporttype", reporttype);
                    param.put("dataid", dataid);
                    param.put("dataimg", dataimg);
                    param.put("datatext", datatext);
                    param.put("report", complainEdt.getText().toString());
                    param.put("property", property);
                    // Sends to the userext endpoint with type=report in the query and the six
                    // fields as parameters, passing the progress text as the last argument.
                    sc.apiRequest("userext", "type=report", param, new sCommon.ApiRequestCallback() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            int error = json.optInt("error");
                            String msg = json.optString("message");
                            // Only an error of 0 produces feedback here; any other code leaves the
                            // screen open with the form as it was.
                            if (error == 0) {
                                pDialog = sc.MessageBox("", json.optString("message"), SweetAlertDialog.SUCCESS_TYPE);
                                // Not cancelable, so the user leaves only through the confirm
                                // button, which dismisses the dialog and then finishes the
                                // activity.
                                pDialog.setCancelable(false);
                                pDialog.setConfirmText(getString(R.string.ok));
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        pDialog.dismissWithAnimation();
                                        finish();
                                    }
                                });
                                pDialog.show();
                            }
                        }
                    }, "正在发送...");
                } else {
                    showToast("请填写投诉原因");
                }
            } else {
                showToast("请选择投诉性质");
            }
        }
    }

}

package com.solrelin.qingke.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solrelin.cls.sCommon;
import com.solrelin.global.BaseActivity;
import com.solrelin.global.YouMiSetting;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

public class webScheme extends BaseActivity {
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        url = uri.toString();
        sCommon.log("web uri: " + uri.toString());//输出uri
        if (url.startsWith("qingke://croninfo/")) {
            Intent it = new Intent(this, ShowInfo.class);
            String id = url.substring("qingke://croninfo/".length());
            it.putExtra("id", id.matches("\\d+") ? Long.parseLong(id) : 0L);
            // return_url "home" is passed to the detail screen together with the id.
            it.putExtra("return_url", "home");
            startActivity(it);
            finish();
        }

        if (url.startsWith("qingke://apphome")) {
            Intent it = new Intent(this, StartActivity.class);
            it.putExtra("frome_url", "weburl");
            it.putExtra("goto_url", "cronlist");
            startActivity(it);
            finish();
        }
        if (url.startsWith("qingke://roate")) {
            sCommon.log("AAA>>>qingke://roate");
            Intent it = new Intent(this, StartActivity.class);
            it.putExtra("frome_url", "weburl");
            it.putExtra("goto_url", "roate");
            startActivity(it);
            finish();
        }

        if (url.startsWith("qingke://usercenter")) {
            Intent it = new Intent(this, StartActivity.class);
            it.putExtra("frome_url", "weburl");
            it.putExtra("goto_url", "usercenter");
            startActivity(it);
            finish();
        }

        if (url.startsWith("qingke://openurl")) {
            Intent it = new Intent(this, webBrowers.class);
            it.putExtra("url", uri.getQueryParameter("url"));
            it.putExtra("frome_url", "weburl");
            startActivity(it);
            finish();
        }
        if (url.startsWith("qingke://message")) {
            Intent it = new Intent(this, StartActivity.class);
            it.putExtra("frome_url", "weburl");
            it.putExtra("goto_url", "message");
            startActivity(it);
            finish();
        }

        if (url.startsWith("qingke://qingkegroup")) {
            intent2Activity(PageText.class);
            finish();
        }

        if (url.startsWith("qingke://qingkewallet")) {
            intent2Activity(MyWalletActivity.class);
            finish();
        }

        // The ad SDK is set up with its debug log off before the offers wall is shown.
        if (url.startsWith("qingke://showyoumi")) {
            AdManager.getInstance(this).setEnableDebugLog(false);
            YouMiSetting yms = new YouMiSetting(this);
            yms.setYouMiAd();
            OffersManager.getInstance(this).showOffersWall();
            finish();
        }
    }
}

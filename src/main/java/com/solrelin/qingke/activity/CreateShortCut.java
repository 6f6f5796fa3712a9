/*
 * Answers a launcher's request to create a home-screen shortcut. On the CREATE_SHORTCUT action it
 * returns a result Intent carrying the app name, its icon and an Intent that opens StartActivity;
 * otherwise it returns RESULT_CANCELED. It finishes in both cases without showing a layout.
 */
package com.solrelin.qingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.solrelin.global.BaseActivity;
import com.solrelin.qingke.R;

public class CreateShortCut extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createShortCut();
    }

    public void createShortCut() {
            if (getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT")) {

                Intent shortcutintent = new Intent();

                // The duplicate extra is set to false, telling the launcher not to duplicate the
                // shortcut.
                shortcutintent.putExtra("duplicate", false);

                // 设置快捷方式的名称
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));

                // 设置快捷方式的图标
                Parcelable icon = Intent.ShortcutIconResource.fromContext(
                        CreateShortCut.this, R.drawable.ic_launcher);
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

                // 设置快捷方式启动的主Activity
                Intent launchIntent = new Intent(getApplicationContext(), StartActivity.class);
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

                // 需要返回给launcher
                setResult(RESULT_OK, shortcutintent);
            } else {
                setResult(RESULT_CANCELED);
            }
        // Runs after both branches, so the activity hands back its result at once.
        finish();
    }
}

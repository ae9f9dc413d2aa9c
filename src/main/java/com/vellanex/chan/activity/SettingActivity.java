/*
 * Settings screen that shows the app version and routes taps to feedback, account, an about page
 * shown in a web view, or a confirmed logout. Logout overwrites the stored user entry, opens the
 * login screen and then calls App.exit().
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellanex.chan.App;
import com.vellanex.chan.R;
import com.vellanex.chan.version.ViewUtils;
import com.vellanex.chan.view.AlertDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.txt_version)
    private TextView txtVersion;

    @Override
    protected void init() {

        setTitle("设置");

        // The version text comes from ViewUtils and is set once, when the screen is built.
        txtVersion.setText(ViewUtils.getVersion(this));

    }

    /**
     * One xUtils-bound handler serves all four views and dispatches on the view id.
     */
    @Event({R.id.layout_account, R.id.layout_about, R.id.layout_feedback, R.id.btn_exit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_feedback:
                Intent feedback = new Intent(this, FeedbackActivity.class);
                startActivity(feedback, false);
                break;
            case R.id.layout_account:
                Intent account = new Intent(this, AccountActivity.class);
                startActivity(account, false);
                break;
            case R.id.layout_about:
                // WebViewActivity receives its page title and address through the title and url
                // extras.
                Intent about = new Intent(this, WebViewActivity.class);
                about.putExtra("title", "关于我们");
                about.putExtra("url", "http://www.baidu.com");
                startActivity(about, false);
                break;
            case R.id.btn_exit:
                // Logout requires confirmation; the negative button does nothing.
                new AlertDialog(this)
                        .builder()
                        .setTitle("温馨提示")
                        .setMsg("确实要退出吗？")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The stored user entry is overwritten before the login screen
                                // starts.
                                preferenceUtils.set("user", "");

                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent, false);

                                // Runs only after LoginActivity has been started.
                                App.exit();

                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

}

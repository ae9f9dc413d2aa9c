/*
 * Splash screen that waits three seconds, then opens the main screen if a non-empty user map is
 * stored, or the login screen otherwise.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.vellanex.chan.R;

import java.util.Map;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_lauch)
public class LauchActivity extends BaseActivity {
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's contents are ignored; only the stored "user" object decides the route,
            // and an empty map counts as logged out.
            Map<String, Object> user = (Map<String, Object>) preferenceUtils.getObject("user");
            if(user != null && user.size() > 0) {
                Intent intent = new Intent(LauchActivity.this, MainActivity.class);
                startActivity(intent, true);
            } else {
                Intent intent = new Intent(LauchActivity.this, LoginActivity.class);
                startActivity(intent, true);
            }
        }
    };

    @Override
    protected void init() {
        // Delay is 3000 ms.
        handler.sendEmptyMessageDelayed(0, 3000);
    }
}

/*
 * Shows the logged-in user's promotion ID, taken from the id entry of the user map stored in
 * preferences under the key user.
 */
package com.vellanex.chan.activity;

import android.widget.TextView;

import com.vellanex.chan.R;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tuiguang)
public class TuiguangActivity extends BaseActivity {

    @ViewInject(R.id.txt_user_id)
    private TextView txtUserId;

    @Override
    protected void init() {
        setTitle("推广");

        txtUserId.setText("推广ID：" + ((Map)preferenceUtils.getObject("user")).get("id"));
    }
}

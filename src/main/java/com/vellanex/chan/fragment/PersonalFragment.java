/*
 * Shows the stored user's nickname and rows that open the order, receive-address, wallet,
 * promotion and settings screens. init reads the user map saved in preferences under the key user.
 * onClick maps each row id to its activity and opens it with the host left open.
 */
package com.vellanex.chan.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellanex.chan.R;
import com.vellanex.chan.activity.MyOrderActivity;
import com.vellanex.chan.activity.MyWalletActivity;
import com.vellanex.chan.activity.ReceiveAddressActivity;
import com.vellanex.chan.activity.SettingActivity;
import com.vellanex.chan.activity.TuiguangActivity;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_personal)
public class PersonalFragment extends BaseFragment {

    @ViewInject(R.id.txt_nickname)
    private TextView txtNickname;

    private Map<String, Object> user;

    @Override
    protected void init() {
        setTitle("我的");

        // init runs during onCreateView, so the nickname is read again each time the view is
        // built.
        user = (Map<String, Object>) preferenceUtils.getObject("user");
        txtNickname.setText((String) user.get("nickname"));
    }

    /**
     * xUtils binds this private method to the listed ids, and an id without a case below is
     * ignored.
     */
    @Event({R.id.layout_order, R.id.layout_receive_address,
            R.id.layout_wallet, R.id.layout_tuiguang, R.id.layout_setting})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_order:
                Intent intent = new Intent(activity, MyOrderActivity.class);
                // false leaves the host activity running behind the new screen.
                startActivity(intent, false);
                break;
            case R.id.layout_receive_address:
                intent = new Intent(activity, ReceiveAddressActivity.class);
                startActivity(intent, false);
                break;
            case R.id.layout_wallet:
                intent = new Intent(activity, MyWalletActivity.class);
                startActivity(intent, false);
                break;
            case R.id.layout_tuiguang:
                intent = new Intent(activity, TuiguangActivity.class);
                startActivity(intent, false);
                break;
            case R.id.layout_setting:
                intent = new Intent(activity, SettingActivity.class);
                startActivity(intent, false);
                break;
        }
    }
}

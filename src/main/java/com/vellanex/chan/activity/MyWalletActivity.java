/*
 * Wallet screen that shows the balance from the stored user map, with buttons that open
 * CashActivity and RechargeActivity.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellanex.chan.R;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity {
    @ViewInject(R.id.txt_balance)
    private TextView txtBalance;
    private Map<String, Object> user = null;

    @Override
    protected void init() {
        setTitle("我的钱包");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored map is re-read in onResume rather than in init, so the balance is refreshed
        // each time this screen returns to the front. Any change to the stored map made meanwhile
        // is then shown.
        user = (Map<String, Object>) preferenceUtils.getObject("user");
        // Concatenating with "" turns whatever object holds the balance, such as a number, into
        // text for the view.
        txtBalance.setText("" + user.get("balance"));
    }

    @Event(value = {R.id.btn_cash, R.id.btn_recharge})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cash:
                startActivity(new Intent(MyWalletActivity.this, CashActivity.class), false);
                break;
            case R.id.btn_recharge:
                startActivity(new Intent(MyWalletActivity.this, RechargeActivity.class), false);
                break;
        }
    }
}

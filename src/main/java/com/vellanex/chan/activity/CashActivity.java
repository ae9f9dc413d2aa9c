/*
 * Lets the user withdraw balance to a chosen account: it shows the balance held in the logged-in
 * user map, preselects the first account from the server, and lets the user pick another through
 * CashAccountActivity. accountId is the state shared between the preselect fetch, onActivityResult
 * and applyCash; it is null until one of the first two sets it, and applyCash refuses to send
 * while it is null. After a successful withdrawal the user data is reloaded before the balance is
 * redrawn.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.vellanex.chan.R;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Method;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.listener.Callback;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.MultiResult;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.utils.StringUtils;
import com.vellanex.chan.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类说明：提现
 */
@ContentView(R.layout.activity_cash)
@SuppressWarnings("unchecked")
public class CashActivity extends BaseActivity {
    @ViewInject(R.id.txt_balance)
    private TextView txtBalance;

    @ViewInject(R.id.txt_select_account)
    private TextView txtSelectAccount;
    @ViewInject(R.id.edit_cash)
    private EditText editCash;

    /**
     * Null means no account chosen yet; whichever of getAccountList and onActivityResult writes it
     * last wins.
     */
    private Long accountId = null;

    @Override
    protected void init() {
        setTitle("提现");

        // Runs asynchronously; the balance below is set right away from the cached user map,
        // without waiting for it.
        getAccountList();

        // Concatenating with an empty string makes any stored balance type printable.
        txtBalance.setText(getLoginUser().get("balance")+"");

    }

    @Event({R.id.txt_select_account, R.id.btn_cash})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_select_account:
                Intent intent = new Intent(this, CashAccountActivity.class);
                // Request code 1 is the case onActivityResult matches.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_cash:
                applyCash();
                break;
            default:
                break;
        }
    }

    private void applyCash() {
        // The account is checked before the amount, so with neither set only the account prompt
        // shows.
        if (accountId == null) {
            ToastUtils.showShort(this, "请选择到账支付宝！");
        } else {
            String cash = editCash.getText().toString();

            // Only blankness is checked; the text is sent as typed, with no parsing as a number
            // here.
            if (StringUtils.isBlank(cash)) {
                ToastUtils.showShort(this, "请输入提现金额！");
            } else {
                Request request = Request.options().setMethod(Method.POST)
                        .setUrl(BaseUrl.Pay.applyCash).addParameter("money", cash)
                        .addParameter("accountId", accountId).build();

                progressDialog.show();

                WebUtils.execute(request, getLoginUser(), new CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        SingleResult<String> r = JSON.parseObject(result, new TypeReference<SingleResult<String>>() {}.getType());
                        ToastUtils.showShort(CashActivity.this, r.getMessage());

                        if (r.getCode() == Code.SUCCESS.getStatus()) {
                            // The balance is redrawn in the callback, after refreshUser has
                            // reloaded the user, not straight away.
                            refreshUser(new Callback() {
                                @Override
                                public void finish() {
                                    txtBalance.setText(getLoginUser().get("balance") + "");
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinished() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showShort(CashActivity.this, ex.getMessage());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }
                });
            }
        }
    }

    private void getAccountList() {
        progressDialog.show();

        WebUtils.execute(Request.options().setUrl(BaseUrl.Pay.getAccountList).build(), getLoginUser(), new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MultiResult<Map<String, Object>> r = JSON.parseObject(result, new TypeReference<MultiResult<Map<String, Object>>>() {}.getType());

                // preselect the first account, if the user has any
                if (r.getCode() == Code.SUCCESS.getStatus() && r.getData() != null && !r.getData().isEmpty()) {
                    Map<String, Object> account = r.getData().get(0);

                    // Parsed through toString so either an Integer or a Long id from fastjson
                    // works.
                    accountId = Long.parseLong(account.get("id").toString());
                    // Label format: account "acct" with name "nm" shows as "acct(nm)", the same
                    // form onActivityResult uses.
                    txtSelectAccount.setText(account.get("account") + "(" + account.get("name") + ")");
                }
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(CashActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Data is null when the user leaves the picker with back, so the current selection
                // is kept; resultCode is not examined.
                if (data != null) {
                    // The unchecked cast is what the class-level @SuppressWarnings covers; it
                    // holds because CashAccountActivity puts a HashMap under this key.
                    HashMap<String, Object> account = (HashMap<String, Object>) data.getSerializableExtra("account");
                    txtSelectAccount.setText(account.get("account") + "(" + account.get("name") + ")");

                    accountId = Long.parseLong(account.get("id").toString());
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}

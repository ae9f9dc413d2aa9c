/*
 * Places a top-up order on the server for the amount the user typed. The button handler checks the
 * field, then sends a POST to the pay order endpoint through WebUtils with the logged-in user. The
 * shared progress dialog stays up until the call ends, and the screen closes only when the reply's
 * code equals Code.SUCCESS.
 */
package com.vellanex.chan.activity;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.vellanex.chan.R;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Method;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.utils.StringUtils;
import com.vellanex.chan.view.ToastUtils;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类说明：充值, 向服务器下一个充值订单
 */
@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {
    @ViewInject(R.id.edit_money)
    private EditText editMoney;

    @Override
    protected void init() {
        setTitle("充值");
    }

    @Event(R.id.btn_recharge)
    private void onClick(View v) {
        String money = editMoney.getText().toString();

        // A blank or whitespace-only amount stops here with a toast, before any request is made or
        // the dialog is shown.
        if (StringUtils.isBlank(money)) {
            ToastUtils.showShort(this, "请输入充值金额！");
            return;
        }
        // The amount goes out as the raw typed string; this method does not parse it or check its
        // range.
        Request request = Request.options().setMethod(Method.POST)
                .setUrl(BaseUrl.Pay.addOrder).addParameter("money", money).build();

        progressDialog.show();

        WebUtils.execute(request, getLoginUser(), new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The TypeReference keeps the generic type, so fastjson builds a
                // SingleResult<String>; the server's message is toasted whether the order
                // succeeded or not.
                SingleResult<String> r = JSON.parseObject(result, new TypeReference<SingleResult<String>>() {}.getType());
                ToastUtils.showShort(RechargeActivity.this, r.getMessage());

                if (r.getCode() == Code.SUCCESS.getStatus()) {
                    finish();
                }
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog shown
                // before execute is dismissed on every outcome.
                progressDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(RechargeActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }
}

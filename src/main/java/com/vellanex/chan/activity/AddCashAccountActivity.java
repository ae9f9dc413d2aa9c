/*
 * Form for registering a payment account: the name and account number are checked for blank input,
 * packed into a map, serialized to JSON and POSTed as a single json parameter with the logged-in
 * user. The server message is shown on every parsed reply, and the screen finishes only when the
 * code matches the success status; the progress dialog closes in onFinished.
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

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_cash_account)
public class AddCashAccountActivity extends BaseActivity {

    @ViewInject(R.id.edit_name)
    private EditText editName;

    @ViewInject(R.id.edit_account)
    private EditText editAccount;

    @Override
    protected void init() {
        setTitle("添加支付宝账号");
    }

    @Event(R.id.btn_add)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_add:
                addAccount();
                break;
        }
    }

    private void addAccount() {
        String account=editAccount.getText().toString();
        String name=editName.getText().toString();
        // Name is validated before account even though account is read first, so an empty form
        // reports the missing name.
        if(StringUtils.isBlank(name)){
            ToastUtils.showShort(this,"请输入姓名！");
            return;
        }
        if(StringUtils.isBlank(account)){
            ToastUtils.showShort(this,"请输入支付宝账号！");
            return;
        }
        // Unlike the password screen, the fields travel inside one JSON string, e.g.
        // {"account":"x","name":"y"}; HashMap order may differ.
        Map<String,Object> params=new HashMap<>();
        params.put("account",account);
        params.put("name",name);
        Request request=Request.options().setMethod(Method.POST)
                .setUrl(BaseUrl.Pay.addAccount)
                .addParameter("json", JSON.toJSONString(params))
                .build();
        // The dialog is shown only after validation passes and the request is built.
        progressDialog.show();
        WebUtils.execute(request, getLoginUser(),new org.xutils.common.Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String json) {
                SingleResult<String> result=JSON.parseObject(json,new TypeReference<SingleResult<String>>(){}.getType());
                ToastUtils.showShort(AddCashAccountActivity.this,result.getMessage());
                // On a non-success code the form keeps its input so the user can correct it.
                if(result.getCode()== Code.SUCCESS.getStatus()){
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(AddCashAccountActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }
}

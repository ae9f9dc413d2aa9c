/*
 * Login screen. It checks that mobile and password are filled in and posts them to the login
 * endpoint. On a success code it stores the returned user map under the "user" preference before
 * opening the main screen. That stored map is what the splash screen checks and what the main and
 * wallet screens read, so a session begins here. The links to the forgot-password and registration
 * screens go through the same click handler.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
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

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;
    @ViewInject(R.id.edit_password)
    private EditText editPassword;

    @Override
    protected void init() {

    }

    /**
     * xUtils binds this one method to all three view ids; the switch picks the action by the
     * clicked view's id.
     */
    @Event(value = {R.id.btn_login, R.id.txt_forget_password, R.id.txt_register_account})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.txt_forget_password:
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class), false);
                break;
            case R.id.txt_register_account:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class), false);
                break;
        }
    }

    private void login() {
        final String mobile = editMobile.getText().toString();
        String password = editPassword.getText().toString();
        // Validation runs before the dialog is shown and the request is built, so a blank mobile
        // or password returns early with a toast and makes no network call.
        if(StringUtils.isBlank(mobile)) {
            ToastUtils.showShort(LoginActivity.this, "请输入手机号！");
            return;
        }
        if(StringUtils.isBlank(password)) {
            ToastUtils.showShort(LoginActivity.this, "请输入密码！");
            return;
        }
        progressDialog.show();
        Request request = Request.options()
                .setUrl(BaseUrl.Personal.login)
                .setMethod(Method.POST)
                .addParameter("mobile", mobile)
                .addParameter("password", password)
                .build();
        WebUtils.execute(request, getLoginUser(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SingleResult<Map<String, Object>> result = JSON.parseObject(s, new TypeReference<SingleResult<Map<String, Object>>>() {}.getType());
                if(result.getCode() == Code.SUCCESS.getStatus()) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // The user map must be saved before MainActivity starts, because its init
                    // reads "user" from preferences and takes the rong_token from it.
                    preferenceUtils.set("user", result.getData());
                    startActivity(intent, true);
                } else {
                    // A non-success code keeps the user on this screen and shows the server's
                    // message.
                    ToastUtils.showShort(LoginActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(LoginActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Dismissed in onFinished so the dialog closes after success, error or
                // cancellation alike.
                progressDialog.dismiss();
            }
        });
    }
}

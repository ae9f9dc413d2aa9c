/*
 * Resets a forgotten password by SMS code: sendCode posts the mobile number and, when the server
 * accepts it, starts a countdown and locks the code button; forgetPwd checks the mobile, code and
 * password fields and posts them, closing the screen on success. timeCount is the state they
 * share; it is built in init, so sendCode depends on init having run first.
 */
package com.vellanex.chan.activity;

import android.view.View;
import android.widget.Button;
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
import com.vellanex.chan.time.TimeCount;
import com.vellanex.chan.utils.Constants;
import com.vellanex.chan.utils.StringUtils;
import com.vellanex.chan.view.ToastUtils;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类说明：忘记密码
 */
@ContentView(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity {
    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;
    @ViewInject(R.id.edit_code)
    private EditText editCode;
    @ViewInject(R.id.edit_password)
    private EditText editPassword;
    @ViewInject(R.id.btn_code)
    private Button btnCode;

    /**
     * Countdown driving btnCode while a code is pending.
     */
    private TimeCount timeCount;

    @Override
    protected void init() {
        setTitle("忘记密码");

        // Bound to this activity and btnCode, with its total length and tick interval taken from
        // Constants.Time.
        timeCount = new TimeCount(Constants.Time.DURATION, Constants.Time.INTERVAL, this, btnCode);
    }

    @Event({R.id.btn_code, R.id.btn_reset})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                sendCode();
                break;
            case R.id.btn_reset:
                forgetPwd();
                break;
            default:
                break;
        }
    }

    private void sendCode() {
        String mobile = editMobile.getText().toString();

        // Only a non-blank check is made; the number's format is left to the server.
        if (StringUtils.isNotBlank(mobile)) {
            progressDialog.show();

            WebUtils.execute(Request.options().setUrl(BaseUrl.Personal.sendCode).setMethod(Method.POST).addParameter("mobile", mobile).build(), getLoginUser(), new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    SingleResult<String> r = JSON.parseObject(result, new TypeReference<SingleResult<String>>() {}.getType());

                    if (r.getCode() == Code.SUCCESS.getStatus()) {
                        // The countdown and button lock start only after the server accepts the
                        // number, so a failed send leaves the button usable for a retry.
                        timeCount.start();
                        btnCode.setClickable(false);
                    } else {
                        // On success nothing is toasted; the countdown is the only feedback.
                        ToastUtils.showLong(ForgetPwdActivity.this, r.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showLong(ForgetPwdActivity.this, ex.getMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }
            });
        } else {
            ToastUtils.showShort(ForgetPwdActivity.this, "请输入手机号！");
        }
    }

    private void forgetPwd() {
        String mobile = editMobile.getText().toString();
        String code = editCode.getText().toString();
        String password = editPassword.getText().toString();

        // Fields are checked in order and the first blank one stops the request: for example,
        // mobile filled but code blank shows "请输入验证码！" and sends nothing.
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShort(ForgetPwdActivity.this, "请输入手机号！");
        } else if (StringUtils.isBlank(code)) {
            ToastUtils.showShort(ForgetPwdActivity.this, "请输入验证码！");
        } else if (StringUtils.isBlank(password)) {
            ToastUtils.showShort(ForgetPwdActivity.this, "请输入密码！");
        } else {
            progressDialog.show();

            Request request = Request.options().setUrl(BaseUrl.Personal.forgetPwd)
                    .setMethod(Method.POST).addParameter("mobile", mobile)
                    .addParameter("code", code).addParameter("password", password)
                    .build();

            WebUtils.execute(request, getLoginUser(), new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    SingleResult<String> r = JSON.parseObject(result, new TypeReference<SingleResult<String>>() {}.getType());
                    // The server's message is shown whatever the result.
                    ToastUtils.showShort(ForgetPwdActivity.this, r.getMessage());

                    if (r.getCode() == Code.SUCCESS.getStatus()) {
                        // The screen closes only on success; on failure the entered fields stay
                        // for correction.
                        finish();
                    }
                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(ForgetPwdActivity.this, ex.getMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }
            });
        }
    }
}

/*
 * Collects a mobile number, verification code, password, nickname and an optional parent id to
 * create an account. sendCode asks the server for a code for the entered number and, on success,
 * starts the countdown built around the code button. register checks the four required fields in
 * order and then posts all five values. A successful registration closes the activity; any failure
 * keeps the screen and its input so the user can try again.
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.btn_code)
    private Button btnCode;

    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;

    @ViewInject(R.id.edit_code)
    private EditText editCode;

    @ViewInject(R.id.edit_password)
    private EditText editPassword;

    @ViewInject(R.id.edit_nickname)
    private EditText editNickname;

    /**
     * The only input that is never checked for blank before sending, so it may go out as an empty
     * parentId.
     */
    @ViewInject(R.id.edit_parent_id)
    private EditText editParentId;

    /**
     * Built once in init() and started only after the server accepts a code request.
     */
    private TimeCount timeCount;

    @Override
    protected void init() {
        // Built from the duration and interval constants together with this activity and btnCode,
        // the button it is given to act on.
        timeCount = new TimeCount(Constants.Time.DURATION, Constants.Time.INTERVAL, this, btnCode);
    }

    /**
     * One xUtils-bound handler serves both buttons and dispatches on the view id.
     */
    @Event({R.id.btn_code, R.id.btn_register})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                sendCode();
                break;
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 发送注册验证码
     */
    private void sendCode() {
        String mobile = editMobile.getText().toString();
        // Only a non-blank number is sent; otherwise a toast asks for the number and no request is
        // made.
        if (StringUtils.isNotBlank(mobile)) {
            progressDialog.show();
            WebUtils.execute(Request.options()
                            .setUrl(BaseUrl.Personal.sendCode)
                            .setMethod(Method.POST)
                            .addParameter("mobile", mobile)
                            .build()
                    , getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    SingleResult<String> result = JSON.parseObject(json, new TypeReference<SingleResult<String>>() {
                    }.getType());
                    // Only a success code starts the countdown and makes btnCode unclickable; on
                    // failure the button stays usable so the user can ask again.
                    if (result.getCode() == Code.SUCCESS.getStatus()) {
                        timeCount.start();
                        btnCode.setClickable(false);
                    } else {
                        ToastUtils.showLong(RegisterActivity.this, result.getMessage());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showLong(RegisterActivity.this, ex.getMessage());
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showShort(this, "请输入手机号！");
        }
    }

    /**
     * 注册
     */
    private void register() {
        String mobile = editMobile.getText().toString();
        String code = editCode.getText().toString();
        String password = editPassword.getText().toString();
        String nickname = editNickname.getText().toString();
        String parentId = editParentId.getText().toString();
        // Checks run in a fixed order and stop at the first blank field; e.g. with mobile and
        // password filled but code empty, only the code prompt appears and nothing is sent.
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShort(this, "请输入手机号！");
        } else if (StringUtils.isBlank(code)) {
            ToastUtils.showShort(this, "请输入验证码！");
        } else if (StringUtils.isBlank(password)) {
            ToastUtils.showShort(this, "请输入密码！");
        } else if (StringUtils.isBlank(nickname)) {
            ToastUtils.showShort(this, "请输入昵称！");
        } else {
            progressDialog.show();
            // parentId is added as entered, even when empty, alongside the four checked fields.
            Request request = Request.options()
                    .setUrl(BaseUrl.Personal.register)
                    .setMethod(Method.POST)
                    .addParameter("mobile", mobile)
                    .addParameter("code", code)
                    .addParameter("password", password)
                    .addParameter("nickname", nickname)
                    .addParameter("parentId", parentId)
                    .build();
            WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    SingleResult<String> result = JSON.parseObject(json, new TypeReference<SingleResult<String>>() {
                    }.getType());
                    // The server message is shown in both outcomes; only success closes the
                    // screen, leaving the entered values in place otherwise.
                    ToastUtils.showShort(RegisterActivity.this, result.getMessage());
                    if (result.getCode() == Code.SUCCESS.getStatus()) {
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(RegisterActivity.this, ex.getMessage());
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        }
    }

}

/*
 * Password change screen: reads the old and new password, checks that neither is blank, and POSTs
 * both to the update endpoint with the logged-in user's data. On a parsed reply the server's
 * message is shown and both fields are cleared, and the screen closes only when the reply code
 * equals the success status.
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account)
public class AccountActivity extends BaseActivity {

    @ViewInject(R.id.edit_old_pwd)
    private EditText editOldPwd;

    @ViewInject(R.id.edit_new_pwd)
    private EditText editNewPwd;


    @Override
    protected void init() {
        setTitle("账号安全");
    }

    @Event(R.id.btn_update)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.btn_update:
                updatePwd();
                break;
        }
    }

    /**
     * Blank checks run before the progress dialog is shown, so a rejected input never leaves a
     * spinner open.
     */
    private void updatePwd() {
        final String oldPwd = editOldPwd.getText().toString();
        String newPwd = editNewPwd.getText().toString();
        if (StringUtils.isBlank(oldPwd)) {
            ToastUtils.showShort(this, "请输入旧密码！");
            return;
        }
        if (StringUtils.isBlank(newPwd)) {
            ToastUtils.showShort(this, "请输入新密码！");
            return;
        }
        progressDialog.show();
        Request request = Request.options().setMethod(Method.POST)
                .setUrl(BaseUrl.Personal.updatePwd)
                .addParameter("oldPwd", oldPwd)
                .addParameter("newPwd", newPwd)
                .build();
        // Passes the user map that BaseActivity reads from preferences under the key user.
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult<String> result = JSON.parseObject(json, new TypeReference<SingleResult<String>>() {}.getType());
                ToastUtils.showShort(AccountActivity.this, result.getMessage());
                // Fields are cleared whatever the code, so a failed attempt needs both passwords
                // retyped.
                editOldPwd.setText("");
                editNewPwd.setText("");
                if (result.getCode() == Code.SUCCESS.getStatus()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(AccountActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished dismisses the dialog for success, error and cancel alike, so the
                // other callbacks leave it alone.
                progressDialog.dismiss();
            }
        });
    }
}

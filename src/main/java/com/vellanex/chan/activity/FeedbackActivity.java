/*
 * Sends free-text feedback to the server and clears the input once the server accepts it.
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
 * 类说明：意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.edit_content)
    private EditText editContent;

    @Override
    protected void init() {
        setTitle("意见反馈");
    }

    @Event(R.id.btn_submit)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                feedback();
                break;
            default:
                break;
        }
    }

    private void feedback() {
        String content = editContent.getText().toString();

        // Whitespace-only input is rejected locally with a prompt and no request is sent.
        if (StringUtils.isBlank(content)) {
            ToastUtils.showShort(this, "请输入内容！");
        } else {
            Request request = Request.options().setUrl(BaseUrl.Personal.feedback)
                    .setMethod(Method.POST).addParameter("content", content).build();

            // Dismissed in onFinished, so it closes whether the request succeeds or fails.
            progressDialog.show();

            WebUtils.execute(request, getLoginUser(), new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    SingleResult<String> r = JSON.parseObject(result, new TypeReference<SingleResult<String>>() {}.getType());
                    // The server's message is shown for success and failure alike.
                    ToastUtils.showShort(FeedbackActivity.this, r.getMessage());
                    if (r.getCode() == Code.SUCCESS.getStatus()) {
                        // Cleared only on success, so a rejected text stays in the box for another
                        // try.
                        editContent.setText("");
                    }
                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShort(FeedbackActivity.this, ex.getMessage());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }
            });
        }
    }
}

/*
 * Friend-adding screen that works in two network steps. A search GETs the user registered under
 * the typed mobile number; on a success code it shows that user's nickname row and binds the add
 * button to a POST that sends a friend application. The application names the found user by the
 * mobile returned by the server and carries the greeting 我是 plus the logged-in user's nickname.
 * Any other code shows the server message and hides the user row.
 */
package com.vellanex.chan.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_contact)
public class AddContactActivity extends BaseActivity {

    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;

    @ViewInject(R.id.txt_nickname)
    private TextView txtNickname;

    @ViewInject(R.id.layout_user)
    private RelativeLayout layoutUser;

    @ViewInject(R.id.btn_add)
    private Button btnAdd;

    @Override
    protected void init() {
        setTitle("添加好友");
    }

    @Event(R.id.btn_search)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                getUserByMobile();
                break;
        }
    }

    /**
     * Searching again replaces the add button's listener, so the button targets the most recent
     * successful result.
     */
    private void getUserByMobile() {
        String mobile = editMobile.getText().toString();
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShort(this, "请输入手机号码！");
            return;
        }
        progressDialog.show();
        Request request = Request.options().setMethod(Method.GET)
                .setUrl(BaseUrl.Personal.getUserByMobile)
                .addParameter("mobile", mobile)
                .build();
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult<Map<String, Object>> result = JSON.parseObject(json, new TypeReference<SingleResult<Map<String, Object>>>() {}.getType());
                if (result.getCode() == Code.SUCCESS.getStatus()) {
                    // Held final so the click listener below can capture it after onSuccess
                    // returns.
                    final Map<String, Object> user = result.getData();
                    txtNickname.setText((String) user.get("nickname"));
                    layoutUser.setVisibility(View.VISIBLE);
                    // The button gets its listener only here; before the first successful search
                    // this code binds none.
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getLoginUser() is read again at click time, so the greeting uses the
                            // nickname stored then, e.g. nickname x gives content 我是x.
                            Request req = Request.options().setMethod(Method.POST)
                                    .setUrl(BaseUrl.Im.applyFriend)
                                    .addParameter("mobile", user.get("mobile"))
                                    .addParameter("content", "我是" + getLoginUser().get("nickname"))
                                    .build();
                            // Reuses the same progress dialog as the search; the nested onFinished
                            // dismisses it.
                            progressDialog.show();
                            WebUtils.execute(req, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String json) {
                                    // The application reply's message is shown whatever its code;
                                    // the screen stays open for further searches.
                                    SingleResult<String> res = JSON.parseObject(json, new TypeReference<SingleResult<String>>() {}.getType());
                                    ToastUtils.showShort(AddContactActivity.this, res.getMessage());
                                }

                                @Override
                                public void onError(Throwable throwable, boolean b) {
                                    ToastUtils.showShort(AddContactActivity.this, throwable.getMessage());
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
                    });
                } else {
                    ToastUtils.showShort(AddContactActivity.this, result.getMessage());
                    // Hides a row left visible by an earlier successful search.
                    layoutUser.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport errors leave the user row as it was.
                ToastUtils.showShort(AddContactActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Dismisses the search dialog on every outcome.
                progressDialog.dismiss();
            }
        });
    }
}

/*
 * Loads the user's pending friend applications into a pull-to-refresh list and lets the user agree
 * to or refuse each one. getFriendApplyList fetches the list, refills the shared list field and
 * builds a fresh adapter whose rows carry agree and refuse buttons. Each button posts its own
 * request with the row's id. When that request ends, the button's handler calls getFriendApplyList
 * again so the rows match the server. The progress dialog opened before an action is dismissed
 * only through the reload's callback, so it stays up across both the action and the reload.
 */
package com.vellanex.chan.activity;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.chan.R;
import com.vellanex.chan.adapter.CommonAdapter;
import com.vellanex.chan.adapter.ViewHolder;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Method;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.listener.Callback;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.MultiResult;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.view.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_friend_apply)
public class FriendApplyActivity extends BaseActivity {
    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;
    /**
     * Rows as parsed from the server response, each a map read below for the keys nickname,
     * content and id; cleared and refilled on every successful load.
     */
    private ArrayList<Map<String,Object>> list = new ArrayList<>();

    @Override
    protected void init() {
        setTitle("好友申请消息");
        // Only pull-down gestures are enabled, which is why onPullUpToRefresh below is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        progressDialog.show();
        // The initial load passes a callback so the dialog opened above closes however the request
        // ends; pull-down refresh passes null, since no dialog is shown for it.
        getFriendApplyList(new Callback() {
            @Override
            public void finish() {
                progressDialog.dismiss();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFriendApplyList(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * Requests the application list and rebinds the list view. callback may be null; it is invoked
     * from onFinished after success, error or cancellation, and the pull-to-refresh indicator is
     * reset at the same point.
     */
    public void getFriendApplyList(final Callback callback) {
        Request request = Request.options()
                .setUrl(BaseUrl.Im.getFriendApplyList)
                .build();
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Clearing comes before the result code is checked. A failed code therefore leaves
                // an empty list on screen along with the server's message, while a network error
                // in onError leaves the previous rows untouched.
                list.clear();
                MultiResult<Map<String, Object>> result = JSON.parseObject(s, new TypeReference<MultiResult<Map<String, Object>>>() {}.getType());
                if(result.getCode() == Code.SUCCESS.getStatus()) {
                    list.addAll(result.getData());
                } else {
                    ToastUtils.showShort(FriendApplyActivity.this, result.getMessage());
                }
                // A new adapter is built and set on each successful load instead of updating an
                // existing one, so every row's click listeners capture the map from the current
                // response.
                listView.setAdapter(new CommonAdapter<Map<String, Object>>(FriendApplyActivity.this, list, R.layout.cell_message) {
                    @Override
                    public void convert(ViewHolder holder, final Map<String, Object> map) {
                        holder.setText(R.id.txt_nickname, (String)map.get("nickname"))
                                .setText(R.id.txt_content, (String)map.get("content"))
                                .setOnClickListener(R.id.btn_agree, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Shown here and dismissed only by the reload's callback
                                        // in onFinished, so it covers both the agree request and
                                        // the list refresh.
                                        progressDialog.show();
                                        Request request = Request.options()
                                                .setMethod(Method.POST)
                                                .setUrl(BaseUrl.Im.confirmApply)
                                                .addParameter("applyId", map.get("id"))
                                                .build();
                                        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
                                            @Override
                                            public void onSuccess(String s) {
                                                SingleResult<String> res = JSON.parseObject(s, new TypeReference<SingleResult<String>>() {}.getType());
                                                // The server message is shown whatever the result
                                                // code, so success and failure are reported the same
                                                // way.
                                                ToastUtils.showShort(FriendApplyActivity.this, res.getMessage());
                                            }

                                            @Override
                                            public void onError(Throwable throwable, boolean b) {
                                                ToastUtils.showShort(FriendApplyActivity.this, throwable.getMessage());
                                            }

                                            @Override
                                            public void onCancelled(CancelledException e) {

                                            }

                                            @Override
                                            public void onFinished() {
                                                // Reloads whether the agree request succeeded,
                                                // failed or was cancelled, since onFinished runs
                                                // after each of those.
                                                getFriendApplyList(new Callback() {
                                                    @Override
                                                    public void finish() {
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })
                                .setOnClickListener(R.id.btn_refuse, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        progressDialog.show();
                                        Request request = Request.options()
                                                .setMethod(Method.POST)
                                                .setUrl(BaseUrl.Im.deleteFriendApply)
                                                .addParameter("id", map.get("id"))
                                                .build();
                                        // Same flow as agree: toast the server or error message,
                                        // then reload the list and close the dialog from
                                        // onFinished.
                                        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
                                            @Override
                                            public void onSuccess(String s) {
                                                SingleResult<String> res = JSON.parseObject(s, new TypeReference<SingleResult<String>>() {}.getType());
                                                ToastUtils.showShort(FriendApplyActivity.this, res.getMessage());
                                            }

                                            @Override
                                            public void onError(Throwable throwable, boolean b) {
                                                ToastUtils.showShort(FriendApplyActivity.this, throwable.getMessage());
                                            }

                                            @Override
                                            public void onCancelled(CancelledException e) {

                                            }

                                            @Override
                                            public void onFinished() {
                                                getFriendApplyList(new Callback() {
                                                    @Override
                                                    public void finish() {
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error the existing list and adapter are kept; only the error text
                // is shown.
                ToastUtils.showShort(FriendApplyActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the caller's dialog is dismissed and the
                // refresh indicator reset on both paths.
                if(callback != null) {
                    callback.finish();
                }
                listView.onRefreshComplete();
            }
        });
    }
}

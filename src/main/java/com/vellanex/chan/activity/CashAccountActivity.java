/*
 * Shows the user's withdrawal accounts in a pull-to-refresh list and lets them pick one, delete
 * one after two confirmations, or open the add-account screen. The list field is the one backing
 * store shared by the adapter, both click handlers and getAccountList, which clears and refills it
 * from the server on every resume, pull-down and successful delete. A caller starts this screen
 * for a result: tapping a row hands that row's map back under the "account" extra with result code
 * 1 and closes the screen. New accounts show up after adding because onResume reloads the list
 * when the user comes back.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.chan.R;
import com.vellanex.chan.adapter.CommonAdapter;
import com.vellanex.chan.adapter.ViewHolder;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Method;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.listener.Callback;
import com.vellanex.chan.listener.OnDialogClickListener;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.MultiResult;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.view.ActionSheetDialog;
import com.vellanex.chan.view.ActionSheetDialog.OnSheetItemClickListener;
import com.vellanex.chan.view.ActionSheetDialog.SheetItemColor;
import com.vellanex.chan.view.AlertDialog;
import com.vellanex.chan.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类说明：提现账号
 */
@ContentView(R.layout.activity_cash_account)
public class CashAccountActivity extends BaseActivity {
    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;

    /**
     * Raw rows parsed from the server, read by the keys "id", "account" and "name"; the adapter
     * holds this same list, so list indexes and row positions stay in step.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private CommonAdapter<HashMap<String, Object>> adapter = null;

    @Override
    protected void init() {
        setTitle("提现账号");

        // Only pull-down is enabled, so onPullDownToRefresh is the only refresh callback that
        // fires.
        listView.setMode(Mode.PULL_FROM_START);

        // Each row shows the account and the name; both values are cast to String, so the server
        // must send them as strings.
        adapter = new CommonAdapter<HashMap<String, Object>>(this, list, R.layout.cell_cash_account) {
            public void convert(ViewHolder holder, HashMap<String, Object> s) {
                holder.setText(R.id.txt_account, (String) s.get("account"))
                        .setText(R.id.txt_name, (String) s.get("name"));
            }
        };

        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passing onRefreshComplete as the callback lets getAccountList stop the pull
                // spinner from its onFinished, after success or error alike.
                getAccountList(new Callback() {
                    @Override
                    public void finish() {
                        listView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Returning true below consumes the long press, so releasing it does not also fire the tap
        // handler that returns the account to the caller.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the list view's first row is the pull-to-refresh header
                final Map<String, Object> map = list.get(position - 1);

                // Deleting takes two steps: the red sheet item opens a confirm alert, and only its
                // 确定 button sends the request; 取消 on either dialog does nothing.
                ActionSheetDialog dialog = new ActionSheetDialog(CashAccountActivity.this).builder()
                        .addSheetItem("删除", SheetItemColor.Red, new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                new AlertDialog(CashAccountActivity.this).builder()
                                        .setTitle("温馨提示").setMsg("确定要删除该账户吗？")
                                        .setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Shown before the request and dismissed in onFinished, so
                                        // it closes on both success and error.
                                        progressDialog.show();

                                        // The id goes through toString before parsing, so this
                                        // works whether fastjson produced an Integer or a Long for
                                        // it.
                                        Request request = Request.options().setMethod(Method.POST)
                                                .setUrl(BaseUrl.Pay.deleteAccount)
                                                .addParameter("id", Long.parseLong(map.get("id").toString())).build();

                                        WebUtils.execute(request, getLoginUser(), new CommonCallback<String>() {

                                            @Override
                                            public void onSuccess(String result) {
                                                SingleResult<String> r = JSON.parseObject(result, new TypeReference<SingleResult<String>>() {
                                                }.getType());
                                                // The server's message is shown whatever the result
                                                // code is.
                                                ToastUtils.showShort(CashAccountActivity.this, r.getMessage());

                                                if (r.getCode() == Code.SUCCESS.getStatus()) {
                                                    // Reloads with a null callback; the progress dialog
                                                    // belongs to the delete request and is dismissed by
                                                    // its own onFinished.
                                                    getAccountList(null);
                                                }
                                            }

                                            @Override
                                            public void onFinished() {
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {
                                                ToastUtils.showShort(CashAccountActivity.this, ex.getMessage());
                                            }

                                            @Override
                                            public void onCancelled(CancelledException cex) {
                                            }
                                        });
                                    }
                                })
                                        .show();
                            }
                        }).setBtnText("取消", new OnDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                dialog.show();

                // Consumes the event so no click follows the long press.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as the long-press handler: position 1 maps to list index 0.
                HashMap<String, Object> map = list.get(position - 1);

                Intent intent = new Intent();
                // HashMap is Serializable, so the whole row travels as one extra; CashActivity
                // reads it back with getSerializableExtra.
                intent.putExtra("account", map);

                // CashActivity only checks that the returned Intent is non-null, not this result
                // code.
                setResult(1, intent);
                finish();
            }
        });
    }

    @Event(R.id.layout_add)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add:
                Intent intent = new Intent(this, AddCashAccountActivity.class);
                // No result is awaited here; the new account appears because onResume reloads the
                // list on return.
                startActivity(intent, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading on every resume, not only once in init, is what refreshes the list after the add
        // screen closes.
        progressDialog.show();

        getAccountList(new Callback() {
            @Override
            public void finish() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches all accounts and replaces the shared list; callback may be null and, when given,
     * runs from onFinished once the request ends.
     */
    private void getAccountList(final Callback callback) {
        WebUtils.execute(Request.options().setUrl(BaseUrl.Pay.getAccountList).build(), getLoginUser(), new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Cleared before the result code is checked, so a failure code leaves the list
                // empty: for example, an error response shows its message as a toast and an empty
                // list.
                list.clear();
                MultiResult<HashMap<String, Object>> r = JSON.parseObject(result, new TypeReference<MultiResult<HashMap<String, Object>>>() {
                }.getType());

                if (r.getCode() == Code.SUCCESS.getStatus()) {
                    list.addAll(r.getData());
                } else {
                    ToastUtils.showShort(CashAccountActivity.this, r.getMessage());
                }

                // Pushes the refilled shared list into the adapter.
                adapter.setData(list);
            }

            @Override
            public void onFinished() {
                // The delete path passes null here, hence the check.
                if (callback != null) {
                    callback.finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or parse error the list is not cleared, so the old rows stay
                // visible.
                ToastUtils.showShort(CashAccountActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }
}

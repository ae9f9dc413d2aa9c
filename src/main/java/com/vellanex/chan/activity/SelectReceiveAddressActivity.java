/*
 * Lets the user pick one of their receive addresses and hands it back to the calling screen. The
 * list loads once when the activity is built and again on pull-down, using the same loader pattern
 * and cell_address rendering as the address management screen. Tapping a row puts that row's map
 * into the result intent under "address", sets result code 1 and closes the activity.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.chan.R;
import com.vellanex.chan.adapter.CommonAdapter;
import com.vellanex.chan.adapter.ViewHolder;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.listener.Callback;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.MultiResult;
import com.vellanex.chan.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_receive_address)
public class SelectReceiveAddressActivity extends BaseActivity {

    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;

    /**
     * HashMap rather than Map because each row is put into an Intent extra, which takes a
     * Serializable value, and HashMap is Serializable.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    private CommonAdapter<HashMap<String, Object>> adapter = null;

    @Override
    protected void init() {

        setTitle("选择收货地址");

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new CommonAdapter<HashMap<String, Object>>(this, list, R.layout.cell_address) {
            @Override
            public void convert(ViewHolder holder, HashMap<String, Object> map) {

                holder.setText(R.id.txt_address, (String) map.get("address"))
                        .setText(R.id.txt_name, (String) map.get("name"))
                        .setText(R.id.txt_mobile, (String) map.get("mobile"));

                // is_default is parsed from toString() so either a JSON boolean or "true" shows
                // the default label; anything else, or a missing field, leaves it empty.
                if (map.get("is_default") != null) {
                    boolean isDefault = Boolean.parseBoolean(map.get("is_default").toString());
                    holder.setText(R.id.txt_default, isDefault ? "默认地址" : "");
                } else {
                    holder.setText(R.id.txt_default, "");
                }

            }
        };
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                getReceiveAddressList(new Callback() {
                    @Override
                    public void finish() {
                        // Runs from onFinished, so the refresh indicator stops after success,
                        // error or cancellation alike.
                        listView.onRefreshComplete();
                    }
                });

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the pull-to-refresh header occupies position 0
                HashMap<String, Object> data = list.get(position - 1);
                // The caller reads the "address" extra under result code 1; leaving with the back
                // key sets no result, so the caller gets RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra("address", data);
                setResult(1, intent);
                finish();

            }
        });

        // The list is fetched here and on pull-down only, not in onResume, so it loads once per
        // creation of this activity.
        progressDialog.show();
        getReceiveAddressList(new Callback() {
            @Override
            public void finish() {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * 获取地址列表
     *
     * @param callback 回调
     */
    private void getReceiveAddressList(final Callback callback) {

        Request request = Request.options()
                .setUrl(BaseUrl.Personal.getReceiveAddressList)
                .build();
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Cleared before parsing, so a non-success code shows the server message over an
                // empty list instead of older rows.
                list.clear();
                MultiResult<HashMap<String, Object>> result = JSON.parseObject(json, new TypeReference<MultiResult<HashMap<String, Object>>>() {
                }.getType());
                if (result.getCode() == Code.SUCCESS.getStatus())
                    list.addAll(result.getData());
                else
                    ToastUtils.showShort(SelectReceiveAddressActivity.this, result.getMessage());
                // The same list instance is handed back each time, keeping the adapter and the
                // row-click lookup on one collection.
                adapter.setData(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(SelectReceiveAddressActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // null is allowed so a load can run without any indicator to close.
                if (callback != null)
                    callback.finish();
            }
        });
    }
}

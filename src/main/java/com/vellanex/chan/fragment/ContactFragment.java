/*
 * Lists the user's contacts and opens a private chat with the tapped one. init loads the list
 * under the progress dialog, and pull-down reloads it with no callback. Each reply empties the
 * shared list, refills it on success and sets a fresh adapter over it. onFinished ends the refresh
 * spinner whatever the outcome.
 */
package com.vellanex.chan.fragment;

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
import com.vellanex.chan.utils.RongUtils;
import com.vellanex.chan.view.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_contact)
public class ContactFragment extends BaseFragment {

    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;

    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    @Override
    protected void init() {
        // PULL_FROM_START allows only pull-down, so the empty pull-up handler is not reached.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        progressDialog.show();
        getContactList(new Callback() {
            @Override
            public void finish() {
                progressDialog.dismiss();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passes no callback. The spinner is ended in onFinished instead.
                getContactList(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the refresh header row, so row 1 is list.get(0).
                Map<String, Object> user = list.get(position - 1);
                // The chat is started with the contact's mobile and nickname from the list entry.
                RongUtils.startPrivateChat(activity, (String) user.get("mobile"), (String) user.get("nickname"));
            }
        });
    }

    /**
     * Public, so code holding this fragment can trigger a reload.
     */
    public void getContactList(final Callback callback) {
        WebUtils.execute(Request.options()
                .setUrl(BaseUrl.Im.getContactList)
                .build(), getUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared when the reply arrives, so a failed reload keeps the list shown.
                list.clear();
                MultiResult<Map<String, Object>> multiResult =
                        JSON.parseObject(result, new TypeReference<MultiResult<Map<String, Object>>>(){}.getType());

                // A non-success code toasts after the list has already been cleared, so the screen
                // then shows an empty list.
                if (multiResult.getCode() == Code.SUCCESS.getStatus()) {
                    list.addAll(multiResult.getData());
                } else {
                    ToastUtils.showShort(activity, multiResult.getMessage());
                }

                // A new adapter is set on every reply, each built over the same list.
                listView.setAdapter(new CommonAdapter<Map<String, Object>>(activity, list, R.layout.cell_contact) {
                    @Override
                    public void convert(ViewHolder helper, Map<String, Object> item) {
                        helper.setText(R.id.txt_nickname, (String) item.get("nickname"));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(activity, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.finish();
                }
                // Called after every request, including the first load, so a pull-down spinner
                // always stops.
                listView.onRefreshComplete();
            }
        });
    }
}

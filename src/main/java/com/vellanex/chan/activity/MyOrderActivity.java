/*
 * Paged list of the user's orders: pull down to reload from page 1, pull up to load the next page.
 * page and size go out with each request. getOrderPage replaces the list when page is 1 and
 * appends otherwise, then hands the list to the single adapter created in init. A failed page load
 * steps page back, so the next pull-up asks for the same page again.
 */
package com.vellanex.chan.activity;

import android.text.Html;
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
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseActivity {
    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    private CommonAdapter<Map<String, Object>> adapter = null;
    /**
     * One-based page counter shared by both gestures and getOrderPage; changed before each request
     * and rolled back on failure.
     */
    private int page = 1;
    /**
     * Rows requested per page.
     */
    private int size = 10;

    @Override
    protected void init() {
        setTitle("我的订单");
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CommonAdapter<Map<String, Object>>(this, list, R.layout.cell_order) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> map) {
                // The status is parsed from its text form, so it must print as a whole number such
                // as 2 for parseInt to accept it.
                int status = Integer.parseInt(map.get("status").toString());
                // Statuses 1, 2 and 3 map to the new, paid and shipped labels; every other value,
                // for example 4 or 0, shows the received label.
                String s = status == 1 ? "新订单" : (status == 2 ? "已付款" : (status == 3 ? "已发货" : "已收货"));
                holder.setRemoteImage(R.id.image_view, (String)map.get("pic_url"))
                        .setText(R.id.txt_title, (String)map.get("title"))
                        .setText(R.id.txt_price, "价格：" + map.get("price"))
                        .setText(R.id.txt_num, "数量：1")
                        .setText(R.id.txt_status, Html.fromHtml(String.format("状态：<font color='#ff0000'>%s</font>", s)));
            }
        };
        listView.setAdapter(adapter);
        progressDialog.show();
        getOrderPage(new Callback() {
            @Override
            public void finish() {
                progressDialog.dismiss();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets to the first page, which makes getOrderPage clear the list before adding
                // the response.
                page = 1;
                getOrderPage(new Callback() {
                    @Override
                    public void finish() {
                        listView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after pages 1 and 2 are loaded, page becomes 3. If that request fails,
                // getOrderPage drops it back to 2.
                page++;
                getOrderPage(new Callback() {
                    @Override
                    public void finish() {
                        listView.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void getOrderPage(final Callback callback) {
        Request request = Request.options()
                .setUrl(BaseUrl.Order.getOrderPage)
                .addParameter("page", page)
                .addParameter("size", size)
                .build();
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Clearing happens only inside onSuccess, so a network error on reload keeps the
                // old rows visible.
                if(page == 1)
                    list.clear();
                MultiResult<Map<String, Object>> result = JSON.parseObject(s, new TypeReference<MultiResult<Map<String, Object>>>() {}.getType());
                if(result.getCode() == Code.SUCCESS.getStatus()) {
                    list.addAll(result.getData());
                } else {
                    ToastUtils.showShort(MyOrderActivity.this, result.getMessage());
                    if(page > 1)
                        page--;
                }
                // setData runs on both result branches, so the adapter always receives the current
                // list.
                adapter.setData(list);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(MyOrderActivity.this, throwable.getMessage());
                // Only steps back past page 1, so page never drops below 1.
                if(page > 1)
                    page--;
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Called after success, error or cancellation, ending the dialog or refresh
                // indicator the caller started.
                if(callback != null)
                    callback.finish();
            }
        });
    }
}

/*
 * Shows a slider of top items above a paged, pull-to-refresh item list, and opens the detail
 * screen with the item's map when a slide or row is tapped. init builds the adapter over list,
 * then loads the slider once and the first page under the progress dialog. page and list are
 * shared by the first load, pull-down and pull-up: pull-down resets page to 1, and each successful
 * reply appends a page and moves page on. The callback handed to getItemPage runs from onFinished,
 * so the dialog or the refresh spinner stops whether the request succeeded or failed.
 */
package com.vellanex.chan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.chan.R;
import com.vellanex.chan.activity.ItemDetailActivity;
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
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_changou)
public class ChangouFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener  {

    @ViewInject(R.id.slider)
    private SliderLayout slider;
    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;
    private CommonAdapter<HashMap<String, Object>> adapter;

    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    /**
     * page is the next page to request, starting at 1. size is how many items each request asks
     * for.
     */
    private int page = 1;
    private int size = 10;

    @Override
    protected void init() {
        setTitle("禅购");
        // BOTH enables pull-down to reload and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new CommonAdapter<HashMap<String, Object>>(activity, list, R.layout.cell_item) {
            @Override
            public void convert(ViewHolder helper, HashMap<String, Object> item) {
                // Each row shows the item's picture, title and price; for example, a price of 30
                // shows as 福币：30.
                helper.setRemoteImage(R.id.image_view, (String) item.get("pic_url"))
                    .setText(R.id.txt_title, (String) item.get("title"))
                    .setText(R.id.txt_price, "福币：" + item.get("price"));
            }
        };

        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes getItemPage replace the list when the reload arrives.
                page = 1;
                getItemPage(new Callback() {
                    @Override
                    public void finish() {
                        listView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up leaves page as the last reply set it, so it asks for the next block.
                getItemPage(new Callback() {
                    @Override
                    public void finish() {
                        listView.onRefreshComplete();
                    }
                });
            }
        });

        // The slider loads on its own, without the progress dialog.
        getTopItemList();
        progressDialog.show();
        getItemPage(new Callback() {
            @Override
            public void finish() {
                progressDialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ItemDetailActivity.class);
                // position counts the refresh header row at the top of the list, so row 1 is
                // list.get(0).
                intent.putExtra("item", list.get(position-1));
                startActivity(intent, false);
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(activity, ItemDetailActivity.class);
        // The slide's bundle holds the item map that getTopItemList stored, so it opens the same
        // detail screen as a list row.
        intent.putExtra("item", slider.getBundle().getSerializable("item"));
        startActivity(intent, false);
    }

    private void getItemPage(final Callback callback) {
        // Asks for the current page and size. page changes only on a successful reply.
        Request request = Request.options()
                .setUrl(BaseUrl.Item.getItemPage)
                .addParameter("page", page)
                .addParameter("size", size)
                .build();

        WebUtils.execute(request, getUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MultiResult<HashMap<String, Object>> multiResult =
                    JSON.parseObject(result, new TypeReference<MultiResult<HashMap<String, Object>>>(){}.getType());

                if (multiResult.getCode() == Code.SUCCESS.getStatus()) {
                    // With size 10, a successful page 1 moves page to 2, so the next pull-up asks
                    // for the second block of 10. An empty result still advances page. Page 1
                    // replaces the list, so a failed refresh keeps what is shown.
                    if (page == 1) {
                        list.clear();
                    }
                    page++;
                    list.addAll(multiResult.getData());
                    adapter.setData(list);
                } else {
                    ToastUtils.showShort(activity, multiResult.getMessage());
                }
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
                // The null check lets a caller pass no callback.
                if (callback != null) {
                    callback.finish();
                }
            }
        });
    }

    /**
     * Turns each top item into a text slide showing its title and picture. A non-success code or
     * an error adds nothing and shows no message.
     */
    private void getTopItemList() {
        WebUtils.execute(Request.options()
                .setUrl(BaseUrl.Item.getTopItemList)
                .build(), getUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MultiResult<HashMap<String, Object>> multiResult =
                    JSON.parseObject(result, new TypeReference<MultiResult<HashMap<String, Object>>>(){}.getType());

                if (multiResult.getCode() == Code.SUCCESS.getStatus()) {
                    List<HashMap<String, Object>> data = multiResult.getData();
                    for (HashMap<String, Object> map : data) {
                        TextSliderView textSliderView = new TextSliderView(activity);
                        // The bundle is attached first so getBundle has one to store the item in.
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putSerializable("item", map);
                        textSliderView
                                .description((String) map.get("title"))
                                .image((String) map.get("pic_url"))
                                .setOnSliderClickListener(ChangouFragment.this);
                        // Slides are added to any already in the slider, and init calls this once.
                        slider.addSlider(textSliderView);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}

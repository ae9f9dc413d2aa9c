/*
 * Shows the signed-in user's receive addresses in a pull-to-refresh list and lets the user mark
 * one as the default or delete it. getReceiveAddressList is the single loader, and each successful
 * response clears and refills the shared list field that the adapter renders. It is called from
 * onResume with the progress dialog, from the pull-down gesture with the refresh indicator, and
 * after each successful set-default or delete. Tapping a row opens an action sheet, and the delete
 * path asks for confirmation before sending anything. The add row opens AddReceiveAddressActivity,
 * and onResume reloads the list when the user comes back.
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
import com.vellanex.chan.http.Method;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.listener.Callback;
import com.vellanex.chan.listener.OnDialogClickListener;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.MultiResult;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.view.ActionSheetDialog;
import com.vellanex.chan.view.AlertDialog;
import com.vellanex.chan.view.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils injection supplies the content view from activity_receive_address, fills the list view
 * field and binds the click handler for layout_add.
 */
@ContentView(R.layout.activity_receive_address)
public class ReceiveAddressActivity extends BaseActivity {

    @ViewInject(R.id.list_view)
    private PullToRefreshListView listView;

    /**
     * Rows shared by the adapter, the row-click handler and the loader; each row is a raw JSON
     * object keyed by field names such as address, name, mobile, is_default and id.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    /**
     * Null until init() builds it; the loader's success handler calls setData on it, so it must be
     * built before any load completes.
     */
    private CommonAdapter<Map<String, Object>> adapter = null;

    @Override
    protected void init() {

        setTitle("收货地址");

        // Only the pull-down gesture is enabled in this mode, so the empty pull-up handler below
        // is not reached.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new CommonAdapter<Map<String, Object>>(this, list, R.layout.cell_address) {
            @Override
            public void convert(ViewHolder holder, Map<String, Object> map) {

                // The casts expect these three fields to arrive as strings; a missing key passes
                // null to setText.
                holder.setText(R.id.txt_address, (String) map.get("address"))
                        .setText(R.id.txt_name, (String) map.get("name"))
                        .setText(R.id.txt_mobile, (String) map.get("mobile"));

                // is_default may arrive as a JSON boolean or as text, so it is parsed from
                // toString(); e.g. true or "true" show the default label, while false, "1" or any
                // other text give an empty label, as does a missing field.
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

                // The callback ends the refresh animation from onFinished, which xUtils calls
                // after success, error or cancellation, so the indicator always stops.
                getReceiveAddressList(new Callback() {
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the pull-to-refresh header occupies position 0
                final Map<String, Object> map = list.get(position - 1);
                // The tapped row is held in the final map so the nested listeners can read its id
                // after the sheet closes; the sheet offers set-default, delete and a cancel button
                // that does nothing.
                ActionSheetDialog dialog = new ActionSheetDialog(ReceiveAddressActivity.this)
                        .builder()
                        .addSheetItem("设为默认地址", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The dialog stays up until this request's onFinished dismisses
                                // it.
                                progressDialog.show();
                                // id may be a JSON number or text; toString() then parseLong turns
                                // either 12 or "12" into 12L.
                                Request request = Request.options()
                                        .setMethod(Method.POST)
                                        .setUrl(BaseUrl.Personal.setDefaultAddress)
                                        .addParameter("id", Long.parseLong(map.get("id").toString()))
                                        .build();
                                WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String json) {
                                        // The anonymous TypeReference subclass keeps the generic
                                        // SingleResult<String> type so fastjson can rebuild it;
                                        // the server message is shown whether or not the call
                                        // succeeded.
                                        SingleResult<String> result = JSON.parseObject(json, new TypeReference<SingleResult<String>>() {
                                        }.getType());
                                        ToastUtils.showShort(ReceiveAddressActivity.this, result.getMessage());
                                        // Only a success code reloads the list, with a null
                                        // callback because this request's own onFinished already
                                        // handles the progress dialog.
                                        if (result.getCode() == Code.SUCCESS.getStatus())
                                            getReceiveAddressList(null);
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        ToastUtils.showShort(ReceiveAddressActivity.this, ex.getMessage());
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
                        })
                        .addSheetItem("删除地址", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Deletion needs a second confirmation; the negative button does
                                // nothing and only the positive button sends the request.
                                new AlertDialog(ReceiveAddressActivity.this)
                                        .builder()
                                        .setTitle("温馨提示")
                                        .setMsg("确定要删除该地址吗？")
                                        .setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .setPositiveButton("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Same flow as setting the default but against
                                                // deleteAddress; a successful delete reloads the
                                                // list so the removed row disappears.
                                                progressDialog.show();
                                                Request request = Request.options()
                                                        .setMethod(Method.POST)
                                                        .setUrl(BaseUrl.Personal.deleteAddress)
                                                        .addParameter("id", Long.parseLong(map.get("id").toString()))
                                                        .build();
                                                WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
                                                    @Override
                                                    public void onSuccess(String json) {
                                                        SingleResult<String> result = JSON.parseObject(json, new TypeReference<SingleResult<String>>() {
                                                        }.getType());
                                                        ToastUtils.showShort(ReceiveAddressActivity.this, result.getMessage());
                                                        if (result.getCode() == Code.SUCCESS.getStatus())
                                                            getReceiveAddressList(null);
                                                    }

                                                    @Override
                                                    public void onError(Throwable ex, boolean isOnCallback) {
                                                        ToastUtils.showShort(ReceiveAddressActivity.this, ex.getMessage());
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
                                        })
                                        .show();
                            }
                        })
                        .setBtnText("取消", new OnDialogClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                dialog.show();
            }
        });

    }

    /**
     * xUtils binds this handler to layout_add only; the default branch ignores any other view.
     */
    @Event(R.id.layout_add)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add:
                Intent intent = new Intent(this, AddReceiveAddressActivity.class);
                // Nothing is reloaded here; onResume fetches the list again when this activity
                // comes back into view, which is how a newly added address appears.
                startActivity(intent, false);
                break;
            default:
                break;
        }
    }

    /**
     * Reloading on every resume keeps the list current after returning from other screens, at the
     * cost of one request each time the activity is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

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

        // No method is set here, so the Request builder's default applies.
        Request request = Request.options()
                .setUrl(BaseUrl.Personal.getReceiveAddressList)
                .build();
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // The list is cleared before parsing, so a non-success code leaves the screen
                // empty with the server's message rather than showing older rows.
                list.clear();
                MultiResult<Map<String, Object>> result = JSON.parseObject(json, new TypeReference<MultiResult<Map<String, Object>>>() {
                }.getType());
                if (result.getCode() == Code.SUCCESS.getStatus())
                    list.addAll(result.getData());
                else
                    ToastUtils.showShort(ReceiveAddressActivity.this, result.getMessage());
                // The same list instance is passed on every load, so the adapter and the row-click
                // handler keep reading one shared collection and positions match.
                adapter.setData(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ReceiveAddressActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // callback is optional: the reloads after set-default or delete pass null, while
                // onResume and pull-down pass one to close their indicators.
                if (callback != null)
                    callback.finish();
            }
        });
    }

}

/*
 * Confirms the purchase of one item handed over in the launching intent and posts the order to the
 * server. init shows the item with a fixed quantity of one. onResume loads the default delivery
 * address unless the user has already chosen one in the picker, whose reply comes back through
 * onActivityResult. The address, mobile and name fields hold whichever of those two sources
 * answered last, and buyItem sends them as they stand when pay is pressed. Each request shows the
 * progress dialog and dismisses it in onFinished, which xUtils calls after success, error or
 * cancellation.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.vellanex.chan.App;
import com.vellanex.chan.R;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Method;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_submit_order)
public class SubmitOrderActivity extends BaseActivity {

    @ViewInject(R.id.txt_item_title)
    private TextView txtItemTitle;
    @ViewInject(R.id.image_view)
    private ImageView imageView;
    @ViewInject(R.id.txt_num)
    private TextView txtNum;
    @ViewInject(R.id.txt_total)
    private TextView txtTotal;
    @ViewInject(R.id.txt_price)
    private TextView txtPrice;
    @ViewInject(R.id.txt_address)
    private TextView txtAddress;
    @ViewInject(R.id.txt_contact)
    private TextView txtContact;

    /**
     * Item id parsed in init and sent as item_id. price is the unit price, which is also the total
     * because quantity is fixed at 1.
     */
    private Long itemId;
    private int price;
    /**
     * address, mobile and name start null and are set by the default-address reply or by the
     * picker result.
     */
    private String address;
    private String mobile;
    private String name;

    private HashMap<String, Object> item = null;

    /**
     * True once the picker has returned an address. From then on onResume skips the
     * default-address fetch, which would otherwise overwrite the user's choice.
     */
    private boolean selectAddress = false;

    /**
     * Set once a missing default address has opened the address screen, so that returning from it
     * without one leaves the user here instead of opening it again.
     */
    private boolean openAddress = false;

    @Override
    protected void init() {
        setTitle("提交订单");

        // The extra must be a HashMap holding pic_url, id, price and title. id and price go
        // through toString, so they parse whether the JSON held a number or a string; price must
        // be a whole number or parseInt throws.
        item = (HashMap<String, Object>) getIntent().getSerializableExtra("item");
        x.image().bind(imageView, (String) item.get("pic_url"), App.imageOptions);
        itemId = Long.parseLong(item.get("id").toString());
        price = Integer.parseInt(item.get("price").toString());
        txtItemTitle.setText((String) item.get("title"));
        txtPrice.setText("价格：" + price);
        txtNum.setText("数量：1");
        // Html.fromHtml turns the font tag into red text, so a price of 120 shows as 总价：120 with
        // 120 in red.
        txtTotal.setText(Html.fromHtml(String.format("总价：<font color='#ff0000'>%d</font>", price)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On return from the picker, onActivityResult runs before onResume, so selectAddress is
        // already true and the chosen address is kept.
        if (!selectAddress) {
            getDefaultAddress();
        }
    }

    @Event({R.id.layout_receive_address, R.id.btn_pay})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_receive_address:
                Intent intent = new Intent(this, SelectReceiveAddressActivity.class);
                // Request code 1 is the case handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_pay:
                buyItem();
                break;
        }
    }

    private void buyItem() {
        progressDialog.show();

        // The order fields are packed into one JSON string and sent as the single form parameter
        // json.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("item_id", itemId);
        params.put("price", price);
        params.put("address", address);
        params.put("mobile", mobile);
        params.put("name", name);

        Request request = Request.options()
            .setUrl(BaseUrl.Order.buyItem)
            .setMethod(Method.POST)
            .addParameter("json", JSON.toJSONString(params))
            .build();

        WebUtils.execute(request, getLoginUser(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SingleResult<String> singleResult =
                    JSON.parseObject(result, new TypeReference<SingleResult<String>>(){}.getType());
                ToastUtils.showShort(SubmitOrderActivity.this, singleResult.getMessage());
                // The server message is toasted either way. Only a success code closes this
                // screen, so a failed order leaves it open to try again.
                if (singleResult.getCode() == Code.SUCCESS.getStatus()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(SubmitOrderActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // data is null when the picker closes without setting a result, for example on
                // back, and the current address then stays.
                if (data != null) {
                    selectAddress = true;
                    HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("address");
                    address = (String) map.get("address");
                    mobile = (String) map.get("mobile");
                    name = (String) map.get("name");
                    txtAddress.setText(address);
                    txtContact.setText(name + "  " + mobile);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the default address. On the first non-success code it opens the address screen
     * without finishing this one, so the user returns here and onResume fetches again.
     */
    private void getDefaultAddress() {
        progressDialog.show();

        Request request = Request.options().setUrl(BaseUrl.Personal.getDefaultAddress).build();

        WebUtils.execute(request, getLoginUser(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SingleResult<Map<String, Object>> singleResult =
                    JSON.parseObject(result, new TypeReference<SingleResult<Map<String, Object>>>(){}.getType());

                // On success the reply data is the address map, and its three fields replace
                // whatever this screen held.
                if (singleResult.getCode() == Code.SUCCESS.getStatus()) {
                    Map<String, Object> addr = singleResult.getData();
                    address = (String) addr.get("address");
                    mobile = (String) addr.get("mobile");
                    name = (String) addr.get("name");
                    txtAddress.setText(address);
                    txtContact.setText(name + "  " + mobile);
                } else {
                    ToastUtils.showShort(SubmitOrderActivity.this, singleResult.getMessage());
                    if (!openAddress) {
                        openAddress = true;
                        Intent intent = new Intent(SubmitOrderActivity.this, ReceiveAddressActivity.class);
                        startActivity(intent, false);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only toasts. The address screen is opened only for a non-success
                // code.
                ToastUtils.showShort(SubmitOrderActivity.this, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }
}

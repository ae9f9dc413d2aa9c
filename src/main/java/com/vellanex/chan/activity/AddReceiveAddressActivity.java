/*
 * New shipping-address form with a cascading region picker. Tapping the province, city or district
 * row fetches the child areas of the chosen parent (0 for the top level), lists their names in a
 * one-column picker, and stores the picked area map; picking a higher level clears the levels
 * below it. The add image in the title bar validates name, mobile and street, prefixes the picked
 * region names to the street text, and POSTs the address as one JSON parameter, finishing on a
 * success code.
 */
package com.vellanex.chan.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.MyOptionsPickerView;
import com.vellanex.chan.R;
import com.vellanex.chan.http.BaseUrl;
import com.vellanex.chan.http.Method;
import com.vellanex.chan.http.Request;
import com.vellanex.chan.http.WebUtils;
import com.vellanex.chan.result.Code;
import com.vellanex.chan.result.MultiResult;
import com.vellanex.chan.result.SingleResult;
import com.vellanex.chan.utils.StringUtils;
import com.vellanex.chan.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_receive_address)
public class AddReceiveAddressActivity extends BaseActivity {

    @ViewInject(R.id.edit_name)
    private EditText editName;

    @ViewInject(R.id.edit_mobile)
    private EditText editMobile;

    @ViewInject(R.id.txt_provice)
    private TextView txtProvince;

    @ViewInject(R.id.txt_city)
    private TextView txtCity;

    @ViewInject(R.id.txt_zone)
    private TextView txtZone;

    @ViewInject(R.id.edit_address)
    private EditText editAddress;

    @ViewInject(R.id.cb_default)
    private CheckBox cbDefault;

    /**
     * Area maps from the server's list, each read for its id and name; null means that level is
     * not picked yet.
     */
    private Map<String, Object> selectProvince;
    private Map<String, Object> selectCity;
    private Map<String, Object> selectZone;

    @Override
    protected void init() {
        setTitle("新增收货地址");
        // The title bar's right image acts as the submit button for this form.
        setRightImage(R.mipmap.add1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReceiveAddress();
            }
        });
    }

    /**
     * City needs a province and district needs a city; each lookup passes the parent's id,
     * converted through toString so any numeric type from the JSON map parses.
     */
    @Event({R.id.layout_province, R.id.layout_city, R.id.layout_zone})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_province:
                // Parent id 0 asks for the top-level provinces.
                getAreaByParentId(0L, 1);
                break;
            case R.id.layout_city:
                if (selectProvince == null) {
                    ToastUtils.showShort(this, "请先选择省份！");
                    return;
                }
                getAreaByParentId(Long.parseLong(selectProvince.get("id").toString()), 2);
                break;
            case R.id.layout_zone:
                if (selectCity == null) {
                    ToastUtils.showShort(this, "请先选择市！");
                    return;
                }
                getAreaByParentId(Long.parseLong(selectCity.get("id").toString()), 3);
                break;
        }
    }

    // type: 1 = province, 2 = city, 3 = district/county
    private void getAreaByParentId(Long parentId, final int type) {
        // A new picker is built on every tap from the fresh server list, so nothing is cached
        // between taps.
        progressDialog.show();
        Request request = Request.options()
                .setUrl(BaseUrl.Personal.getAreaByParentId)
                .addParameter("parentId", parentId)
                .build();
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                MultiResult<Map<String, Object>> result = JSON.parseObject(json, new TypeReference<MultiResult<Map<String, Object>>>() {}.getType());
                // On a non-success code the dialog closes with no message and no picker.
                if (result.getCode() == Code.SUCCESS.getStatus()) {
                    final List<Map<String, Object>> data = result.getData();
                    final MyOptionsPickerView singlePicker = new MyOptionsPickerView(AddReceiveAddressActivity.this);
                    // items is filled in the same order as data, so the picker index options1 maps
                    // straight back to data.get(options1).
                    ArrayList<String> items = new ArrayList<>();
                    for (Map<String, Object> map : data) {
                        items.add((String) map.get("name"));
                    }
                    singlePicker.setPicker(items);
                    // The title follows type, falling to the district label for any value other
                    // than 1 or 2.
                    singlePicker.setTitle(type == 1 ? "省份" : (type == 2 ? "市" : "区/县"));
                    singlePicker.setCyclic(false);
                    // Opens with the first area highlighted.
                    singlePicker.setSelectOptions(0);
                    singlePicker.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // Only options1 matters because the picker has one column.
                            switch (type) {
                                case 1:
                                    // A new province clears city and district and resets their
                                    // labels, so a city from the previous province is not kept.
                                    selectProvince = data.get(options1);
                                    txtProvince.setText("省份 " + selectProvince.get("name"));
                                    selectCity = null;
                                    txtCity.setText("市");
                                    selectZone = null;
                                    txtZone.setText("区/县");
                                    break;
                                case 2:
                                    // A new city clears only the district.
                                    selectCity = data.get(options1);
                                    txtCity.setText("市 " + selectCity.get("name"));
                                    selectZone = null;
                                    txtZone.setText("区/县");
                                    break;
                                case 3:
                                    // District is the last level, so nothing below it is reset.
                                    selectZone = data.get(options1);
                                    txtZone.setText("区/县 " + selectZone.get("name"));
                                    break;
                            }
                        }
                    });
                    singlePicker.show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport errors show the exception message and leave the current picks
                // unchanged.
                ToastUtils.showShort(AddReceiveAddressActivity.this, throwable.getMessage());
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

    private void addReceiveAddress() {
        String name = editName.getText().toString();
        String mobile = editMobile.getText().toString();
        String address = editAddress.getText().toString();

        // Region picks are optional: only name, mobile and street text are required.
        if (StringUtils.isBlank(name)) {
            ToastUtils.showShort(this, "请输入收货人姓名！");
            return;
        }
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShort(this, "请输入手机号码！");
            return;
        }
        if (StringUtils.isBlank(address)) {
            ToastUtils.showShort(this, "请输入详细地址！");
            return;
        }
        // Names are joined with no separator; e.g. province P, city C, no district and street 5
        // Road give PC5 Road.
        address = (selectProvince != null ? (String) selectProvince.get("name") : "")
                + (selectCity != null ? (String) selectCity.get("name") : "")
                + (selectZone != null ? (String) selectZone.get("name") : "")
                + address;
        boolean isDefault = cbDefault.isChecked();
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("address", address);
        // is_default is sent as a JSON boolean from the checkbox.
        params.put("is_default", isDefault);
        Request request = Request.options()
                .setUrl(BaseUrl.Personal.addReceiveAddress)
                .setMethod(Method.POST)
                .addParameter("json", JSON.toJSONString(params))
                .build();
        // The dialog is shown only after validation, and onFinished closes it on any outcome.
        progressDialog.show();
        WebUtils.execute(request, getLoginUser(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                SingleResult<String> result = JSON.parseObject(json, new TypeReference<SingleResult<String>>() {}.getType());
                ToastUtils.showShort(AddReceiveAddressActivity.this, result.getMessage());
                // A non-success code keeps the form open with the server's message shown.
                if (result.getCode() == Code.SUCCESS.getStatus()) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(AddReceiveAddressActivity.this, throwable.getMessage());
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
}

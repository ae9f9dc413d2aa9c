/*
 * Shows one shop item handed in by the caller and passes it on for ordering. init reads a
 * serialized HashMap from the intent extra "item", binds its pic_url through the xUtils image
 * loader, and fills the title and price views. The buy button sends the same map, under the same
 * key, to SubmitOrderActivity. pic_url and title are cast to String, so they must hold strings.
 */
package com.vellanex.chan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanex.chan.App;
import com.vellanex.chan.R;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品详情: 图片、标题和价格, 购买进入提交订单
 */
@ContentView(R.layout.activity_item_detail)
public class ItemDetailActivity extends BaseActivity {

    @ViewInject(R.id.image_view)
    private ImageView imageView;
    @ViewInject(R.id.txt_title)
    private TextView txtTitle;
    @ViewInject(R.id.txt_price)
    private TextView txtPrice;

    private HashMap<String, Object> item = null;

    @Override
    protected void init() {
        setTitle("商品详情");

        item = (HashMap<String, Object>) getIntent().getSerializableExtra("item");
        x.image().bind(imageView, (String) item.get("pic_url"), App.imageOptions);
        txtTitle.setText((String) item.get("title"));
        // price is not cast: string concatenation turns any value into text, so an Integer 30
        // shows as the prefix followed by 30.
        txtPrice.setText("福币：" + item.get("price"));
    }

    @Event(R.id.btn_buy)
    private void onClick(View v) {
        Intent intent = new Intent(this, SubmitOrderActivity.class);
        intent.putExtra("item", item);
        startActivity(intent, false);
    }
}

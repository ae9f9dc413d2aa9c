/*
 * Exercises the shop, order and address screens against the local API server. Before each test the
 * server is reset and the demo user logs in. Tests seed items, orders or addresses into API's
 * collections, then drive screens by clicks, pulls, dialogs and pickers, asserting on rendered
 * rows, toasts and the server's lists and balance. A result from a picking screen is handed over
 * with receiveResult. Calling pause then resume on an ActivityController brings a screen back to
 * the front, and the tests expect it to reload.
 */
package com.vellanex.chan;

import static apiserver.ApiServer.DEMO_MOBILE;
import static apiserver.ApiServer.DEMO_PASSWORD;
import static com.vellanex.chan.Harness.API;
import static com.vellanex.chan.Harness.await;
import static com.vellanex.chan.Harness.click;
import static com.vellanex.chan.Harness.clickText;
import static com.vellanex.chan.Harness.dialog;
import static com.vellanex.chan.Harness.list;
import static com.vellanex.chan.Harness.login;
import static com.vellanex.chan.Harness.next;
import static com.vellanex.chan.Harness.pull;
import static com.vellanex.chan.Harness.row;
import static com.vellanex.chan.Harness.rows;
import static com.vellanex.chan.Harness.start;
import static com.vellanex.chan.Harness.tap;
import static com.vellanex.chan.Harness.text;
import static com.vellanex.chan.Harness.toast;
import static com.vellanex.chan.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.MyOptionsPickerView;
import com.daimajia.slider.library.SliderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.chan.activity.AddReceiveAddressActivity;
import com.vellanex.chan.activity.ItemDetailActivity;
import com.vellanex.chan.activity.MyOrderActivity;
import com.vellanex.chan.activity.ReceiveAddressActivity;
import com.vellanex.chan.activity.SelectReceiveAddressActivity;
import com.vellanex.chan.activity.SubmitOrderActivity;
import com.vellanex.chan.fragment.ChangouFragment;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * MainActivity opened by the login in loginDemo; the tab and slider tests start from it.
     */
    private Activity main;

    @Before
    public void loginDemo() {
        API.reset();
        main = login(DEMO_MOBILE, DEMO_PASSWORD);
    }

    /**
     * Adds an address of user 1 whose street is the name plus "路1号"; "公司" gives "公司路1号", the text
     * the order screen shows when that address is the default.
     */
    private static void address(long id, String name, boolean isDefault) {
        API.addresses.add(new HashMap<>(Map.of("id", id, "user_id", 1L, "name", name, "mobile", "13700000000",
                "address", name + "路1号", "is_default", isDefault)));
    }

    /**
     * Returns the n-th server item, counted from 1, as a copy without its "top" key, so removing
     * the key leaves API.items unchanged; it is passed as the "item" extra.
     */
    private static HashMap<String, Object> item(int n) {
        HashMap<String, Object> item = new HashMap<>(API.items.get(n - 1));
        item.remove("top");
        return item;
    }

    /**
     * Returns the controller rather than the activity so a test can pause and resume the order
     * screen.
     */
    private static ActivityController<SubmitOrderActivity> submit(int item) {
        return Robolectric.buildActivity(SubmitOrderActivity.class, new Intent().putExtra("item", item(item))).setup();
    }

    @Test
    public void shopTabShowsSliderAndPagedItemsAndOpensDetail() {
        click(main, R.id.nav_changou);
        View shop = null;
        // Takes the view of whichever fragment is a ChangouFragment; the others leave shop
        // unchanged.
        for (android.support.v4.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            shop = f instanceof ChangouFragment ? f.getView() : shop;
        }
        PullToRefreshListView list = list(shop);
        await(() -> rows(list) == 10);
        // The first page has ten rows; row 0 is item 1 with its title and price.
        assertEquals(List.of("禅意好物1", "福币：10"), row(list, 0));
        // A pull up appends the next page, so row 10 is item 11 and the count reaches 20.
        pull(list, true);
        await(() -> rows(list) == 20);
        assertEquals("禅意好物11", row(list, 10).get(0));
        // A pull down reloads from the first page, dropping the appended rows.
        pull(list, false);
        await(() -> rows(list) == 10);
        // Row index 2 is the third item, so its detail shows 禅意好物3.
        tap(list, 2);
        assertEquals("禅意好物3", text(next(main, ItemDetailActivity.class), R.id.txt_title));
        SliderLayout slider = shop.findViewById(R.id.slider);
        // Waits until the slider holds three distinct slides; before its slides arrive, slides
        // returns fewer titles.
        await(() -> API.items.size() > 0 && slides(slider).size() == 3);
        assertEquals(Set.of("禅意好物1", "禅意好物2", "禅意好物3"), slides(slider));
        String shown = slider.getCurrentSlider().getDescription(); // the slider moves on by itself
        // Clicking the slide that was current opens the detail of that same item.
        click(slider.getCurrentSlider().getView());
        Activity detail = next(main, ItemDetailActivity.class);
        assertEquals(shown, text(detail, R.id.txt_title));
    }

    /**
     * Steps the slider four times and collects the "title" of the item bundled with each slide.
     * The set drops repeats, so three slides give three titles after wrapping round, and a fourth
     * slide would show as a fourth title.
     */
    private static Set<Object> slides(SliderLayout slider) {
        Set<Object> titles = new LinkedHashSet<>();
        try {
            for (int i = 0; i < 4; i++) {
                titles.add(((Map<?, ?>) slider.getCurrentSlider().getBundle().getSerializable("item")).get("title"));
                slider.moveNextPosition(false);
            }
        } catch (ArithmeticException noSlidesYet) {
            // the slider divides by its slide count
        }
        return titles;
    }

    @Test
    public void itemDetailShowsItemAndBuyOpensSubmitOrder() {
        // Item 4 is shown with the price 福币：40.
        Activity detail = Robolectric.buildActivity(ItemDetailActivity.class, new Intent().putExtra("item", item(4))).setup().get();
        assertEquals("福币：40", text(detail, R.id.txt_price));
        click(detail, R.id.btn_buy);
        assertEquals("禅意好物4", text(next(detail, SubmitOrderActivity.class), R.id.txt_item_title));
    }

    @Test
    public void submitOrderTakesDefaultOrPickedAddressAndPays() {
        // Four addresses, with 公司 as the only default.
        address(1001, "家", false);
        address(1002, "公司", true);
        address(1003, "学校", false);
        address(1004, "商场", false);
        ActivityController<SubmitOrderActivity> controller = submit(3);
        Activity submit = controller.get();
        // Item 3 costs 30, and with quantity 1 the total is also 30.
        assertEquals("价格：30 数量：1 总价：30", text(submit, R.id.txt_price) + " " + text(submit, R.id.txt_num) + " " + text(submit, R.id.txt_total));
        // The default address is loaded after setup, so the test waits for 公司's street.
        await(() -> text(submit, R.id.txt_address).equals("公司路1号"));
        click(submit, R.id.layout_receive_address);
        Activity select = next(submit, SelectReceiveAddressActivity.class);
        await(() -> rows(list(select.getWindow().getDecorView())) == 4);
        pull(list(select.getWindow().getDecorView()), false);
        // Tapping row 0 picks 家 and finishes the selection screen at once.
        tap(list(select.getWindow().getDecorView()), 0);
        assertTrue(select.isFinishing());
        // The two activities were built separately, so the selection's result intent is delivered
        // to the order screen by hand, with result code 1.
        shadowOf(submit).receiveResult(select.getIntent(), 1, shadowOf(select).getResultIntent());
        controller.pause().resume();
        // A condition that is already true makes await idle the main looper once.
        await(() -> true);
        // The picked address replaces the default one in both the address and the contact text.
        assertEquals("家路1号 家  13700000000", text(submit, R.id.txt_address) + " " + text(submit, R.id.txt_contact));
        assertEquals("购买成功", toast(() -> click(submit, R.id.btn_pay)));
        assertTrue(submit.isFinishing());
        assertEquals("家路1号", API.orders.get(0).get("address"));
        // The demo balance of 500 less item 3's price of 30 leaves 470.
        assertEquals(new BigDecimal(470), API.users.get(1L).balance);
    }

    @Test
    public void submitOrderWithoutDefaultAddressOrBalanceIsRefused() {
        // A list captures the controller built inside the toast lambda.
        List<ActivityController<SubmitOrderActivity>> started = new java.util.ArrayList<>();
        // With no addresses at all, setup toasts and then opens the address list screen.
        assertEquals("请先设置默认收货地址", toast(() -> started.add(submit(3))));
        ActivityController<SubmitOrderActivity> controller = started.get(0);
        next(controller.get(), ReceiveAddressActivity.class);
        // Each resume without a default toasts again, but only the first check opened another
        // screen.
        assertEquals("请先设置默认收货地址", toast(() -> controller.pause().resume()));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        address(1001, "家", true);
        // Once a default exists, a resume loads its address.
        controller.pause().resume();
        await(() -> text(controller.get(), R.id.txt_address).equals("家路1号"));
        API.down = true;
        // With the server down, paying shows the HTTP status text as a toast.
        assertEquals("Service Unavailable", toast(() -> click(controller.get(), R.id.btn_pay)));
        API.down = false;
        API.users.get(1L).balance = new BigDecimal(20);
        // A balance of 20 is below item 3's price of 30, so payment is refused; the screen stays
        // open and no order is stored.
        assertEquals("余额不足", toast(() -> click(controller.get(), R.id.btn_pay)));
        assertFalse(controller.get().isFinishing());
        assertTrue(API.orders.isEmpty());
    }

    @Test
    public void myOrdersNewestFirstWithStatusTextAndPaging() {
        for (int i = 1; i <= 12; i++) {
            // Twelve orders with ids 2001 to 2012, price i, and status cycling 1 to 4: order 12
            // gets (12 - 1) % 4 + 1 = 4, order 11 gets 3, order 10 gets 2 and order 9 gets 1.
            API.orders.add(new HashMap<>(Map.of("id", 2000L + i, "user_id", 1L, "title", "单" + i, "price", i, "pic_url", "", "status", (i - 1) % 4 + 1)));
        }
        PullToRefreshListView list = list(start(MyOrderActivity.class).getWindow().getDecorView());
        await(() -> rows(list) == 10);
        // Newest first, so row 0 is order 12, and status 4 shows as 已收货.
        assertEquals(List.of("单12", "价格：12", "数量：1", "状态：已收货"), row(list, 0));
        assertEquals("状态：已发货 状态：已付款 状态：新订单", row(list, 1).get(3) + " " + row(list, 2).get(3) + " " + row(list, 3).get(3));
        API.down = true;
        // A failed pull up toasts the error; the retry that follows loads the remaining two
        // orders.
        assertEquals("Service Unavailable", toast(() -> pull(list, true)));
        API.down = false;
        pull(list, true);
        await(() -> rows(list) == 12);
        // A pull down reloads the first page only, back to ten rows.
        pull(list, false);
        await(() -> rows(list) == 10);
    }

    @Test
    public void receiveAddressesSetDefaultDeleteCancelAndAdd() {
        address(1001, "家", false);
        address(1002, "公司", true);
        ActivityController<ReceiveAddressActivity> controller = Robolectric.buildActivity(ReceiveAddressActivity.class).setup();
        PullToRefreshListView list = list(controller.get().getWindow().getDecorView());
        await(() -> rows(list) == 2);
        // Row 1 is 公司, the default, added second.
        assertTrue(row(list, 1).contains("默认地址"));
        tap(list, 0);
        // Tapping a row opens an options dialog; choosing 设为默认地址 moves the default mark from row 1
        // to row 0.
        clickText(dialog("设为默认地址").getWindow().getDecorView(), "设为默认地址");
        await(() -> rows(list) == 2 && row(list, 0).contains("默认地址") && !row(list, 1).contains("默认地址"));
        tap(list, 1);
        clickText(dialog("删除地址").getWindow().getDecorView(), "删除地址");
        // Deletion asks for confirmation in a second dialog before the address is removed on the
        // server.
        clickText(dialog("确定要删除该地址吗？").getWindow().getDecorView(), "确定");
        await(() -> rows(list) == 1 && API.addresses.size() == 1);
        tap(list, 0);
        clickText(dialog("取消").getWindow().getDecorView(), "取消");
        // Cancelling closes the options dialog, so none with that option is showing.
        assertNull(dialog("设为默认地址"));
        click(controller.get(), R.id.layout_add);
        next(controller.get(), AddReceiveAddressActivity.class);
        // The address is added on the server directly; the resume that follows must reload the
        // list to show it.
        address(1003, "学校", false);
        controller.pause().resume();
        await(() -> rows(list) == 2);
        API.down = true;
        assertEquals("Service Unavailable", toast(() -> pull(list, false)));
        // A failed reload toasts and keeps the two rows already shown.
        assertEquals(2, rows(list));
    }

    /**
     * Opens the picker behind the given layout, waits until it is the latest dialog and showing,
     * sets the first wheel to index and confirms. Only that first wheel is changed.
     */
    private static void pick(Activity add, int layout, int index) {
        click(add, layout);
        await(() -> ShadowDialog.getLatestDialog() instanceof MyOptionsPickerView && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup content = picker.findViewById(android.R.id.content);
        ((NumberPicker) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).setValue(index);
        clickText(content, "确定");
    }

    @Test
    public void addAddressPicksAreasAndSavesDefault() {
        Activity add = start(AddReceiveAddressActivity.class);
        // City and district are refused until a province and then a city are chosen.
        assertEquals("请先选择省份！", toast(() -> click(add, R.id.layout_city)));
        assertEquals("请先选择市！", toast(() -> click(add, R.id.layout_zone)));
        // Province index 1 gives 浙江省, city index 0 gives 杭州市 and district index 1 gives 上城区, as
        // the assertions show.
        pick(add, R.id.layout_province, 1);
        assertEquals("省份 浙江省", text(add, R.id.txt_provice));
        pick(add, R.id.layout_city, 0);
        assertEquals("市 杭州市", text(add, R.id.txt_city));
        pick(add, R.id.layout_zone, 1);
        assertEquals("区/县 上城区", text(add, R.id.txt_zone));
        View save = add.findViewById(R.id.image_view_right);
        int[] fields = {R.id.edit_name, R.id.edit_mobile, R.id.edit_address};
        String[] toasts = {"请输入收货人姓名！", "请输入手机号码！", "请输入详细地址！"};
        String[] values = {"张三", "13700000000", "文三路8号"};
        // Each save toasts for the first empty field, which is then filled, in the order name,
        // mobile, detail address.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(toasts[i], toast(() -> click(save)));
            type(add, fields[i], values[i]);
        }
        ((CheckBox) add.findViewById(R.id.cb_default)).setChecked(true);
        assertEquals("添加成功", toast(() -> click(save)));
        assertTrue(add.isFinishing());
        // The stored address joins province, city, district and the typed detail.
        assertEquals("浙江省杭州市上城区文三路8号", API.addresses.get(0).get("address"));
        assertEquals(true, API.addresses.get(0).get("is_default"));
    }
}

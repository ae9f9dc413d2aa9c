/*
 * Exercises the wallet screens against the local API server as the demo user, who starts each test
 * with a balance of 500. Tests seed cash-out accounts into API.accounts, then drive the cash-out,
 * account, recharge and wallet screens, checking toasts, balances and the server's stored rows. A
 * result from the account picker is delivered by hand with receiveResult. Pause then resume stands
 * for coming back to a screen, which the tests expect to reload.
 */
package com.vellanex.chan;

import static apiserver.ApiServer.DEMO_MOBILE;
import static apiserver.ApiServer.DEMO_PASSWORD;
import static com.vellanex.chan.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.chan.activity.AddCashAccountActivity;
import com.vellanex.chan.activity.CashAccountActivity;
import com.vellanex.chan.activity.CashActivity;
import com.vellanex.chan.activity.MyWalletActivity;
import com.vellanex.chan.activity.RechargeActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Before
    public void loginDemo() {
        API.reset();
        login(DEMO_MOBILE, DEMO_PASSWORD);
    }

    /**
     * Adds a cash-out account of user 1, copied into a HashMap so the entry can be changed later.
     */
    private static void account(long id, String account, String name) {
        API.accounts.add(new HashMap<>(Map.of("id", id, "user_id", 1L, "account", account, "name", name)));
    }

    @Test
    public void cashOutWithPickedAccountTakesBalanceAndWalletShowsIt() {
        account(3001, "a@x.com", "张三");
        account(3002, "b@x.com", "李四");
        ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
        // The wallet shows the balance without waiting, as the login already left it at 500.
        assertEquals("500", text(wallet.get(), R.id.txt_balance));
        click(wallet.get(), R.id.btn_cash);
        Activity cash = next(wallet.get(), CashActivity.class);
        assertEquals("500", text(cash, R.id.txt_balance));
        // The first account is preselected and shown as account(name).
        await(() -> text(cash, R.id.txt_select_account).equals("a@x.com(张三)"));
        click(cash, R.id.txt_select_account);
        Activity accounts = next(cash, CashAccountActivity.class);
        PullToRefreshListView list = list(accounts.getWindow().getDecorView());
        await(() -> rows(list) == 2);
        assertEquals(List.of("b@x.com", "李四"), row(list, 1));
        // Tapping row 1 picks 李四's account and finishes the picker.
        tap(list, 1);
        assertTrue(accounts.isFinishing());
        // The picker's result intent is delivered to the cash-out screen by hand, with result code
        // 1, because the two activities were built separately.
        shadowOf(cash).receiveResult(accounts.getIntent(), 1, shadowOf(accounts).getResultIntent());
        assertEquals("b@x.com(李四)", text(cash, R.id.txt_select_account));
        assertEquals("请输入提现金额！", toast(() -> click(cash, R.id.btn_cash)));
        type(cash, R.id.edit_cash, "600");
        // 600 is more than the balance of 500, so it is refused and the server balance is
        // unchanged.
        assertEquals("余额不足", toast(() -> click(cash, R.id.btn_cash)));
        assertEquals(new BigDecimal(500), API.users.get(1L).balance);
        type(cash, R.id.edit_cash, "120");
        API.down = true;
        assertEquals("Service Unavailable", toast(() -> click(cash, R.id.btn_cash)));
        API.down = false;
        assertEquals("提现申请已提交", toast(() -> click(cash, R.id.btn_cash)));
        // A cash-out of 120 leaves 500 - 120 = 380, and the stored request names the picked
        // account 3002.
        await(() -> text(cash, R.id.txt_balance).equals("380"));
        assertEquals(3002L, API.cashes.get(0).get("account_id"));
        // The wallet shows the new balance only after it is resumed.
        wallet.pause().resume();
        assertEquals("380", text(wallet.get(), R.id.txt_balance));
    }

    @Test
    public void cashOutWithoutAccountIsRefused() {
        Activity cash = start(CashActivity.class);
        // With no accounts seeded, nothing is preselected, so cash-out is refused.
        assertEquals("请选择到账支付宝！", toast(() -> click(cash, R.id.btn_cash)));
    }

    @Test
    public void rechargeOrderStaysUnpaid() {
        Activity wallet = start(MyWalletActivity.class);
        click(wallet, R.id.btn_recharge);
        Activity recharge = next(wallet, RechargeActivity.class);
        assertEquals("请输入充值金额！", toast(() -> click(recharge, R.id.btn_recharge)));
        type(recharge, R.id.edit_money, "50");
        assertEquals("充值订单已创建，等待支付", toast(() -> click(recharge, R.id.btn_recharge)));
        assertTrue(recharge.isFinishing());
        // The recharge is stored unpaid and the balance stays at 500.
        assertEquals(false, API.recharges.get(0).get("paid"));
        assertEquals(new BigDecimal(500), API.users.get(1L).balance);
    }

    @Test
    public void cashAccountsDeleteAddAndReload() {
        account(3001, "a@x.com", "张三");
        account(3002, "b@x.com", "李四");
        ActivityController<CashAccountActivity> controller = Robolectric.buildActivity(CashAccountActivity.class).setup();
        PullToRefreshListView list = list(controller.get().getWindow().getDecorView());
        await(() -> rows(list) == 2);
        ListView rows = list.getRefreshableView();
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        clickText(dialog("删除").getWindow().getDecorView(), "删除");
        clickText(dialog("确定要删除该账户吗？").getWindow().getDecorView(), "确定");
        await(() -> rows(list) == 1 && API.accounts.size() == 1);
        assertEquals("b@x.com", row(list, 0).get(0));
        click(controller.get(), R.id.layout_add);
        next(controller.get(), AddCashAccountActivity.class);
        // The account is added on the server directly; the resume must reload the list to show it.
        account(3003, "c@x.com", "王五");
        controller.pause().resume();
        await(() -> rows(list) == 2);
        account(3004, "d@x.com", "赵六");
        // A pull down reloads as well, picking up the fourth account for three rows.
        pull(list, false);
        await(() -> rows(list) == 3);
    }

    @Test
    public void addCashAccountSavesItAndCloses() {
        Activity add = start(AddCashAccountActivity.class);
        // Each press reports the first empty field in turn, name and then account, and only with
        // both filled is the account saved and the screen finished.
        assertEquals("请输入姓名！", toast(() -> click(add, R.id.btn_add)));
        type(add, R.id.edit_name, "张三");
        assertEquals("请输入支付宝账号！", toast(() -> click(add, R.id.btn_add)));
        type(add, R.id.edit_account, "a@x.com");
        assertEquals("添加成功", toast(() -> click(add, R.id.btn_add)));
        assertTrue(add.isFinishing());
        assertEquals("a@x.com", API.accounts.get(0).get("account"));
    }
}

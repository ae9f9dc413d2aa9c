/*
 * Robolectric tests that drive the account screens against the test API server: login,
 * registration with SMS codes, password reset and change, the main tabs, the version check,
 * settings, feedback and promotion. Each test types into fields and clicks views through Harness
 * helpers, then checks toasts, started activities and the server's stored state.
 */
package com.vellanex.chan;

import static apiserver.ApiServer.DEMO_MOBILE;
import static apiserver.ApiServer.DEMO_PASSWORD;
import static com.vellanex.chan.Harness.API;
import static com.vellanex.chan.Harness.await;
import static com.vellanex.chan.Harness.click;
import static com.vellanex.chan.Harness.clickText;
import static com.vellanex.chan.Harness.dialog;
import static com.vellanex.chan.Harness.login;
import static com.vellanex.chan.Harness.next;
import static com.vellanex.chan.Harness.start;
import static com.vellanex.chan.Harness.text;
import static com.vellanex.chan.Harness.toast;
import static com.vellanex.chan.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.vellanex.chan.activity.AccountActivity;
import com.vellanex.chan.activity.FeedbackActivity;
import com.vellanex.chan.activity.ForgetPwdActivity;
import com.vellanex.chan.activity.LoginActivity;
import com.vellanex.chan.activity.MainActivity;
import com.vellanex.chan.activity.MyOrderActivity;
import com.vellanex.chan.activity.MyWalletActivity;
import com.vellanex.chan.activity.ReceiveAddressActivity;
import com.vellanex.chan.activity.RegisterActivity;
import com.vellanex.chan.activity.SettingActivity;
import com.vellanex.chan.activity.TuiguangActivity;
import com.vellanex.chan.activity.WebViewActivity;
import com.vellanex.chan.fragment.ChangouFragment;
import com.vellanex.chan.fragment.ChanyueFragment;
import com.vellanex.chan.fragment.PersonalFragment;

import io.rong.imkit.RongIM;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void reset() {
        // Tests change passwords, codes, tokens and users on the shared server, so it is reset
        // before each one.
        API.reset();
    }

    /**
     * Types values[i] into the field ids[i]; values needs at least as many entries as ids.
     */
    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], values[i]);
        }
    }

    @Test
    public void loginStoresUserAndOpensMainOrShowsServerMessage() {
        Activity login = start(LoginActivity.class);
        fill(login, new int[]{R.id.edit_mobile, R.id.edit_password}, DEMO_MOBILE, "wrong");
        // A wrong password keeps the user on the login screen and shows the server's message as a
        // toast.
        assertEquals("手机号或密码错误", toast(() -> click(login, R.id.btn_login)));
        type(login, R.id.edit_password, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        // With the right password, login opens MainActivity and finishes itself.
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksBlankFields() {
        Activity login = start(LoginActivity.class);
        // Empty fields are caught in order before any request is made: mobile first, then
        // password.
        assertEquals("请输入手机号！", toast(() -> click(login, R.id.btn_login)));
        type(login, R.id.edit_mobile, DEMO_MOBILE);
        assertEquals("请输入密码！", toast(() -> click(login, R.id.btn_login)));
    }

    @Test
    public void registerWithCodeFromServerLogCreatesUser() {
        Activity reg = start(RegisterActivity.class);
        type(reg, R.id.edit_mobile, "13900000001");
        click(reg, R.id.btn_code);
        // Sending a code disables the button and shows a countdown. Idling the main looper for 61
        // seconds lets the countdown end, which restores the label and makes the button clickable
        // again.
        await(() -> !reg.findViewById(R.id.btn_code).isClickable());
        assertTrue(text(reg, R.id.btn_code).endsWith("秒后重发"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(reg, R.id.btn_code));
        assertTrue(reg.findViewById(R.id.btn_code).isClickable());
        // A made-up code is refused; the real one is read from the server's codes map, where it
        // was stored when it was sent.
        fill(reg, new int[]{R.id.edit_code, R.id.edit_password, R.id.edit_nickname}, "000000x", "pw1", "新人");
        assertEquals("验证码错误", toast(() -> click(reg, R.id.btn_register)));
        type(reg, R.id.edit_code, API.codes.get("13900000001"));
        assertEquals("注册成功", toast(() -> click(reg, R.id.btn_register)));
        assertTrue(reg.isFinishing());
        // Logging in with the new account shows that the user was created.
        login("13900000001", "pw1");
    }

    @Test
    public void registerChecksBlankFields() {
        Activity reg = start(RegisterActivity.class);
        assertEquals("请输入手机号！", toast(() -> click(reg, R.id.btn_code)));
        int[] ids = {R.id.edit_mobile, R.id.edit_code, R.id.edit_password, R.id.edit_nickname};
        String[] toasts = {"请输入手机号！", "请输入验证码！", "请输入密码！", "请输入昵称！"};
        // Each round clicks while the next field is still empty, expects that field's toast, then
        // fills it. This checks the fields in the order mobile, code, password, nickname.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(toasts[i], toast(() -> click(reg, R.id.btn_register)));
            type(reg, ids[i], "1");
        }
    }

    @Test
    public void forgottenPasswordResetsIt() {
        Activity login = start(LoginActivity.class);
        click(login, R.id.txt_forget_password);
        Activity forget = next(login, ForgetPwdActivity.class);
        assertEquals("请输入手机号！", toast(() -> click(forget, R.id.btn_reset)));
        type(forget, R.id.edit_mobile, DEMO_MOBILE);
        assertEquals("请输入验证码！", toast(() -> click(forget, R.id.btn_reset)));
        click(forget, R.id.btn_code);
        // The code request completes asynchronously, so the test waits until the server holds a
        // code for the number.
        await(() -> API.codes.containsKey(DEMO_MOBILE));
        type(forget, R.id.edit_code, API.codes.get(DEMO_MOBILE));
        assertEquals("请输入密码！", toast(() -> click(forget, R.id.btn_reset)));
        type(forget, R.id.edit_password, "newpw");
        assertEquals("密码已重置", toast(() -> click(forget, R.id.btn_reset)));
        assertTrue(forget.isFinishing());
        Activity again = start(LoginActivity.class);
        fill(again, new int[]{R.id.edit_mobile, R.id.edit_password}, DEMO_MOBILE, DEMO_PASSWORD);
        // After the reset the old password is refused, and only the new one logs in.
        assertEquals("手机号或密码错误", toast(() -> click(again, R.id.btn_login)));
        login(DEMO_MOBILE, "newpw");
    }

    /**
     * Returns the only fragment that is not hidden and fails if two are visible at once; returns
     * null if every fragment is hidden.
     */
    private static Fragment shown(FragmentActivity a) {
        Fragment visible = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void mainTabsSwitchAndImConnectsAndVersionDialogShows() {
        FragmentActivity main = (FragmentActivity) login(DEMO_MOBILE, DEMO_PASSWORD);
        // After login, the chat tab is shown first and the IM client's current user id is the demo
        // mobile.
        assertTrue(shown(main) instanceof ChanyueFragment);
        assertEquals(DEMO_MOBILE, RongIM.getInstance().getCurrentUserId());
        // The version dialog appears asynchronously with the description of the server's newest
        // version, and pressing update must open that version's URL.
        await(() -> dialog("修复了一些问题，体验更流畅") != null);
        clickText(dialog("修复了一些问题，体验更流畅").getWindow().getDecorView(), "立即更新");
        assertEquals(API.newestVersion.get("url"), shadowOf(main).getNextStartedActivity().getDataString());
        int[] tabs = {R.id.nav_changou, R.id.nav_personal, R.id.nav_chanyue};
        Class<?>[] fragments = {ChangouFragment.class, PersonalFragment.class, ChanyueFragment.class};
        // Clicking each tab in turn, then idling the looper so the fragment transaction runs, must
        // show only that tab's fragment and check its radio button.
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragments[i].isInstance(shown(main)));
            assertTrue(((android.widget.RadioButton) main.findViewById(tabs[i])).isChecked());
        }
    }

    @Test
    public void noVersionDialogWhenNewestIsInstalled() {
        // Setting the newest name to the installed versionName, 1.0, makes ViewUtils skip the
        // dialog.
        API.newestVersion.put("name", "1.0");
        login(DEMO_MOBILE, DEMO_PASSWORD);
        // The test waits until the server holds the user's token, then idles one second so pending
        // work can run before it checks that no dialog appeared.
        await(() -> API.users.get(1L).token != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog("修复了一些问题，体验更流畅"));
    }

    @Test
    public void profileTabShowsNicknameAndOpensEachScreen() {
        Activity main = login(DEMO_MOBILE, DEMO_PASSWORD);
        click(main, R.id.nav_personal);
        shadowOf(Looper.getMainLooper()).idle();
        // The profile tab shows the demo user's nickname from the server.
        assertEquals("禅友", text(main, R.id.txt_nickname));
        int[] rows = {R.id.layout_order, R.id.layout_receive_address, R.id.layout_wallet, R.id.layout_tuiguang, R.id.layout_setting};
        Class<?>[] screens = {MyOrderActivity.class, ReceiveAddressActivity.class, MyWalletActivity.class, TuiguangActivity.class, SettingActivity.class};
        // Each profile row must start its own screen, checked by the class name in the next
        // started intent.
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsOpenScreensAndLogOutFinishesEverything() {
        Activity main = login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity setting = start(SettingActivity.class);
        // The version row shows the installed versionName, which is 1.0 under test.
        assertEquals("1.0", text(setting, R.id.txt_version));
        click(setting, R.id.layout_account);
        next(setting, AccountActivity.class);
        click(setting, R.id.layout_feedback);
        next(setting, FeedbackActivity.class);
        click(setting, R.id.layout_about);
        Activity about = next(setting, WebViewActivity.class);
        assertEquals("关于我们", text(about, R.id.txt_title));
        // The about row opens the web screen with its title and a fixed about-page address.
        assertEquals("http://www.baidu.com", shadowOf((android.webkit.WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(setting, R.id.btn_exit);
        clickText(dialog("确实要退出吗？").getWindow().getDecorView(), "确定");
        next(setting, LoginActivity.class);
        // Confirming log out must finish every open screen and start the login screen, and a fresh
        // launch also lands on LoginActivity.
        assertTrue(main.isFinishing() && setting.isFinishing() && about.isFinishing());
        assertEquals(".activity.LoginActivity", landingFromLauncher());
    }

    private static String landingFromLauncher() {
        Activity launcher = start(com.vellanex.chan.activity.LauchActivity.class);
        // Idles three seconds so the launcher can start its next screen, then returns that
        // screen's short class name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(launcher).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void changePasswordRefusesWrongOldOneThenChangesIt() {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity account = start(AccountActivity.class);
        assertEquals("请输入旧密码！", toast(() -> click(account, R.id.btn_update)));
        type(account, R.id.edit_old_pwd, "bad");
        assertEquals("请输入新密码！", toast(() -> click(account, R.id.btn_update)));
        type(account, R.id.edit_new_pwd, "pw2");
        // With both fields filled but a wrong old password, the server refuses and both fields are
        // emptied; the test checks this by joining their texts.
        assertEquals("旧密码错误", toast(() -> click(account, R.id.btn_update)));
        assertEquals("", text(account, R.id.edit_old_pwd) + text(account, R.id.edit_new_pwd));
        fill(account, new int[]{R.id.edit_old_pwd, R.id.edit_new_pwd}, DEMO_PASSWORD, "pw2");
        assertEquals("密码修改成功", toast(() -> click(account, R.id.btn_update)));
        assertTrue(account.isFinishing());
        // The changed password then logs in.
        login(DEMO_MOBILE, "pw2");
    }

    @Test
    public void feedbackIsKeptAndFieldEmptied() {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity feedback = start(FeedbackActivity.class);
        assertEquals("请输入内容！", toast(() -> click(feedback, R.id.btn_submit)));
        type(feedback, R.id.edit_content, "很好用");
        assertEquals("感谢您的反馈", toast(() -> click(feedback, R.id.btn_submit)));
        // The server stores the content, and the field is emptied for the next entry.
        assertEquals("很好用", API.feedbacks.get(0).get("content"));
        assertEquals("", text(feedback, R.id.edit_content));
    }

    @Test
    public void callsWithStaleTokenAreRefused() {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        Activity feedback = start(FeedbackActivity.class);
        // Replacing the token on the server, as if the user had logged in elsewhere, makes the
        // next call fail, and nothing is stored.
        API.users.get(1L).token = "logged-in-elsewhere";
        type(feedback, R.id.edit_content, "很好用");
        assertEquals("登录已失效，请重新登录", toast(() -> click(feedback, R.id.btn_submit)));
        assertTrue(API.feedbacks.isEmpty());
    }

    @Test
    public void promotionShowsUserIdThatNewUsersRegisterUnder() {
        login(DEMO_MOBILE, DEMO_PASSWORD);
        // The promotion screen shows the demo user's id, 1. A new user who registers with 1 in the
        // parent id field is saved with parentId 1.
        assertEquals("推广ID：1", text(start(TuiguangActivity.class), R.id.txt_user_id));
        Activity reg = start(RegisterActivity.class);
        fill(reg, new int[]{R.id.edit_mobile, R.id.edit_password, R.id.edit_nickname, R.id.edit_parent_id}, "13900000002", "pw", "徒弟", "1");
        click(reg, R.id.btn_code);
        await(() -> API.codes.containsKey("13900000002"));
        type(reg, R.id.edit_code, API.codes.get("13900000002"));
        assertEquals("注册成功", toast(() -> click(reg, R.id.btn_register)));
        assertEquals(Long.valueOf(1), API.users.values().stream().filter(u -> u.mobile.equals("13900000002")).findFirst().get().parentId);
    }
}

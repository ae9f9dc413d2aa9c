/*
 * Drives the chat screens of the app against the local API server under Robolectric. Each test
 * first seeds users, contacts or friend applies into the server's collections, then logs in
 * through the login screen. It then clicks, types and pulls lists, and asserts on rows, toasts,
 * started intents and the server's state. After every network action, Harness.await idles the main
 * looper until the awaited condition holds, so assertions wait on the reply rather than on a fixed
 * delay.
 */
package com.vellanex.chan;

import static apiserver.ApiServer.DEMO_MOBILE;
import static apiserver.ApiServer.DEMO_PASSWORD;
import static com.vellanex.chan.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import apiserver.ApiServer.User;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellanex.chan.activity.AddContactActivity;
import com.vellanex.chan.activity.FriendApplyActivity;
import com.vellanex.chan.activity.MainActivity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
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
public class ChatJobsTest {

    /**
     * A second user seeded before each test; the tests log in as the demo user, whom they address
     * as user 1 in API.users.
     */
    private User ming;

    @Before
    public void seed() {
        // API is a static shared by every test class, so without the reset, users and applies from
        // an earlier test would still be there when ming is added.
        API.reset();
        ming = API.addUser("13900000009", "pw", "小明", null);
    }

    /**
     * As used here this is the contact list on MainActivity's chat tab, reloaded by a pull down.
     */
    private static PullToRefreshListView contacts(Activity main) {
        return list(main.getWindow().getDecorView());
    }

    /**
     * Adds an apply addressed to user 1 whose content is "我是" plus the sender's nickname;
     * apply(4001, ming) gives "我是小明". The map is copied into a HashMap because Map.of alone cannot
     * be changed.
     */
    private void apply(long id, User from) {
        API.applies.add(new HashMap<>(Map.of("id", id, "user_id", 1L, "from_id", from.id, "content", "我是" + from.nickname)));
    }

    @Test
    public void chatTabListsContactsAndStartsPrivateChat() {
        // The contact is recorded in both directions, ming to user 1 and user 1 to ming.
        ming.contacts.add(1L);
        API.users.get(1L).contacts.add(ming.id);
        // Nine more contacts, 友0 to 友8 with mobiles 13900000010 to 13900000018, give user 1 ten
        // contacts in all, the row count awaited below.
        for (int i = 0; i < 9; i++) {
            API.users.get(1L).contacts.add(API.addUser("1390000001" + i, "pw", "友" + i, null).id);
        }
        Activity main = login(DEMO_MOBILE, DEMO_PASSWORD);
        PullToRefreshListView list = contacts(main);
        await(() -> rows(list) == 10);
        assertEquals(List.of("小明"), row(list, 0));
        // tap adds one to the index because the list's position 0 is its pull-to-refresh header.
        tap(list, 0);
        Uri chat = shadowOf(main).getNextStartedActivity().getData();
        // With the query cleared only the conversation URI is left; the chat is addressed by
        // ming's mobile, not by his numeric id.
        assertEquals("rong://com.vellanex.chan/conversation/private", chat.buildUpon().clearQuery().build().toString());
        assertEquals("13900000009 小明", chat.getQueryParameter("targetId") + " " + chat.getQueryParameter("title"));
        // The user-info cache is filled after the tap returns, so the test waits for ming's entry
        // instead of reading it at once.
        await(() -> RongIM.getInstance().getUserInfoFromCache("13900000009") != null);
        assertEquals("小明", RongIM.getInstance().getUserInfoFromCache("13900000009").getName());
        // A contact added after the first load appears only once a pull down reloads the list,
        // which takes it from 10 to 11 rows.
        API.users.get(1L).contacts.add(API.addUser("13900000008", "pw", "小红", null).id);
        pull(list, false);
        await(() -> rows(list) == 11);
    }

    @Test
    public void addContactSearchesAndSendsApply() {
        Activity main = login(DEMO_MOBILE, DEMO_PASSWORD);
        // The right-hand image on main's title bar opens the add-contact screen.
        click(main.findViewById(R.id.image_view_right));
        Activity add = next(main, AddContactActivity.class);
        assertEquals("请输入手机号码！", toast(() -> click(add, R.id.btn_search)));
        type(add, R.id.edit_mobile, "13900000009");
        click(add, R.id.btn_search);
        await(() -> add.findViewById(R.id.layout_user).getVisibility() == View.VISIBLE);
        assertEquals("小明", text(add, R.id.txt_nickname));
        // The apply goes to the searched user, and its content carries the demo user's nickname,
        // "我是禅友".
        assertEquals("好友申请已发送", toast(() -> click(add, R.id.btn_add)));
        assertEquals(ming.id, API.applies.get(0).get("user_id"));
        assertEquals("我是禅友", API.applies.get(0).get("content"));
        // A search for an unknown mobile both toasts and hides the earlier result panel.
        type(add, R.id.edit_mobile, "13911111111");
        assertEquals("该用户不存在", toast(() -> click(add, R.id.btn_search)));
        assertEquals(View.GONE, add.findViewById(R.id.layout_user).getVisibility());
    }

    @Test
    public void friendRequestsAgreeRefuseAndReload() {
        User hong = API.addUser("13900000008", "pw", "小红", null);
        apply(4001, ming);
        apply(4002, hong);
        Activity main = login(DEMO_MOBILE, DEMO_PASSWORD);
        clickText(main.getWindow().getDecorView(), "好友申请消息");
        Activity applies = next(main, FriendApplyActivity.class);
        PullToRefreshListView list = list(applies.getWindow().getDecorView());
        await(() -> rows(list) == 2);
        // A row shows the sender's nickname, the apply text and the texts of its two buttons.
        assertEquals(List.of("小明", "我是小明", "同意", "拒绝"), row(list, 0));
        click(rowView(list, 0).findViewById(R.id.btn_agree));
        // Agreeing removes ming's apply, leaving only 小红's.
        await(() -> rows(list) == 1 && row(list, 0).get(0).equals("小红"));
        pull(contacts(main), false);
        // After agreeing, the demo user's reloaded contact list holds exactly ming.
        await(() -> rows(contacts(main)) == 1 && row(contacts(main), 0).get(0).equals("小明"));
        apply(4003, ming);
        pull(list, false);
        await(() -> rows(list) == 2);
        // Row 0 here is 小红's apply 4002, because once it is refused only 小明's 4003 remains, on
        // screen and on the server.
        click(rowView(list, 0).findViewById(R.id.btn_refuse));
        await(() -> rows(list) == 1 && API.applies.size() == 1 && row(list, 0).get(0).equals("小明"));
        Activity mingsMain = login("13900000009", "pw");
        // Agreeing made the contact two-way: ming's own list shows the demo user, 禅友.
        await(() -> rows(contacts(mingsMain)) == 1 && row(contacts(mingsMain), 0).get(0).equals("禅友"));
    }

    @Test
    public void imConnectsWithStoredTokenAndDisconnectsOnLeaving() {
        // A list collects the activity because the lambda passed to toast cannot assign a local
        // variable.
        List<Activity> main = new ArrayList<>();
        assertEquals(DEMO_MOBILE, toast(() -> main.add(login(DEMO_MOBILE, DEMO_PASSWORD))));
        assertEquals(DEMO_MOBILE, RongIM.getInstance().getCurrentUserId());
        // A second MainActivity built and destroyed leaves RongIM with no current user.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        again.destroy();
        assertNull(RongIM.getInstance().getCurrentUserId());
        // With user 1's stored token replaced, the next login toasts "token无效" instead of the
        // mobile.
        API.users.get(1L).rongToken = "";
        assertEquals("token无效", toast(() -> main.add(login(DEMO_MOBILE, DEMO_PASSWORD))));
    }
}

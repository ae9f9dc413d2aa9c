package com.vellanex.chan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared by the job tests: the API stand-in on a local port over HTTPS, screens, clicks and waiting for callbacks. */
public final class Harness {

    public static final ApiServer API = new ApiServer();

    static {
        try {
            System.setProperty("chan.api", "127.0.0.1:" + API.start(0));
            // the device trusts the stand-in's certificate, as it would a real server's
            System.setProperty("javax.net.ssl.trustStore", API.keyStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.STORE_PASSWORD);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Harness() {
    }

    /** Idles the main looper until the condition holds (HTTP callbacks arrive from xUtils' threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits for the activity to start another one, then starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(intent[0].getComponent().getClassName(), intent[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Logs in through the login screen; returns the MainActivity it opens. */
    public static Activity login(String mobile, String password) {
        Activity login = start(com.vellanex.chan.activity.LoginActivity.class);
        type(login, R.id.edit_mobile, mobile);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        return next(login, com.vellanex.chan.activity.MainActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static long lastClick;

    /** Clicks as a person would: xUtils' @Event drops a click that comes within 300 ms of the last one. */
    public static void click(View view) {
        long wait = lastClick + 310 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastClick = System.currentTimeMillis();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the action, waits for the toast it brings and returns its text. */
    public static String toast(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The showing dialog whose texts include the text, or null. */
    public static Dialog dialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** Clicks the view showing the text under root. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertTrue(text, view != null);
        click(view);
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Pulls the list as a person would: down to reload, up for more; then scrolls it before the reply. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshListView list, boolean up) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) field.get(list);
            if (up) {
                listener.onPullUpToRefresh(list);
            } else {
                listener.onPullDownToRefresh(list);
            }
            list.getRefreshableView().scrollListBy(list.getHeight());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PullToRefreshListView list(View root) {
        return root.findViewById(R.id.list_view);
    }

    private static ListAdapter adapter(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** The list's row count; 0 before a screen that sets its adapter on each response has had one. */
    public static int rows(PullToRefreshListView list) {
        return list.getRefreshableView().getAdapter() == null ? 0 : adapter(list).getCount();
    }

    /** Row i of the list, as its adapter draws it. */
    public static View rowView(PullToRefreshListView list, int i) {
        return adapter(list).getView(i, null, list.getRefreshableView());
    }

    /** The texts that row i of the list shows. */
    public static List<String> row(PullToRefreshListView list, int i) {
        return texts(rowView(list, i));
    }

    /** Taps row i; the list's position 0 is the pull-to-refresh header. */
    public static void tap(PullToRefreshListView list, int i) {
        list.getRefreshableView().performItemClick(null, i + 1, i);
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            CharSequence t = ((TextView) root).getText().length() > 0 ? ((TextView) root).getText() : ((TextView) root).getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}

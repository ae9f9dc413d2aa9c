/*
 * Runs the launcher against a freshly reset local API server and prints the server address, the
 * screen the launcher lands on and that screen's visible texts. It asserts nothing.
 */
package com.vellanex.chan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vellanex.chan.activity.LauchActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher activity under Robolectric against the API stand-in; prints where it lands. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Harness.API.reset(); // starts the stand-in and points the app at it
        System.out.println("API stand-in: " + System.getProperty("chan.api"));
        Activity launcher = Robolectric.buildActivity(LauchActivity.class).setup().get();
        // Advancing the looper three seconds lets the launcher's delayed start run before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String next = shadowOf(launcher).getNextStartedActivity().getComponent().getClassName();
        // Robolectric records the start but does not run it, so the landed activity is built from
        // its class name here.
        Activity landed = Robolectric.buildActivity(classOf(next)).setup().get();
        // An always-true condition makes await idle the main looper once, so replies already in
        // can update the landed screen.
        Harness.await(() -> true);
        System.out.println("Landed on: " + landed.getClass().getSimpleName());
        System.out.println("Texts: " + Harness.texts(landed.getWindow().getDecorView()));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

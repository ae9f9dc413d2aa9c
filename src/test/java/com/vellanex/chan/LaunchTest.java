/*
 * Checks where the launcher leads. With the server reset and no login it starts LoginActivity;
 * after a login through the login screen, a freshly built launcher starts MainActivity instead.
 */
package com.vellanex.chan;

import static com.vellanex.chan.Harness.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import apiserver.ApiServer;

import com.vellanex.chan.activity.LauchActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void reset() {
        Harness.API.reset();
    }

    private static String landing() {
        Activity launcher = Robolectric.buildActivity(LauchActivity.class).setup().get();
        // Advancing the main looper three seconds runs work the launcher posts with a delay,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(launcher).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void launchGoesToLoginWithoutUserAndToMainWithOne() {
        assertEquals(".activity.LoginActivity", landing());
        login(ApiServer.DEMO_MOBILE, ApiServer.DEMO_PASSWORD);
        assertEquals(".activity.MainActivity", landing());
    }
}

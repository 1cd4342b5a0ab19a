package com.syvolor;

import android.app.Activity;

import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher under Robolectric (the host), against the backend stand-in on a
 * loopback port; prints what the first screen shows. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestHost.startServer(Integer.getInteger("server.port", 0));
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("Backend stand-in: " + server.url());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : TestHost.texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        TestHost.stopServer(server);
    }
}

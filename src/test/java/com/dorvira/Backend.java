package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dorvira.activity.MainActivity;
import com.dorvira.activity.WelcomeActivity;
import com.dorvira.network.FileCache;
import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Test helpers: the backend stand-in, waiting on the app's threads, and the app's start. */
public final class Backend {
    private static BackendServer server;

    public static synchronized BackendServer server() throws Exception {
        if (server == null) {
            server = new BackendServer(new File("stubs/server"));
            server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_host)).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; the app's threads post back to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app from the launcher as Android does and returns the home screen it opens. */
    public static MainActivity home() throws Exception {
        return home(() -> { });
    }

    /** The home screen when the gallery request gets no answer, after its network toast. */
    static MainActivity homeWithoutAnswer() throws Exception {
        MainActivity main = home(() -> {
            FileCache.getInstance().clear();
            RunTime.Set("gallery_index", "http://127.0.0.1:1/gallery/index");
        });
        await(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        return main;
    }

    /** The same, with a step run after the app has set itself up and before the home screen opens. */
    static MainActivity home(Runnable beforeHome) throws Exception {
        return homeScreen(beforeHome).get();
    }

    /** The same as its controller, through which Android's later calls (a new intent) arrive. */
    static ActivityController<MainActivity> homeScreen(Runnable beforeHome) throws Exception {
        server();
        Intent launcher = LaunchTest.launch(WelcomeActivity.class);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).create().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        beforeHome.run();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }
}

/*
 * Checks the launch path the way the home screen would start the app, by resolving the package's
 * launcher intent each time. On a first start, WelcomeActivity starts nothing until the main
 * looper is advanced past its delay. It then opens MainActivity with IsFirstBoot set to true. A
 * second launch in the same test opens MainActivity straight away with IsFirstBoot false, using
 * state left by the first run. The second test resets the stored version code and leaves before
 * the delay runs out, so nothing may be started.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dorvira.activity.MainActivity;
import com.dorvira.activity.WelcomeActivity;
import com.dorvira.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1: the launcher starts WelcomeActivity, which opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Asks the package manager for the app's launcher intent and asserts that it targets the
     * expected activity, which ties each test to the manifest's launcher entry. If no launcher
     * intent exists, this line fails with a NullPointerException rather than an assertion error.
     */
    static Intent launch(Class<? extends Activity> expected) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstStartShowsWelcomeThenHomeWithOverlay() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch(WelcomeActivity.class)).create().get();
        // Right after create the jump to the home screen is still a delayed main-looper message,
        // so no activity has been started yet.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Robolectric's paused main looper runs delayed messages only when it is advanced, and
        // 5500 ms takes it past the welcome delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("IsFirstBoot", false));
        assertTrue(welcome.isFinishing());

        // This second launch runs in the same test, so it sees the state the first run stored and
        // goes straight to home. The default of true passed to getBooleanExtra makes the check
        // fail if the extra is missing.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class, launch(WelcomeActivity.class)).setup().get();
        Intent direct = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), direct.getComponent().getClassName());
        assertFalse(direct.getBooleanExtra("IsFirstBoot", true));
        assertTrue(again.isFinishing());
    }

    @Test
    public void leavingTheWelcomeEarlyOpensNothing() {
        // Setting the stored version code to 0 puts the app back on the first-start path, so the
        // delayed jump is scheduled again.
        SharedPreferencesUtils.SetVersionCode(RuntimeEnvironment.getApplication(), 0);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch(WelcomeActivity.class)).create();
        controller.get().onBackPressed();
        // The activity is backed out of and then destroyed before the looper is advanced. Idling
        // past the delay must then start nothing, and the check reads the application's shadow
        // because the activity is gone.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

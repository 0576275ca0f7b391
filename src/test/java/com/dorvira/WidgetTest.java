/*
 * Covers the countdown widget in a process where no activity has run. Creating a widget through
 * ShadowAppWidgetManager makes the provider schedule a repeating 10000 ms alarm, and that alarm's
 * PendingIntent targets CountDownWidgetService. The test runs the service by hand: the first start
 * fetches the slogan into RunTime gSlogon, and the second start renders the days left and the
 * slogan. Changing the server's slogan and starting the service twice more leaves the widget text
 * unchanged. The test then checks that a tap opens WelcomeActivity, that adding and deleting log
 * analytics events, and that the disabled broadcast cancels the alarm.
 */
package com.dorvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvira.activity.WelcomeActivity;
import com.dorvira.utils.RunTime;
import com.dorvira.widget.CountDownWidgetPrivider;
import com.dorvira.widget.CountDownWidgetService;
import com.google.gson.JsonObject;
import com.melnelix.gklz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/** Job 15: the home-screen widget, in a process where no activity has run. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Reads the text of one TextView inside the widget view that the shadow manager inflated.
     */
    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetShowsDaysLeftAndTheSloganFetchedOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first gallery is the server's current one, and its slogan is the text the widget is
        // expected to show.
        JsonObject today = Backend.server().data.getAsJsonArray("galleries").get(0).getAsJsonObject();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CountDownWidgetPrivider.class, R.layout.widget_4x2_countdown);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Peeking leaves the alarm scheduled, so the final isEmpty check shows a real
        // cancellation.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(10000, alarm.getIntervalMs());
        // getSavedIntent recovers the intent wrapped in the alarm's PendingIntent.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(new ComponentName(app, CountDownWidgetService.class), service.getComponent());

        CountDownWidgetService running = Robolectric.buildService(CountDownWidgetService.class, service).create().get();
        // Each start gets a distinct startId, as Android would assign.
        running.onStartCommand(service, 0, 1);
        // The first start fetches asynchronously, so the test waits until gSlogon has been filled.
        Backend.await(() -> RunTime.Get("gSlogon") != null);
        running.onStartCommand(service, 0, 2);
        View widget = widgets.getViewFor(id);
        assertEquals(HomeTest.daysToExam(), text(widget, R.id.txtWidgetLeftDays));
        assertEquals("不忘初心，方得始终", text(widget, R.id.txtWidgetSlogan));

        String slogan = today.get("slogan").getAsString();
        // The slogan is changed here and restored in finally, so the other tests see the original
        // server data.
        today.addProperty("slogan", "换了一句");
        try {
            running.onStartCommand(service, 0, 3);
            // The sleep gives a background request time to finish and idle flushes the main-looper
            // callbacks. If the service had fetched again, the new slogan would show by the fourth
            // start.
            Thread.sleep(300);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            running.onStartCommand(service, 0, 4);
            assertEquals("不忘初心，方得始终", text(widgets.getViewFor(id), R.id.txtWidgetSlogan));
        } finally {
            today.addProperty("slogan", slogan);
        }

        // Clicking the inflated view fires the PendingIntent set on countdownLayout.
        widgets.getViewFor(id).findViewById(R.id.countdownLayout).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        CountDownWidgetPrivider provider = (CountDownWidgetPrivider) widgets.getAppWidgetProviderFor(id);
        provider.onAppWidgetOptionsChanged(app, AppWidgetManager.getInstance(app), id, new Bundle());
        provider.onDeleted(app, new int[] {id});
        // Analytics events are checked through the log under the MobclickAgent tag. The log text
        // is passed as the assertion message, so a failure shows what was logged.
        String events = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(events, events.contains("onEvent add_widget") && events.contains("onEvent delete_widget"));
        // The last widget gone, Android sends the disabled broadcast: the alarm stops.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

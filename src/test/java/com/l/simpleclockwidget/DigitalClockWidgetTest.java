/*
 * Checks the widget provider and its UpdateTimeService against a simulated host. Saved preferences
 * decide which images the service shows, and the service arms an alarm on the next whole minute.
 * Disabling the provider clears that alarm, and a time-change broadcast starts a redraw at once.
 * An update with no widgets starts nothing, while the backup provider starts its own service by
 * class with the UPDATE_TIME action. Alarms and started services are read through Robolectric
 * shadows of the one application.
 */
package com.l.simpleclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home-screen widget: its update service, the minute alarm and the broadcasts it answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalClockWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    @Test
    public void serviceDrawsSavedSettingsAndArmsTheNextMinute() {
        // Written before the widget exists, so the first service run reads them; ampm off and
        // hide_date on should leave both of those images GONE.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit()
                .putBoolean(app.getString(R.string.saved_ampm), false)
                .putBoolean(app.getString(R.string.saved_hide_date), true).commit();
        shadowOf(manager).createWidget(DigitalClockWidget.class, R.layout.widget_image);
        long before = System.currentTimeMillis();

        View widget = WidgetHost.runStartedService();

        assertTrue(WidgetHost.bitmap(widget, R.id.imgtime).getWidth() > 5);
        assertEquals(View.GONE, widget.findViewById(R.id.imgdate).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.imgampm).getVisibility());
        // The trigger time must fall on second 0 of a minute, e.g. a start at 12:34:20.5 arms
        // 12:35:00. It must be later than the start and at most 61 s after it, which leaves a
        // second for the run itself.
        long next = alarms().peekNextScheduledAlarm().triggerAtTime;
        assertEquals(0, next / 1000 % 60);
        assertTrue(next > before && next <= before + 61000);
    }

    @Test
    public void disablingCancelsTheAlarm() {
        shadowOf(manager).createWidget(DigitalClockWidget.class, R.layout.widget_image);
        WidgetHost.runStartedService();
        new DigitalClockWidget().onDisabled(app);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void timeSetBroadcastRedrawsAtOnce() {
        shadowOf(manager).createWidget(DigitalClockWidget.class, R.layout.widget_image);
        // Drops the service that createWidget started, so the one found afterwards can only come
        // from the broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WidgetHost.bitmap(WidgetHost.runStartedService(), R.id.imgtime).getWidth() > 5);
    }

    @Test
    public void updateWithNoWidgetPlacedStartsNothing() {
        // With an empty id array, the provider must start no service at all.
        new DigitalClockWidget().onUpdate(app, manager, new int[0]);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backupWidgetStartsItsServiceByClassToDrawAtOnce() {
        // Unlike the main provider, the backup provider starts its service even with an empty id
        // array.
        new DigitalClockWidget_backup().onUpdate(app, manager, new int[0]);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DigitalClockWidget_backup.UpdateTimeService.class.getName(), started.getComponent().getClassName());
        assertEquals(DigitalClockWidget_backup.UpdateTimeService.UPDATE_TIME, started.getAction());
    }
}

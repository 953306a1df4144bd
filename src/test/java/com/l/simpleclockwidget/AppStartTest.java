/*
 * Starts the app the way a launcher would and checks both things a user sees: the settings screen
 * and a placed widget. The launch intent from the package manager must name MainActivity, and the
 * three preview images must be drawn. Once a widget is registered with the shadow
 * AppWidgetManager, WidgetHost runs the service that registration started and applies the
 * RemoteViews it sent. All three widget images must then be visible and drawn.
 */
package com.l.simpleclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app as a user starts it: the launcher opens the settings screen, and a placed widget draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensSettingsWithPreviewAndPlacedWidgetDraws() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.imgtime, R.id.imgdate, R.id.imgampm}) {
            // A width above 5 pixels is the test's sign that text was drawn into the bitmap.
            assertTrue(WidgetHost.bitmap(activity.findViewById(R.id.preview_layout), id).getWidth() > 5);
        }

        // Registering the widget runs the provider's update, which starts the service;
        // runStartedService depends on that service already being queued.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(DigitalClockWidget.class, R.layout.widget_image);
        View widget = WidgetHost.runStartedService();
        for (int id : new int[]{R.id.imgtime, R.id.imgdate, R.id.imgampm}) {
            assertEquals(View.VISIBLE, widget.findViewById(id).getVisibility());
            assertTrue(WidgetHost.bitmap(widget, id).getWidth() > 5);
        }
    }
}

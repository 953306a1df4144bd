/*
 * Acts as the home-screen host in the tests. runStartedService takes the next started-service
 * intent and requires it to be the widget's UpdateTimeService. It replaces AppWidgetManager's
 * binder service with a proxy that keeps the RemoteViews passed to updateAppWidgetProvider, runs
 * the service once, and inflates those views into a new FrameLayout. bitmap reads the image an
 * ImageView shows, and callers must register a widget first so that a service has been started.
 */
package com.l.simpleclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * Plays the launcher for the tests: runs the UpdateTimeService that the widget started, catches
 * the RemoteViews it hands to AppWidgetManager by ComponentName and applies them to a view.
 */
final class WidgetHost {

    static View runStartedService() {
        Application context = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(context).getNextStartedService();
        // Fails with the unexpected intent in the message, instead of letting a later step fail
        // less clearly.
        if (!DigitalClockWidget.UpdateTimeService.class.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("started " + started);
        }
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // store the views.
        RemoteViews[] drawn = new RemoteViews[1];
        ReflectionHelpers.setField(AppWidgetManager.getInstance(context), "mService",
                Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(), new Class<?>[]{IAppWidgetService.class},
                        (proxy, method, args) -> {
                            // In updateAppWidgetProvider(ComponentName, RemoteViews), args[1] is
                            // the views; the proxy answers every call with null.
                            if (method.getName().equals("updateAppWidgetProvider")) drawn[0] = (RemoteViews) args[1];
                            return null;
                        }));
        // handleIntent runs the service on this thread, so drawn[0] is set when it returns. If no
        // provider update reached the proxy, drawn[0] stays null and apply fails.
        Robolectric.buildIntentService(DigitalClockWidget.UpdateTimeService.class, started).create().handleIntent();
        return drawn[0].apply(context, new FrameLayout(context));
    }

    static Bitmap bitmap(View root, int id) {
        // Expects the image to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }
}

/*
 * Covers MainActivity's settings screen through its public fields and methods. Saved preferences
 * load into the temp_ fields, the switches and the preview at start. The colour picker's result
 * and switch changes redraw the preview, and UpdateTimeSize and UpdateDateSize clamp their input.
 * Save writes every setting back, broadcasts a widget update naming each placed widget, and
 * finishes with RESULT_OK. prefs opens the same private file the activity uses, named by a string
 * resource.
 */
package com.l.simpleclockwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.stream.IntStream;

/** The settings screen: loading, colour, switches, size rules and Save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private MainActivity start() {
        // setup() runs the whole start-up lifecycle through to visible, so the preview is already
        // drawn when a test looks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Searches only inside the preview layout, so the images checked are the preview's own.
     */
    private static View preview(Activity activity, int id) {
        return activity.findViewById(R.id.preview_layout).findViewById(id);
    }

    @Test
    public void startLoadsSavedValuesIntoSwitchesAndPreview() {
        // Stored before start so the activity reads them while starting. The saved size of 90 is
        // why the time image ends up shorter than the 155 default.
        prefs().edit().putString(context.getString(R.string.saved_font), "font/waltdisney.ttf")
                .putInt(context.getString(R.string.saved_time_size), 90)
                .putBoolean(context.getString(R.string.saved_ampm), false)
                .putBoolean(context.getString(R.string.saved_tfhr), true)
                .putBoolean(context.getString(R.string.saved_hide_date), true).commit();
        MainActivity activity = start();

        assertEquals("font/waltdisney.ttf", activity.temp_font);
        assertEquals(90, (int) activity.temp_time_size);
        assertFalse(((SwitchCompat) activity.findViewById(R.id.ampm)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.tfhr)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.hide_date)).isChecked());
        assertEquals(View.GONE, preview(activity, R.id.imgdate).getVisibility());
        assertEquals(View.GONE, preview(activity, R.id.imgampm).getVisibility());
        assertTrue(WidgetHost.bitmap(activity.findViewById(R.id.preview_layout), R.id.imgtime).getHeight() < 155);
    }

    @Test
    public void colourPickerIsSeededAndItsChoiceReachesThePreview() {
        MainActivity activity = start();
        activity.findViewById(R.id.color_picker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the most recently shown dialog; its hex field is seeded with the current
        // colour, white.
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText hex = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        assertEquals("FFFFFFFF", hex.getText().toString());

        // The field is focused before typing so that the picker takes up the typed hex as its
        // colour.
        hex.requestFocus();
        hex.setText("FF00FF00");
        // android.R.id.button1 is the dialog's positive button.
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0xFF00FF00, (int) activity.temp_color);
        Bitmap time = WidgetHost.bitmap(activity.findViewById(R.id.preview_layout), R.id.imgtime);
        int[] pixels = new int[time.getWidth() * time.getHeight()];
        time.getPixels(pixels, 0, time.getWidth(), 0, 0, time.getWidth(), time.getHeight());
        // At least one pixel must carry exactly the chosen colour; edge pixels may be blended, but
        // the glyph body is not.
        assertTrue(IntStream.of(pixels).anyMatch(p -> p == 0xFF00FF00));
    }

    @Test
    public void colourFromAnotherDialogIsIgnored() {
        MainActivity activity = start();
        // Dialog id 1 is not the picker's id (the Save test uses 0), so the colour stays white.
        activity.onColorSelected(1, 0xFFFF0000);
        assertEquals(0xFFFFFFFF, (int) activity.temp_color);
    }

    @Test
    public void switchesChangeThePreview() {
        // A zone where the hour is 15, so the 24-hour "15:mm" is wider than the 12-hour "3:mm".
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Finds the whole-hour offset that makes local time 15:xx. For UTC hour 9, (15 - 9 + 36) %
        // 24 - 12 = 6, giving GMT+6; for UTC hour 20 it gives -5. The +36 keeps the dividend
        // positive, and results lie in -12..+11.
        int offset = ((15 - utcHour + 36) % 24) - 12;
        TimeZone zone = TimeZone.getDefault();
        // The zone is set before start so the activity draws a 15:xx time.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        MainActivity activity = start();
        // Measured with the default switches, which the test expects to draw the 12-hour "3:mm".
        int width12 = WidgetHost.bitmap(activity.findViewById(R.id.preview_layout), R.id.imgtime).getWidth();

        ((SwitchCompat) activity.findViewById(R.id.tfhr)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.ampm)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.hide_date)).setChecked(true);
        // Restored once the switches have redrawn the preview, which keeps its 15:mm drawing;
        // later tests see the original zone.
        TimeZone.setDefault(zone);

        assertTrue(WidgetHost.bitmap(activity.findViewById(R.id.preview_layout), R.id.imgtime).getWidth() > width12);
        assertEquals(View.GONE, preview(activity, R.id.imgampm).getVisibility());
        assertEquals(View.GONE, preview(activity, R.id.imgdate).getVisibility());
    }

    @Test
    public void sizesAreClampedToTheirRanges() {
        MainActivity activity = start();
        // The time size is kept within 0..300 and the date size within 0..100; values outside go
        // to the nearer end.
        activity.UpdateTimeSize(450);
        assertEquals(300, (int) activity.temp_time_size);
        activity.UpdateTimeSize(-5);
        assertEquals(0, (int) activity.temp_time_size);
        activity.UpdateDateSize(140);
        assertEquals(100, (int) activity.temp_date_size);
        activity.UpdateDateSize(-1);
        assertEquals(0, (int) activity.temp_date_size);
    }

    @Test
    public void saveStoresSettingsUpdatesEveryWidgetAndCloses() {
        // The id is kept to check that the update broadcast names exactly this widget.
        int widget = shadowOf(AppWidgetManager.getInstance(context)).createWidget(DigitalClockWidget.class, R.layout.widget_image);
        MainActivity activity = start();
        activity.UpdateFont("font/counterstrike.ttf");
        activity.UpdateDateFormat("dd MMM yyyy");
        activity.onColorSelected(0, 0xFF123456);
        activity.UpdateTimeSize(120);
        activity.UpdateDateSize(40);
        ((SwitchCompat) activity.findViewById(R.id.ampm)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.tfhr)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.hide_date)).setChecked(true);

        activity.findViewById(R.id.save).performClick();

        SharedPreferences prefs = prefs();
        assertEquals("font/counterstrike.ttf", prefs.getString(context.getString(R.string.saved_font), null));
        assertEquals("dd MMM yyyy", prefs.getString(context.getString(R.string.saved_date), null));
        assertEquals(0xFF123456, prefs.getInt(context.getString(R.string.saved_color), 0));
        assertEquals(120, prefs.getInt(context.getString(R.string.saved_time_size), 0));
        assertEquals(40, prefs.getInt(context.getString(R.string.saved_date_size), 0));
        assertFalse(prefs.getBoolean(context.getString(R.string.saved_ampm), true));
        assertTrue(prefs.getBoolean(context.getString(R.string.saved_tfhr), false));
        assertTrue(prefs.getBoolean(context.getString(R.string.saved_hide_date), false));

        // The first broadcast sent must be ACTION_APPWIDGET_UPDATE, addressed to
        // DigitalClockWidget, carrying this widget's id.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(DigitalClockWidget.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[]{widget}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

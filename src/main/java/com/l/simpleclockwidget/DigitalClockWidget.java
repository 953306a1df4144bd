/*
 * Keeps a home-screen clock widget current by drawing text into bitmaps once a minute. While at
 * least one widget instance exists, the provider starts UpdateTimeService. The service reads font,
 * colour, size and format choices from shared preferences, draws the time, date and AM/PM images
 * into one RemoteViews and pushes it to every instance. It then sets an alarm for the next minute
 * boundary that runs it again. A clock-change broadcast restarts this cycle at once, and removing
 * the last widget cancels the pending alarm built by createClockUpdateIntent.
 */
package com.l.simpleclockwidget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class DigitalClockWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Passing null ids is fine because onUpdate looks up the instances itself. This draws the
        // first widget right away.
        onUpdate(context, mgr, null);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        super.onDisabled(context);
        AlarmManager am =
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Builds the same service PendingIntent that setUpdateAlarm schedules, so the pending run
        // is cancelled and the minute loop stops.
        am.cancel(UpdateTimeService.createClockUpdateIntent(context));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        super.onUpdate(context, mgr, appWidgetIds);
        ComponentName widgetName = new ComponentName(context.getPackageName(),
                getClass().getName());
        // Returning here skips the service run, so no alarm is set and the loop never starts
        // without a widget.
        if (mgr.getAppWidgetIds(widgetName).length == 0)
            return; // no digital clock on the home screen, no need to update
        Intent intent = new Intent(context, UpdateTimeService.class);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // After the wall clock is changed, the pending RTC alarm may be far from the new next
        // minute, so the widget is redrawn and the alarm reset at once. Every other action goes to
        // the base class, which dispatches the update, enabled and disabled callbacks.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            onUpdate(context, mgr, null);
        } else {
            super.onReceive(context, intent);
        }
    }


    /**
     * IntentService handles each start on a worker thread and stops itself when done, so each
     * alarm yields one redraw and one new alarm.
     */
    public static final class UpdateTimeService extends IntentService {

        public UpdateTimeService() {
            super("ClockWidgetUpdateService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            updateTime();
            setUpdateAlarm();
        }

        private void setUpdateAlarm () {
            Calendar time = Calendar.getInstance();
            // Clearing the seconds and adding a minute turns 10:41:37 into 10:42:00, the next
            // minute boundary. Milliseconds are left unchanged.
            time.set(Calendar.SECOND, 0);
            time.add(Calendar.MINUTE, 1);
            AlarmManager am =
                    (AlarmManager)getSystemService(ALARM_SERVICE);
            // From API 19, plain set is inexact and may be delivered late, so setExact is used
            // there. RTC alarms don't wake the device, so a sleeping device redraws when it wakes.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                am.setExact(AlarmManager.RTC, time.getTimeInMillis(), createClockUpdateIntent(UpdateTimeService.this));
            } else {
                am.set(AlarmManager.RTC, time.getTimeInMillis(), createClockUpdateIntent(UpdateTimeService.this));
            }

        }

        /**
         * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this same
         * intent, so scheduling and cancelling refer to one alarm.
         */
        public static PendingIntent createClockUpdateIntent(Context context) {
            return PendingIntent.getService(context, 0,
                    new Intent(context, UpdateTimeService.class),
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }

        private void updateTime() {

            // Each read falls back to a default when its key is absent: white text, time size 155,
            // date size 65, AM/PM shown, time_format_notf chosen, and date visible.
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
            String saved_font = sharedPref.getString(getString(R.string.saved_font),"font/steiner.ttf");
            Integer saved_color = sharedPref.getInt(getString(R.string.saved_color),Color.WHITE);
            String saved_date = sharedPref.getString(getString(R.string.saved_date),getString(R.string.date_format));
            Integer saved_time_size = sharedPref.getInt(getString(R.string.saved_time_size),155);
            Integer saved_date_size = sharedPref.getInt(getString(R.string.saved_date_size),65);
            Boolean saved_ampm = sharedPref.getBoolean(getString(R.string.saved_ampm),true);
            Boolean saved_tfhr = sharedPref.getBoolean(getString(R.string.saved_tfhr),false);
            Boolean saved_hide_date = sharedPref.getBoolean(getString(R.string.saved_hide_date),false);

            // Build the widget update for today
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            RemoteViews updateViews = new RemoteViews(getPackageName(),
                    R.layout.widget_image);

            //  Time w/o AM/PM

            String time;

            if (saved_tfhr){
                time = DateFormat.format(getString(R.string.time_format_tf), calendar).toString();
            }else{
                time = DateFormat.format(getString(R.string.time_format_notf), calendar).toString();
            }

            String date = DateFormat.format(saved_date,calendar).toString();

            drawText(saved_time_size,time,saved_font,R.id.imgtime,saved_color,updateViews);

            // Visibility is set in both branches, so the date view follows the current preference
            // whether it was just turned on or off.
            if (!saved_hide_date){
                updateViews.setViewVisibility(R.id.imgdate,View.VISIBLE);
                drawText(saved_date_size,date,saved_font,R.id.imgdate,saved_color,updateViews);
            }else{
                updateViews.setViewVisibility(R.id.imgdate,View.GONE);
            }

            if (saved_ampm) {
                String ampm = DateFormat.format("a", calendar).toString();
                // The marker uses half the time size with integer division, so 155 gives 77.
                drawText(saved_time_size / 2, ampm, saved_font, R.id.imgampm, saved_color, updateViews);
                updateViews.setViewPadding(R.id.imgampm,0,0,0,0);
                updateViews.setViewVisibility(R.id.imgampm,View.VISIBLE);
            }else {
                updateViews.setViewVisibility(R.id.imgampm,View.GONE);
            }

            ComponentName widgetName = new ComponentName(this, DigitalClockWidget.class);
            // Updating by ComponentName sends the same views to every instance of this provider.
            AppWidgetManager.getInstance(this).updateAppWidget(widgetName, updateViews);
        }

        public void drawText(float size, String msg, String fontName, int view_image, int color, RemoteViews updateViews){

            Typeface font = Typeface.createFromAsset(getAssets(), fontName);
            Paint p = new Paint();
            p.setTextSize(size);
            p.setTypeface(font);
            p.setColor(color);
            p.setTextAlign(Align.LEFT);
            p.setSubpixelText(true);
            p.setAntiAlias(true);

            float shadow_x = 0f, shadow_y = 0f;
            // per-font metrics used to size and place the text
            float top, bottom, descent;

            FontMetrics fm = p.getFontMetrics();
            // Fonts not listed size the box from ascent and descent. The three listed fonts use
            // top and bottom, the font's outer extents. One of them adds a right-hand shadow
            // margin of a tenth of the size (15.5 px at size 155). Another negates descent, so the
            // half-descent offset below moves its baseline down instead of up.
            switch (fontName){
                case "font/counterstrike.ttf":
                    top = -fm.top;
                    bottom = fm.bottom;
                    descent = fm.descent;
                    shadow_x = 0;
                    shadow_y = 0;
                    break;
                case "font/bignoodletoo.ttf":
                    top = -fm.top;
                    bottom = fm.bottom;
                    descent = fm.descent;
                    shadow_x = size / 10;
                    shadow_y = 0;
                    break;
                case "font/waltdisney.ttf":
                    top = -fm.top;
                    bottom = fm.bottom;
                    descent = -fm.descent;
                    shadow_x = 0;
                    shadow_y = 0;
                    break;
                default:
                    top = -fm.ascent;
                    bottom = fm.descent;
                    descent = fm.descent;
                    shadow_x=0.0f;
                    shadow_y=0.0f;
                    break;
            }

            float padval = 0;
            if (view_image == R.id.imgampm){
                padval = padval + descent;
            }

            int height = (int) (padval + top+shadow_y+bottom);

            // Width is the measured text plus 5 px and any shadow margin, truncated to int.
            // ARGB_4444 uses 16 bits per pixel.
            Bitmap myBitmap = Bitmap.createBitmap((int) (p.measureText(msg) + 5 + shadow_x) , height, Bitmap.Config.ARGB_4444);
            Canvas myCanvas = new Canvas(myBitmap);

            float xpos = 0;
            float ypos;

            padval = shadow_y / 2
                    + descent / 2;

            // The baseline sits half a descent, plus half any vertical shadow, above the bottom
            // edge. For a default-case font with ascent -100 and descent 30, the height is 130 and
            // the baseline 115. For the AM/PM image, the height is 160, the baseline starts at
            // 145, and the next step lifts it to 130, leaving 30 px below.
            ypos = height - padval;

            if (view_image == R.id.imgampm) {           // adjust descent
                padval = descent / 2;
                ypos -= padval;
            }

            myCanvas.drawText(msg, xpos, ypos,p);

            updateViews.setImageViewBitmap(view_image, myBitmap);

        }

    }

}

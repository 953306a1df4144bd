/*
 * Keeps the clock widget current through a long-running started service. onUpdate starts
 * UpdateTimeService with the UPDATE_TIME action, which redraws at once. The service's onCreate
 * registers a receiver for minute ticks, clock changes and time-zone changes, and each of these
 * triggers the same redraw. onDisabled stops the service, whose onDestroy then unregisters the
 * receiver. Each redraw reads the saved font, colour, sizes and flags, draws time, date and AM/PM
 * as bitmaps, and pushes them to every instance of this provider.
 */
package com.l.simpleclockwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class DigitalClockWidget_backup extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        super.onDisabled(context);
        // Stopping the service runs its onDestroy, which removes the tick receiver, so nothing
        // redraws once the last widget is gone.
        context.stopService(new Intent(context, UpdateTimeService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        super.onUpdate(context, mgr, appWidgetIds);
        // The action marks this start as one that should redraw immediately instead of waiting for
        // the next minute tick.
        context.startService(new Intent(context, UpdateTimeService.class).setAction(UpdateTimeService.UPDATE_TIME));
    }

    static final public class UpdateTimeService extends Service {

        final static String UPDATE_TIME = "com.l.simpleclockwidget.action.UPDATE_TIME";

        /**
         * Built once in the static block and shared by every service instance. ACTION_TIME_TICK is
         * only delivered to receivers registered in code, so the receiver is registered at runtime
         * rather than declared in the manifest.
         */
        private final static IntentFilter mIntentFilter = new IntentFilter();
        static {
            mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
            mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        }

        @Override
        public IBinder onBind(Intent i) {
            // Binding is not supported, and the service runs only when started.
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            registerReceiver(mTimeChangedReceiver, mIntentFilter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(mTimeChangedReceiver);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent, flags, startId);
            // Under START_STICKY the system may recreate the service with a null intent. onCreate
            // has already registered the receiver again, so drawing resumes on the next tick.
            if (intent != null) {
                if (UPDATE_TIME.equals(intent.getAction())) {
                    updateTime();
                }
            }
            // Asks the system to recreate the service if its process is killed, which keeps the
            // tick receiver in place.
            return START_STICKY;
        }

        private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's contents are not used, because updateTime reads the current time
                // itself. Each tick, clock change or zone change does a full redraw.
                updateTime();
            }
        };

        private void updateTime() {

            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key),Context.MODE_PRIVATE);
            // Each read falls back to a default when its key is absent: white text, time size 155,
            // date size 65, AM/PM shown, time_format_notf chosen, and date visible.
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

            if (!saved_hide_date){
                updateViews.setViewVisibility(R.id.imgdate,View.VISIBLE);
                drawText(saved_date_size,date,saved_font,R.id.imgdate,saved_color,updateViews);
            }else{
                updateViews.setViewVisibility(R.id.imgdate,View.GONE);
            }

            if (saved_ampm) {
                String ampm = DateFormat.format("a", calendar).toString();
                // Half the time size with integer division, so 155 gives 77.
                drawText(saved_time_size / 2, ampm, saved_font, R.id.imgampm, saved_color, updateViews);
                updateViews.setViewPadding(R.id.imgampm,0,0,0,0);
                updateViews.setViewVisibility(R.id.imgampm,View.VISIBLE);
            }else {
                updateViews.setViewVisibility(R.id.imgampm,View.GONE);
            }

            ComponentName widgetName = new ComponentName(this, DigitalClockWidget_backup.class);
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
            // Unlisted fonts use ascent and descent, and the listed ones use top and bottom. One
            // listed font adds a right-hand margin of size / 10, and another negates descent,
            // which moves the baseline down rather than up.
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

            Bitmap myBitmap = Bitmap.createBitmap((int) (p.measureText(msg) + 5 + shadow_x) , height, Bitmap.Config.ARGB_4444);
            Canvas myCanvas = new Canvas(myBitmap);

            float xpos = 0;
            float ypos;

            padval = shadow_y / 2
                    + descent / 2;

            // The baseline is placed half a descent above the bottom. With ascent -100 and descent
            // 30 in the default case, the height is 130 and the baseline 115. For AM/PM, the extra
            // descent makes the height 160, and the next step brings the baseline to 130.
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

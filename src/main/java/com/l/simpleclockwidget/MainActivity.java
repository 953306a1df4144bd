/*
 * Lets the user style a clock widget and preview it live. onCreate reads the stored settings into
 * the saved_* fields and copies them into the temp_* fields. Dialog fragments, the color picker
 * and the switches change only the temp_* fields, through the Update* methods or directly, and
 * each change calls UpdatePreviewImage, which renders the time, date and am/pm text into bitmaps
 * through drawText. Save writes the temp_* fields back to the same preferences file, broadcasts an
 * update to every placed DigitalClockWidget and closes the screen. The dialogs reach this class by
 * casting getActivity() and reading temp fields such as temp_time_size.
 */
package com.l.simpleclockwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.Calendar;

/**
 * Implements ColorPickerDialogListener so the color dialog opened in onCreate reports its choice
 * back through onColorSelected.
 */
public class MainActivity extends AppCompatActivity implements ColorPickerDialogListener{
    SharedPreferences sharedPref;
    /**
     * Created once in onCreate and reused by Save, so Save must not run before onCreate.
     */
    SharedPreferences.Editor editor;

    //saved values
    String saved_font;
    String saved_date;
    /**
     * Packed ARGB color int, which drawText applies to every piece of text it draws.
     */
    Integer saved_color;
    Integer saved_time_size;
    Integer saved_date_size;
    Boolean saved_ampm;
    Boolean saved_tfhr;
    Boolean saved_hide_date;

    //temp values
    String temp_font;
    /**
     * Working copies that the preview reads and Save persists; nothing reaches preferences until
     * Save runs.
     */
    String temp_date;
    Integer temp_color;
    Integer temp_time_size;
    Integer temp_date_size;
    Boolean temp_ampm;
    Boolean temp_tfhr;
    Boolean temp_hide_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "YOUR_AD_CODE");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Save writes back to this same file, so the keys read below and the keys written in Save
        // must match.
        sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        //get appropriate saved values
        saved_font = sharedPref.getString(this.getString(R.string.saved_font), "font/steiner.ttf"); //get the saved typeface, if there is one
        saved_date = sharedPref.getString(this.getString(R.string.saved_date), this.getString(R.string.date_format)); //get the saved date format, if there is one
        saved_color = sharedPref.getInt(this.getString(R.string.saved_color), Color.WHITE);
        // First-run defaults of 155 and 65 fall inside the 0..300 and 0..100 ranges that
        // UpdateTimeSize and UpdateDateSize enforce.
        saved_time_size = sharedPref.getInt(this.getString(R.string.saved_time_size), 155);
        saved_date_size = sharedPref.getInt(this.getString(R.string.saved_date_size), 65);
        saved_ampm = sharedPref.getBoolean(this.getString(R.string.saved_ampm), true);
        saved_tfhr = sharedPref.getBoolean(this.getString(R.string.saved_tfhr), false);
        saved_hide_date = sharedPref.getBoolean(this.getString(R.string.saved_hide_date), false);

        //sync temp with saved values
        temp_font = saved_font;
        // The temp fields must be filled before UpdatePreviewImage runs, because it unboxes them;
        // a null Integer or Boolean would throw there.
        temp_date = saved_date;
        temp_color = saved_color;
        temp_time_size = saved_time_size;
        temp_date_size = saved_date_size;
        temp_ampm = saved_ampm;
        temp_tfhr = saved_tfhr;
        temp_hide_date = saved_hide_date;

        // Draws the first preview from the stored settings before any control can change them.
        UpdatePreviewImage();

        Button font_select = findViewById(R.id.font_select);
        font_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FontFragment dialog = new FontFragment();
                dialog.show(getSupportFragmentManager(), "Time Font Size");
            }});

        Button font_size = findViewById(R.id.font_size);
        font_size.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FontSizeFragment dialog = new FontSizeFragment();
                dialog.show(getSupportFragmentManager(), "Font Size");
            }});

        Button time_size = findViewById(R.id.time_size);
        time_size.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TimeFontFragment dialog = new TimeFontFragment();
                dialog.show(getSupportFragmentManager(), "Time Font Size");
                // Opens the keyboard for the number field in the dialog; TimeFontFragment hides it
                // again on OK or cancel.
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }});

        Button date_size = findViewById(R.id.date_size);
        date_size.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DateFontFragment dialog = new DateFontFragment();
                dialog.show(getSupportFragmentManager(), "Date Font Size");
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }});

        Button color_picker = findViewById(R.id.color_picker);
        color_picker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity activity = getRequiredActivity(view);
                // Dialog id 0 matches the check in onColorSelected, and the dialog opens on the
                // current temp color; the alpha slider lets the chosen color carry transparency.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(true).setDialogId(0).setColor(temp_color).setShowAlphaSlider(true).show(activity);
            }});

        Button date_select = findViewById(R.id.date_select);
        date_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DateSelectFragment dialog = new DateSelectFragment();
                dialog.show(getSupportFragmentManager(), "Date Format");
            }});

        SwitchCompat ampm = findViewById(R.id.ampm);
        // The switch is set before its listener is attached, so restoring the stored state does
        // not trigger a redraw.
        if(saved_ampm){ ampm.setChecked(true); }
        ampm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the working copy changes; the widget keeps its old look until Save.
                temp_ampm = isChecked;
                UpdatePreviewImage();
            }});

        SwitchCompat tfhr = findViewById(R.id.tfhr);
        if(saved_tfhr){ tfhr.setChecked(true); }
        tfhr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                temp_tfhr = isChecked;
                UpdatePreviewImage();
            }});

        SwitchCompat hide_date = findViewById(R.id.hide_date);
        if(saved_hide_date){ hide_date.setChecked(true); }
        hide_date.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                temp_hide_date = isChecked;
                UpdatePreviewImage();
            }});

        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Save();
            }});
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Results from other dialog ids are ignored, and the preview is redrawn only when the
        // color actually changes.
        if (dialogId == 0) {
            if (!temp_color.equals(color)) {
                temp_color = color;
                UpdatePreviewImage();
            }
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) { }

    public void UpdateFont(String font){
        // The comparison skips a redraw when the dialog returns the font already in use.
        if(!temp_font.equals(font)) {
            temp_font = font;
            UpdatePreviewImage();
        }
    }

    public void UpdateDateFormat(String format){
        if(!temp_date.equals(format)) {
            temp_date = format;
            UpdatePreviewImage();
        }
    }

    /**
     * Clamps to 0..300 only when the value differs from the current one, then always stores it and
     * redraws, e.g. 450 becomes 300 and -5 becomes 0.
     */
    public void UpdateTimeSize(Integer size){
        if(!temp_time_size.equals(size)){
            if(size > 300) {
                size = 300;
            }
            else if(size < 0){
                size = 0;
            }
        }
        temp_time_size = size;
        UpdatePreviewImage();
    }

    /**
     * Same flow as UpdateTimeSize with an upper bound of 100, e.g. 250 becomes 100.
     */
    public void UpdateDateSize(Integer size){
        if(!temp_date_size.equals(size)){
            if(size > 100){ size = 100; }
            else if(size < 0){ size = 0; }
        }
        temp_date_size = size;
        UpdatePreviewImage();
    }

    /**
     * All eight temp values are written in one batch; apply commits them to memory at once and to
     * disk in the background.
     */
    public void Save(){
        editor.putInt(this.getString(R.string.saved_color), temp_color);
        editor.putString(this.getString(R.string.saved_font), temp_font);
        editor.putString(this.getString(R.string.saved_date), temp_date);
        editor.putInt(this.getString(R.string.saved_time_size), temp_time_size);
        editor.putInt(this.getString(R.string.saved_date_size), temp_date_size);
        editor.putBoolean(this.getString(R.string.saved_ampm), temp_ampm);
        editor.putBoolean(this.getString(R.string.saved_tfhr), temp_tfhr);
        editor.putBoolean(this.getString(R.string.saved_hide_date), temp_hide_date);
        editor.apply();

        //update widget
        Intent intent = new Intent(getApplicationContext(), DigitalClockWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Collects the id of every placed instance of the widget, so one broadcast asks all of
        // them to redraw with the new settings.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), DigitalClockWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
        sendBroadcast(intent);

        // The result is set before finish, so the caller receives RESULT_OK along with the update
        // intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Updates the clock preview with the appropriate styles
     */
    public void UpdatePreviewImage(){
        // The preview shows the time at the moment of the call and is redrawn only when a setting
        // changes, so it does not tick.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        //get the image views
        View preview_view = findViewById(R.id.preview_layout);
        ImageView ampm_img = preview_view.findViewById(R.id.imgampm);
        ImageView time_img = preview_view.findViewById(R.id.imgtime);
        ImageView date_img = preview_view.findViewById(R.id.imgdate);

        //set up the text to draw after retrieving the format from the settings
        String time;
        // The 24-hour switch picks between two time patterns stored as string resources.
        if (temp_tfhr) {  time = DateFormat.format(this.getString(R.string.time_format_tf), calendar).toString(); }
        else{ time = DateFormat.format(this.getString(R.string.time_format_notf), calendar).toString(); }
        // temp_date is a DateFormat pattern chosen in the date dialog, applied to the same
        // calendar as the time.
        String date = DateFormat.format(temp_date, calendar).toString();

        drawText(temp_time_size, time, temp_font, time_img);

        // GONE rather than INVISIBLE, so a hidden date takes no room in the preview layout.
        if( !temp_hide_date ){
            date_img.setVisibility(View.VISIBLE);
            drawText(temp_date_size, date, temp_font, date_img);
        }
        else{ date_img.setVisibility(View.GONE); }

        //select ampm text to draw and draw it
        if( temp_ampm ){
            // The pattern "a" gives the AM/PM marker, drawn at half the time size with integer
            // division, e.g. 155 gives 77.
            String ampm = DateFormat.format("a", calendar).toString();
            drawText(temp_time_size/2, ampm, temp_font, ampm_img);
            ampm_img.setPadding(0, 0, 0, 0);
            ampm_img.setVisibility(View.VISIBLE);
        }
        else{
            ampm_img.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the passed in text, at the passed in size, in the passed in font, to the passed in imageview
     *
     * @param size size to display the text at
     * @param text the text to draw
     * @param typeface_location location of the ttf font file
     * @param imageview imageview to set the bitmap
     */
    public void drawText(float size, String text, String typeface_location, ImageView imageview){
        // The asset path is used twice: to load the typeface and as the key for the per-font
        // adjustments below.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), typeface_location);

        //typeface setup
        Paint textPaint = new Paint();
        textPaint.setTextSize(size);
        textPaint.setTypeface(typeface);
        textPaint.setColor(temp_color);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);

        // Extra width in pixels; only one font sets it.
        float xOffset = 0;
        float heightOffset;

        Paint.FontMetrics fm = textPaint.getFontMetrics();

        float textTop;
        float textBottom;

        //some fonts need the full top/bottom bounds or extra room
        switch(typeface_location){
            case "font/waltdisney.ttf":
                textTop = -fm.top;
                textBottom = fm.bottom;
                heightOffset = -fm.descent;
                break;
            case "font/counterstrike.ttf":
                textTop = -fm.top;
                textBottom = fm.bottom;
                heightOffset = fm.descent;
                break;
            case "font/bignoodletoo.ttf":
                xOffset = size / 10;
                textTop = -fm.top;
                textBottom = fm.bottom;
                heightOffset = fm.descent;
                break;
            default:
                textTop = -fm.ascent;
                textBottom = fm.descent;
                heightOffset = fm.descent;
                break;
        }

        //the am/pm image gets extra room for the offset
        float textHeight;
        // Only the am/pm image adds heightOffset to its height, and its baseline below is shifted
        // by the full offset to match.
        if(imageview.getId() == R.id.imgampm) {
            textHeight = textTop + heightOffset + textBottom;
        }
        else{
            textHeight = textTop + textBottom;
        }

        // Both sizes are truncated to int, and the width gets 5 extra pixels past the measured
        // text.
        int height = (int)textHeight;
        int width = (int) (textPaint.measureText(text) + 5f + xOffset);

        /*HEIGHT & WIDTH*/
        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);

        if(imageview.getId() == R.id.imgampm) {
            // The two halves add up to the full heightOffset, e.g. ascent -100 and descent 25 give
            // height 150 and a baseline at 125.
            myCanvas.drawText(text, 0, height-(heightOffset/2)-(heightOffset/2), textPaint);
        }
        else{
            // The date and time images place the baseline half a descent above the bottom, e.g.
            // height 125 and descent 25 give a baseline at 112.5.
            myCanvas.drawText(text, 0, height-(heightOffset/2), textPaint);
        }
        imageview.setImageBitmap(myBitmap);
    }

    /**
     * Gets the activity associated with the passed in view
     *
     * @param view view to get the activity from
     */
    private Activity getRequiredActivity(View view) {
        // The view's context may be a wrapper around the activity, so the loop unwraps base
        // contexts until it finds an Activity, or returns null if none is found.
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

/*
 * Shows a dialog for choosing the clock's time and date text sizes, with a text field and a seek
 * bar for each size kept in step, plus a live preview image. The starting sizes and the other
 * style choices (font, color, 24-hour, AM/PM, date pattern, hiding the date) are read from the
 * MainActivity host's temp_ fields. Edits stay in this fragment's own temp sizes until OK passes
 * both sizes to the host, while Cancel drops them. Each change redraws the preview through
 * UpdatePreviewImage, which renders each string into a bitmap in drawText.
 */
package com.l.simpleclockwidget;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;

public class FontSizeFragment extends DialogFragment {
	TextView edit_time;
	TextView edit_date;
	InputMethodManager imm;
	/**
	 * Working sizes in pixels for the preview Paint, copied from the host when the dialog opens;
	 * typed values are clamped to 1..300 for time and 1..100 for date.
	 */
	int temp_time_size;
	int temp_date_size;
	SeekBar seek_time;
	SeekBar seek_date;
	/**
	 * Root of the inflated layout; UpdatePreviewImage finds the preview views through it, so it
	 * must be set before the first preview is drawn.
	 */
	View view;

	public FontSizeFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Has to run before the dialog's content is set, which happens only after this method
		// returns the view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.font_size_layout, container);

		// The host activity must be a MainActivity, or this cast throws.
		temp_time_size = ((MainActivity)getActivity()).temp_time_size;
		temp_date_size = ((MainActivity)getActivity()).temp_date_size;

		Button ok = view.findViewById(R.id.ok_timesize);
		Button cancel = view.findViewById(R.id.cancel_timesize);

		edit_time = view.findViewById(R.id.edit_timesize);
		seek_time = view.findViewById(R.id.edit_timesize_seekbar);

		edit_time.setText(String.valueOf(temp_time_size));
		// The seek bar progress is the size minus one
		seek_time.setProgress(temp_time_size - 1);

		edit_time.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v,int actid,KeyEvent event){
				if (actid==EditorInfo.IME_ACTION_DONE){
					// On Done the typed size is clamped to 1..300. Empty or too long text, which
					// Integer.parseInt rejects, puts the current size back in the field.
					try {
						if(Integer.parseInt(edit_time.getText().toString())>300){
							edit_time.setText("300");
						}else if(Integer.parseInt(edit_time.getText().toString())<1){
							edit_time.setText("1");
						}
						// Re-parses the text after clamping, so typing 450 stores 300.
						temp_time_size = Integer.parseInt(edit_time.getText().toString());
					} catch (NumberFormatException e) {
						edit_time.setText(String.valueOf(temp_time_size));
					}
					// setProgress calls the seek bar listener with fromUser false when the value
					// changes, which writes the same size back into the field and redraws.
					seek_time.setProgress(temp_time_size - 1);
					UpdatePreviewImage();
				}
				// Returning false leaves the event unconsumed, so the default Done handling still
				// runs.
				return false;
			}
		});
		// Set after the first setProgress above, so opening the dialog does not fire it.
		seek_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}	
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}	
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Progress 0 maps to size 1; this runs for drags and for calls to setProgress
				// alike, since fromUser is not checked.
				temp_time_size = progress+1;
				edit_time.setText(String.valueOf(temp_time_size));
				UpdatePreviewImage();
			}
		});

		edit_date = view.findViewById(R.id.edit_datesize);
		seek_date = view.findViewById(R.id.edit_datesize_seekbar);

		edit_date.setText(String.valueOf(temp_date_size));
		seek_date.setProgress(temp_date_size - 1);

		edit_date.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v,int actid,KeyEvent event){
				// Same flow as the time field but clamped to 1..100, so typing 0 stores 1.
				if (actid==EditorInfo.IME_ACTION_DONE){
					try {
						if(Integer.parseInt(edit_date.getText().toString())>100){
							edit_date.setText("100");
						}else if(Integer.parseInt(edit_date.getText().toString())<1){
							edit_date.setText("1");
						}
						temp_date_size = Integer.parseInt(edit_date.getText().toString());
					} catch (NumberFormatException e) {
						edit_date.setText(String.valueOf(temp_date_size));
					}
					seek_date.setProgress(temp_date_size - 1);
					UpdatePreviewImage();
				}
				return false;
			}
		});
		seek_date.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}	
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}	
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				temp_date_size = progress+1;
				edit_date.setText(String.valueOf(temp_date_size));
				UpdatePreviewImage();
			}
		});

		// Both buttons share one listener that switches on the view id.
		ok.setOnClickListener(sizeListener);
		cancel.setOnClickListener(sizeListener);

		imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
		// Draws the first preview from the host's current sizes and styles.
		UpdatePreviewImage();
		return view;
	}

	/**
	 * OK sends both working sizes to the host before closing, while Cancel only closes, so edits
	 * made here are lost; both hide the soft keyboard for each field first.
	 */
	private View.OnClickListener sizeListener = new View.OnClickListener(){
		public void onClick(View v){  
			switch (v.getId()){
			case R.id.ok_timesize:
				((MainActivity)getActivity()).UpdateTimeSize(temp_time_size);
				((MainActivity)getActivity()).UpdateDateSize(temp_date_size);
				imm.hideSoftInputFromWindow(edit_time.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edit_date.getWindowToken(),0);
				dismiss();
				break;
			case R.id.cancel_timesize:
				imm.hideSoftInputFromWindow(edit_time.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edit_date.getWindowToken(),0);
				dismiss();
				break;
			};
		}
	};

	/**
	 * Formats the current time and date with the host's patterns and draws each into its
	 * ImageView; the date and AM/PM images are set to GONE when the host turns them off.
	 */
	public void UpdatePreviewImage(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		View vw = view.findViewById(R.id.preview_layout);
		ImageView preview_ampm = vw.findViewById(R.id.imgampm);
		ImageView preview_time = vw.findViewById(R.id.imgtime);
		ImageView preview_date = vw.findViewById(R.id.imgdate);
		String time;
		String date;
		// temp_tfhr picks between the two time-format string resources.
		if (((MainActivity)getActivity()).temp_tfhr){
			time = DateFormat.format(getString(R.string.time_format_tf), c).toString();
		}else{
			time = DateFormat.format(getString(R.string.time_format_notf), c).toString();
		}
		date = DateFormat.format(((MainActivity)getActivity()).temp_date, c).toString();
		drawText(temp_time_size, time, ((MainActivity)getActivity()).temp_font, preview_time);
		if (!((MainActivity)getActivity()).temp_hide_date){
			preview_date.setVisibility(View.VISIBLE);
			drawText(temp_date_size, date, ((MainActivity)getActivity()).temp_font, preview_date);
		}else{
			preview_date.setVisibility(View.GONE);
		}
		if (((MainActivity)getActivity()).temp_ampm){
			String ampm = DateFormat.format("a", c).toString();
			// AM/PM uses half the time size with integer division, so size 25 gives 12.
			drawText(temp_time_size/2, ampm, ((MainActivity)getActivity()).temp_font, preview_ampm);
			preview_ampm.setPadding(0, 0, 0, 0);
			preview_ampm.setVisibility(View.VISIBLE);
		}else{
			preview_ampm.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders text into a new bitmap sized to fit it and sets that bitmap on preview_img; the font
	 * asset path picks which metrics size the bitmap and where the baseline goes.
	 */
	public void drawText(float size, String text, String font, ImageView preview_img) {
		Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), font);
		Paint mPaint = new Paint();
		mPaint.setTextSize(size);
		mPaint.setTypeface(mTypeface);
		mPaint.setColor(((MainActivity)getActivity()).temp_color);
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setSubpixelText(true);
		mPaint.setAntiAlias(true);

		Paint.FontMetrics fm = mPaint.getFontMetrics(); //Vertical metrics for sizing the bitmap
		float textTop;
		float textBottom;
		float heightOffset;
		float xOffset;
		// The three named fonts use the top and bottom extremes with their own offsets; any other
		// font uses ascent and descent.
		switch(font){
		case "font/bignoodletoo.ttf":
			textTop = -fm.top;
			textBottom = fm.bottom;
			heightOffset = fm.descent;
			xOffset = size/10;
			break;
		case "font/waltdisney.ttf":
			textTop = -fm.top;
			textBottom = fm.bottom;
			heightOffset = -fm.descent;
			xOffset = 0;
			break;
		case "font/counterstrike.ttf":
			textTop = -fm.top;
			textBottom = fm.bottom;
			heightOffset = fm.descent;
			xOffset = 0;
			break;
		default:
			textTop = -fm.ascent;
			textBottom = fm.descent;
			heightOffset = fm.descent;
			xOffset = 0;
			break;
		}
		// The AM/PM bitmap gets extra height equal to heightOffset.
		if (preview_img.getId() == R.id.imgampm){	
			textTop+=heightOffset;
		}
		// With the default case, ascent -40 and descent 10, y is 50 and the baseline is drawn at
		// 45; for the AM/PM image textTop gains 10, so y is 60 and the baseline is 50.
		int y = (int)(textTop + textBottom);
		// The width adds a 5 px margin plus xOffset. For bignoodletoo at size 48, xOffset is 4.8.
		int x = (int)(mPaint.measureText(text) + 5 + xOffset);

		// Bitmap.createBitmap rejects a zero or negative width or height, so both are held at 1 or
		// more.
		if (y<1){
			y=1;
		}
		if (x<1){
			x=1;
		}

		// ARGB_4444 keeps an alpha channel, so the area around the glyphs stays transparent.
		Bitmap mBitmap = Bitmap.createBitmap(x, y, Config.ARGB_4444);
		Canvas mCanvas = new Canvas(mBitmap);
		if (preview_img.getId() == R.id.imgampm){
			mCanvas.drawText(text,0 ,y-(heightOffset/2)-(heightOffset/2) , mPaint);//AM/PM text is raised by a further half descent
		}else{
			mCanvas.drawText(text,0 ,y-(heightOffset/2) , mPaint);
		}
		preview_img.setImageBitmap(mBitmap);
	}
}

/*
 * Supplies rows for a font picker list, each showing a font's display name set in that same font.
 * font_array and font_files are parallel arrays, with the name and asset path at one index
 * describing one font.
 */
package com.l.simpleclockwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ListViewAdapter extends ArrayAdapter<String>{
	private final Context context;
	private final String[] font_files;
	private final String[] font_names;
	
	public ListViewAdapter(Context context, String[] font_array, String[] font_files) {
		// -1 is passed as the row resource because getView inflates its own row layout.
		super(context, -1, font_array);
		this.context = context;
		this.font_names = font_array;
		this.font_files = font_files;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated and its typeface loaded from assets on each call; convertView is
		// not reused.
		View rowView = inflater.inflate(R.layout.listview_fonts, parent, false);
		TextView FontName = rowView.findViewById(R.id.font_name);
		TextView FontNumber = rowView.findViewById(R.id.font_numbers);
		
		FontName.setText(font_names[position]);
		Typeface font = Typeface.createFromAsset(context.getAssets(), font_files[position]);
		FontName.setTypeface(font);
		FontNumber.setTypeface(font);
		return rowView;
	}

}

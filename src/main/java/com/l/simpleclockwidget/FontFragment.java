/*
 * Dialog for choosing the clock font. It fills a list from two parallel string arrays, display
 * names and font asset paths. It scrolls to and checks the row whose path matches MainActivity's
 * temp_font. A tap passes the path at that row to MainActivity.UpdateFont and closes the dialog.
 */
package com.l.simpleclockwidget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;

public class FontFragment extends DialogFragment {

    ListView listview;
    String saved_font;
    String[] fonts_file;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.select_font,container);

        getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        saved_font = ((MainActivity) getActivity()).temp_font;

        listview = view.findViewById(R.id.font_listview);

        String[] fonts_name =  getResources().getStringArray(R.array.font_name);
        // Both arrays must match in order and length, because a row's position picks its file from
        // fonts_file.
        fonts_file =  getResources().getStringArray(R.array.font_file);

        // Returns -1 when the saved path is not in the array.
        int fonts_file_index = Arrays.asList(fonts_file).indexOf(saved_font);

        ListViewAdapter adapter = new ListViewAdapter(getContext(),fonts_name,fonts_file);

        listview.setAdapter(adapter);
        listview.setSelection(fonts_file_index);
        listview.setItemChecked(fonts_file_index,true);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long i) {
                ((MainActivity) getActivity()).UpdateFont(fonts_file[position]);
                dismiss();
            }
        });


        return view;
    }
}

package com.l.simpleclockwidget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog for entering the time text size. It reads and writes MainActivity's temp_time_size, so it
 * must be shown from MainActivity.
 */
public class TimeFontFragment extends DialogFragment {

	TextView edit;
	InputMethodManager imm;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    // requestFeature must run before the dialog window gets its content.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    View rootView = inflater.inflate(R.layout.time_font, container);
	    
	    Integer time_size = ((MainActivity) getActivity()).temp_time_size;

	    Button ok_timesize = rootView.findViewById(R.id.ok_timesize);
	    Button cancel_timesize = rootView.findViewById(R.id.cancel_timesize);
	    edit = rootView.findViewById(R.id.edit_timesize);
	    edit.setText(time_size.toString());
	    
	    ok_timesize.setOnClickListener(sizeListener);
	    cancel_timesize.setOnClickListener(sizeListener);
	    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    return rootView;
	}
	
	/**
	 * Shared by both buttons. OK passes the parsed number to UpdateTimeSize, which clamps it to
	 * 0..300; text that does not parse keeps the dialog open. Closing it hides the keyboard that
	 * MainActivity forced open.
	 */
	private View.OnClickListener sizeListener = new View.OnClickListener() { //list of buttons and what to do on click
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.cancel_timesize:
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                dismiss();
                break;
            case R.id.ok_timesize:
                try {
                    ((MainActivity) getActivity()).UpdateTimeSize(Integer.parseInt(edit.getText().toString()));
                } catch (NumberFormatException e) {
                    // Empty or too long text is rejected and the dialog stays open.
                    break;
                }
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                dismiss();
                break;
            }
        }
    };
}

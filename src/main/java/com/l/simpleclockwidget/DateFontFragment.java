/*
 * Dialog for editing the date text size. It fills a text field with MainActivity's temp_date_size.
 * OK parses the text and passes the number to MainActivity.UpdateDateSize before closing, and
 * Cancel just closes. Both buttons share one listener that switches on the clicked view's id.
 */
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

public class DateFontFragment extends DialogFragment{

    /**
     * Set in onCreateView and used by the click listener, so the listener relies on the view
     * having been created first.
     */
    InputMethodManager imm;
    TextView edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.date_font, container);

        // The host must be MainActivity, or this cast throws.
        Integer temp_date_size = ((MainActivity) getActivity()).temp_date_size;

        Button okButton = view.findViewById(R.id.ok_datesize);
        Button cancelButton = view.findViewById(R.id.cancel_datesize);
        edit = view.findViewById(R.id.edit_datesize);
        // The field starts with the current number as plain decimal text, e.g. 65 shows as "65".
        edit.setText(temp_date_size.toString());

        okButton.setOnClickListener(dateListener);
        cancelButton.setOnClickListener(dateListener);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return view;
    }

    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ok_datesize:
                    // Parsing runs before anything is handed to MainActivity, so text that fails
                    // to parse changes nothing there.
                    try {
                        ((MainActivity) getActivity()).UpdateDateSize(Integer.parseInt(edit.getText().toString()));
                    } catch (NumberFormatException e) {
                        // Empty or too long text is rejected and the dialog stays open.
                        break;
                    }
                    // The keyboard is hidden using the token of the window it was typing into, and
                    // only after a successful update, before the dialog is dismissed.
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    dismiss();
                    break;
                case R.id.cancel_datesize:
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}

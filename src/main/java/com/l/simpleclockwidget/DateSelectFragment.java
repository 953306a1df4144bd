/*
 * Dialog offering five fixed date layouts. All five buttons share one listener, which maps the
 * pressed button's id to a DateFormat pattern, passes it to MainActivity.UpdateDateFormat and
 * closes the dialog. The host must be MainActivity, or the cast in the listener fails.
 */
package com.l.simpleclockwidget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class DateSelectFragment extends DialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.date_format,container);

        Button date1Button = view.findViewById(R.id.date1);
        Button date2Button = view.findViewById(R.id.date2);
        Button date3Button = view.findViewById(R.id.date3);
        Button date4Button = view.findViewById(R.id.date4);
        Button date5Button = view.findViewById(R.id.date5);

        // One listener serves every button, so a new button in the layout needs both a
        // registration here and its own case below.
        date1Button.setOnClickListener(dateListener);
        date2Button.setOnClickListener(dateListener);
        date3Button.setOnClickListener(dateListener);
        date4Button.setOnClickListener(dateListener);
        date5Button.setOnClickListener(dateListener);


        return view;
    }

    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // EEE is the short weekday, MMMM the full month name and dd the two-digit day, so
                // an English locale shows text like "Mon, March 05".
                case R.id.date1:
                    ((MainActivity) getActivity()).UpdateDateFormat("EEE, MMMM dd");
                    dismiss();
                    break;
                case R.id.date2:
                    ((MainActivity) getActivity()).UpdateDateFormat("MMMM dd, yyyy");
                    dismiss();
                    break;
                // Same order as the previous pattern, but MMM gives the short month name.
                case R.id.date3:
                    ((MainActivity) getActivity()).UpdateDateFormat("MMM dd, yyyy");
                    dismiss();
                    break;
                // Day-first layout with no weekday, such as "05 Mar" followed by the four-digit
                // year.
                case R.id.date4:
                    ((MainActivity) getActivity()).UpdateDateFormat("dd MMM yyyy");
                    dismiss();
                    break;
                case R.id.date5:
                    ((MainActivity) getActivity()).UpdateDateFormat("EEEE, MMMM dd");
                    dismiss();
                    break;
                // Any other id is ignored and the dialog stays open.
                default:
                    break;
            }
        }
    };


}

/*
 * Drives each dialog that MainActivity's buttons open, as a user would. It checks the values
 * handed back to the activity (temp_font, temp_time_size, temp_date_size, temp_date) and the
 * preview bitmaps they redraw. open clicks a button, lets the main looper run and fetches the
 * dialog by its tag. click does the same for a button inside the dialog, and assertClosed checks
 * that nothing remains under the tag.
 */
package com.l.simpleclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** The dialogs that MainActivity's buttons open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

    /**
     * JUnit builds a new test instance per method, so every test starts from a fresh activity with
     * default settings (time size 155, date size 65).
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @SuppressWarnings("unchecked")
    private <T extends DialogFragment> T open(int button, String tag) {
        activity.findViewById(button).performClick();
        // Showing a DialogFragment commits a transaction posted to the main looper; without
        // idling, findFragmentByTag would still return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void click(DialogFragment dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertClosed(String tag) {
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Preview bitmap heights follow font and size, so tests compare them before and after a dialog
     * acts.
     */
    private int previewHeight(int id) {
        return WidgetHost.bitmap(activity.findViewById(R.id.preview_layout), id).getHeight();
    }

    @Test
    public void fontListChecksTheCurrentFontAndATapSetsAnother() {
        int before = previewHeight(R.id.imgtime);
        // The font list is registered under the tag "Time Font Size", the same tag the time-size
        // dialog uses, so assertClosed here checks only that this tag is empty.
        FontFragment dialog = open(R.id.font_select, "Time Font Size");
        ListView list = dialog.listview;
        String[] names = activity.getResources().getStringArray(R.array.font_name);
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], list.getAdapter().getItem(i));
        assertEquals(0, list.getCheckedItemPosition());

        // performItemClick needs a row view, position and id, so the third row's view is built
        // from the adapter; position 2 is expected to map to "font/counterstrike.ttf".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("font/counterstrike.ttf", activity.temp_font);
        assertTrue(previewHeight(R.id.imgtime) != before);
        assertClosed("Time Font Size");
    }

    @Test
    public void fontSizesDialogKeepsFieldsAndBarsInStepAndOkHandsBothOn() {
        FontSizeFragment dialog = open(R.id.font_size, "Font Size");
        dialog.edit_time.setText("80");
        // Cancel after typing 80 must leave the activity at its 155 default and close the dialog.
        click(dialog, R.id.cancel_timesize);
        assertEquals(155, (int) activity.temp_time_size);
        assertClosed("Font Size");

        dialog = open(R.id.font_size, "Font Size");
        // The dialog draws its own preview in dialog.view; its time height at size 155 is the
        // baseline for the later comparisons.
        int previewTime = WidgetHost.bitmap(dialog.view, R.id.imgtime).getHeight();
        dialog.edit_time.setText("120");
        // Done commits the typed text. Size 120 moves the time bar to 119, so a bar's progress is
        // the size minus one.
        dialog.edit_time.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(119, dialog.seek_time.getProgress());
        assertTrue(WidgetHost.bitmap(dialog.view, R.id.imgtime).getHeight() < previewTime);
        // The same offset runs the other way: bar progress 39 writes "40" into the date field.
        dialog.seek_date.setProgress(39);
        assertEquals("40", dialog.edit_date.getText().toString());

        // Only OK copies both sizes to the activity, whose preview then also drops below the
        // dialog's size-155 baseline.
        click(dialog, R.id.ok_timesize);
        assertEquals(120, (int) activity.temp_time_size);
        assertEquals(40, (int) activity.temp_date_size);
        assertTrue(previewHeight(R.id.imgtime) < previewTime);
        assertClosed("Font Size");
    }

    @Test
    public void fontSizesDoneClampsTypedSizes() {
        FontSizeFragment dialog = open(R.id.font_size, "Font Size");
        // Each row pairs typed text with the text expected after Done. Empty text restores the
        // default (155 time, 65 date), and values above the range drop to the maximum (300 time,
        // 100 date). Zero rises to 1, which leaves both bars at 0 under the size-minus-one
        // mapping.
        String[][] typed = {{"", "155"}, {"500", "300"}, {"0", "1"}};
        String[][] typedDate = {{"", "65"}, {"150", "100"}, {"0", "1"}};
        for (int i = 0; i < typed.length; i++) {
            dialog.edit_time.setText(typed[i][0]);
            dialog.edit_time.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(typed[i][1], dialog.edit_time.getText().toString());
            dialog.edit_date.setText(typedDate[i][0]);
            dialog.edit_date.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(typedDate[i][1], dialog.edit_date.getText().toString());
        }
        assertEquals(0, dialog.seek_time.getProgress());
        assertEquals(0, dialog.seek_date.getProgress());
    }

    @Test
    public void timeSizeDialogOkSetsTheSizeAndCancelDoesNot() {
        TimeFontFragment dialog = open(R.id.time_size, "Time Font Size");
        assertEquals("155", dialog.edit.getText().toString());
        dialog.edit.setText("90");
        click(dialog, R.id.cancel_timesize);
        assertEquals(155, (int) activity.temp_time_size);

        dialog = open(R.id.time_size, "Time Font Size");
        dialog.edit.setText("");
        // OK with an empty field is refused: the size stays 155 and the dialog stays added, so the
        // same instance can be edited and confirmed again.
        click(dialog, R.id.ok_timesize);
        assertEquals(155, (int) activity.temp_time_size);
        assertTrue(dialog.isAdded());
        dialog.edit.setText("200");
        click(dialog, R.id.ok_timesize);
        assertEquals(200, (int) activity.temp_time_size);
        assertClosed("Time Font Size");
    }

    @Test
    public void dateSizeDialogOkSetsTheSizeAndCancelDoesNot() {
        // Mirrors the time-size test, using the date default of 65 and the date dialog's own
        // button ids.
        DateFontFragment dialog = open(R.id.date_size, "Date Font Size");
        assertEquals("65", dialog.edit.getText().toString());
        dialog.edit.setText("30");
        click(dialog, R.id.cancel_datesize);
        assertEquals(65, (int) activity.temp_date_size);

        dialog = open(R.id.date_size, "Date Font Size");
        dialog.edit.setText("");
        click(dialog, R.id.ok_datesize);
        assertEquals(65, (int) activity.temp_date_size);
        assertTrue(dialog.isAdded());
        dialog.edit.setText("80");
        click(dialog, R.id.ok_datesize);
        assertEquals(80, (int) activity.temp_date_size);
        assertClosed("Date Font Size");
    }

    @Test
    public void dateFormatButtonSetsItsPatternAndThePreviewShowsIt() {
        DateSelectFragment dialog = open(R.id.date_select, "Date Format");
        // The fourth button's label is the pattern itself, and clicking it stores exactly that
        // pattern.
        assertEquals("dd MMM yyyy", ((TextView) dialog.getView().findViewById(R.id.date4)).getText().toString());
        click(dialog, R.id.date4);

        assertEquals("dd MMM yyyy", activity.temp_date);
        // The expected width comes from drawing today's date with the activity's own drawText, at
        // the same size and font, onto a scratch ImageView.
        ImageView expected = new ImageView(activity);
        activity.drawText(activity.temp_date_size, DateFormat.format("dd MMM yyyy", Calendar.getInstance()).toString(), activity.temp_font, expected);
        assertEquals(((BitmapDrawable) expected.getDrawable()).getBitmap().getWidth(),
                WidgetHost.bitmap(activity.findViewById(R.id.preview_layout), R.id.imgdate).getWidth());
        assertClosed("Date Format");
    }
}

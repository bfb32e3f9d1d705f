// Stand-in for the Persian material date/time picker library's TimePickerDialog: only the members this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A time picker: two NumberPickers (hour 0..23, minute 0..59) in a LinearLayout, and a
 * positive button that reports the chosen time. The view argument passed to the listener is null.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int initialHour;
    private int initialMinute;

    public TimePickerDialog() {
    }

    /**
     * is24HourMode is ignored: the hours always run 0 to 23, whereas the library shows an AM/PM
     * choice when it is false.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        return dialog;
    }

    /**
     * A pair of NumberPickers stands in for the library's radial clock face.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker hourPicker = new NumberPicker(getActivity());
        final NumberPicker minutePicker = new NumberPicker(getActivity());

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(Math.max(0, Math.min(23, initialHour)));

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(Math.max(0, Math.min(59, initialMinute)));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        NumberPicker[] pickers = {hourPicker, minutePicker};
        for (NumberPicker picker : pickers) {
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            layout.addView(picker, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onTimeSet(null, hourPicker.getValue(), minutePicker.getValue());
                        }
                    }
                })
                .create();
    }
}

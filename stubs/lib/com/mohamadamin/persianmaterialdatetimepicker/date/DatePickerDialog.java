// Stand-in for the Persian material date/time picker library's DatePickerDialog: only the members this app calls.
package com.mohamadamin.persianmaterialdatetimepicker.date;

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
 * A Persian (Solar Hijri) date picker: three NumberPickers (year, month 1..12, day) in a
 * LinearLayout, and a positive button that reports the chosen date with a 0-based month.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int initialYear;
    private int initialMonth; // 0-based
    private int initialDay;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.initialYear = year;
        dialog.initialMonth = monthOfYear;
        dialog.initialDay = dayOfMonth;
        return dialog;
    }

    /**
     * Unlike the library's dialog, which draws its own header, month grid and year list, this stub
     * shows only three NumberPickers and a confirm button, and it reads nothing from
     * savedInstanceState.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker yearPicker = new NumberPicker(getActivity());
        final NumberPicker monthPicker = new NumberPicker(getActivity());
        final NumberPicker dayPicker = new NumberPicker(getActivity());

        yearPicker.setMinValue(Math.min(1300, initialYear));
        yearPicker.setMaxValue(Math.max(1500, initialYear));
        yearPicker.setValue(initialYear);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(Math.max(1, Math.min(12, initialMonth + 1)));

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(daysInMonth(monthPicker.getValue()));
        dayPicker.setValue(Math.max(1, Math.min(dayPicker.getMaxValue(), initialDay)));

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(daysInMonth(newVal));
            }
        });

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        NumberPicker[] pickers = {yearPicker, monthPicker, dayPicker};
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
                            listener.onDateSet(DatePickerDialog.this, yearPicker.getValue(),
                                    monthPicker.getValue() - 1, dayPicker.getValue());
                        }
                    }
                })
                .create();
    }

    /** Months 1-6 have 31 days, 7-12 have 30 (Esfand's 29/30 is left to the user). */
    private static int daysInMonth(int month) {
        return month <= 6 ? 31 : 30;
    }
}

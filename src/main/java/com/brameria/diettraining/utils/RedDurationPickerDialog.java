package com.brameria.diettraining.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.brameria.diettraining.R;

/**
 * Duration picker with red background on duration view.
 */
public class RedDurationPickerDialog extends mobi.upod.timedurationpicker.TimeDurationPickerDialog {

    /**
     * Create duration picker dialog.
     *
     * @param context  Context.
     * @param listener Listener that sets duration.
     */
    public RedDurationPickerDialog(Context context, mobi.upod.timedurationpicker.TimeDurationPickerDialog.OnDurationSetListener listener) {
        super(context, listener, 0L, 1);

        // ContextCompat resolves the color also on API levels that lack Context.getColor(int).
        getDurationInput().setDurationDisplayBackgroundColor(ContextCompat.getColor(context, R.color.action_bar_red));
    }

}

// Stand-in for the time-duration picker's TimeDurationPickerDialog (mobi.upod, the library is not
// served): a dialog holding a TimeDurationPicker; OK calls the listener back with the duration in
// milliseconds. Its picker always takes hours and minutes, the time units (1) the app asks for.
package mobi.upod.timedurationpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimeDurationPickerDialog extends AlertDialog {

    public interface OnDurationSetListener {
        void onDurationSet(TimeDurationPicker view, long duration);
    }

    private final TimeDurationPicker durationInput;

    public TimeDurationPickerDialog(Context context, final OnDurationSetListener listener, long duration, int timeUnits) {
        super(context);
        durationInput = new TimeDurationPicker(context);
        durationInput.setDuration(duration);
        setView(durationInput);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onDurationSet(durationInput, durationInput.getDuration());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public TimeDurationPicker getDurationInput() {
        return durationInput;
    }
}

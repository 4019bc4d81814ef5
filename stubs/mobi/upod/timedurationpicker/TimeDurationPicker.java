// Stand-in for the time-duration picker's TimeDurationPicker (mobi.upod, the library is not
// served): a duration entered as hours and minutes, shown as h:mm on a display above the inputs.
package mobi.upod.timedurationpicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Two NumberPickers, hours 0 to 99 and minutes 0 to 59, each redraw the h:mm display on change.
 * setDuration drops seconds, so 5,430,000 ms shows 1:30.
 */
public class TimeDurationPicker extends LinearLayout {

    private final TextView display;
    private final NumberPicker hours;
    private final NumberPicker minutes;

    public TimeDurationPicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        display = new TextView(context);
        display.setGravity(Gravity.CENTER);
        display.setTextSize(32f);
        addView(display);
        LinearLayout inputs = new LinearLayout(context);
        inputs.setGravity(Gravity.CENTER);
        hours = input(context, inputs, 99);
        minutes = input(context, inputs, 59);
        addView(inputs);
        showDuration();
    }

    private NumberPicker input(Context context, LinearLayout parent, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                showDuration();
            }
        });
        parent.addView(picker);
        return picker;
    }

    private void showDuration() {
        display.setText(String.format(Locale.ROOT, "%d:%02d", hours.getValue(), minutes.getValue()));
    }

    /** The duration in milliseconds. */
    public long getDuration() {
        return (hours.getValue() * 60L + minutes.getValue()) * 60000L;
    }

    public void setDuration(long millis) {
        hours.setValue((int) (millis / 3600000L));
        minutes.setValue((int) (millis / 60000L % 60));
        showDuration();
    }

    public void setDurationDisplayBackgroundColor(int color) {
        display.setBackgroundColor(color);
    }
}

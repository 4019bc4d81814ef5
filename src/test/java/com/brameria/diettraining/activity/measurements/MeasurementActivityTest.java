/*
 * Checks the add, change and delete flow of MeasurementActivity, together with its effect on the
 * latest weight, the "weight" preference and the stored measurements. It also checks that
 * MeasurmentsChartActivity draws one line per chosen type chip on a padded axis range. The add
 * helper fills the dialog's fields by position. The state helper joins four values into one
 * string, so a single assertion covers them all.
 */
package com.brameria.diettraining.activity.measurements;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.brameria.diettraining.R;
import com.brameria.diettraining.ReturningUserScreenTest;
import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.*;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MeasurementActivityTest extends ReturningUserScreenTest {
    private MeasurementActivity a;

    /** Fills the add dialog, a field per type: the weight, then 40 each, and presses Add. */
    private void add(String weight) {
        shadowOf(a).clickMenuItem(R.id.action_new);
        ViewGroup fields = (ViewGroup) dialog().findViewById(R.id.fields_layout);
        // The first field takes the weight and every other field takes 40.
        for (int i = 0; i < fields.getChildCount(); i++) find(fields.getChildAt(i), EditText.class).setText(i == 0 ? weight : "40");
        press(BUTTON_POSITIVE);
    }

    /**
     * Idles first so the list reflects work posted by the last action, then returns the first
     * ListView inside the container.
     */
    private ListView list() {
        idle();
        return find(a.findViewById(R.id.container), ListView.class);
    }

    /**
     * Latest weight, the "weight" preference ("" when absent), the number of stored measurements
     * and the number of list rows.
     */
    private String state() {
        return WeightDao.getLatestWeight(ctx).getWeight() + " " + PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("weight", "") + " " + MeasurementDao.getAllMeasurements(ctx).size() + " " + list().getCount();
    }

    @Test
    public void valuesAreAddedPerTypeThenChangedAndDeletedByDate() {
        // An older weight that the activity must fall back to once the added entry is deleted.
        WeightDao.saveWeight(ctx, new WeightRecord(0, new Date(0), 80f));
        a = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        // The comma must be read as a decimal point. One value is stored for each of the 7 types,
        // and they share a single list row for the date.
        add("72,5");
        assertEquals("72.5 72.5 7 1", state()); // 7 types
        for (int option = 1; option >= 0; option--) { // details, then delete
            shadowOf(list()).performItemClick(0);
            shadowOf(((AlertDialog) dialog()).getListView()).performItemClick(option);
            if (option == 1) {
                shadowOf(list()).performItemClick(0); // the weight
                find(dialog(), EditText.class).setText("71");
            }
            press(BUTTON_POSITIVE);
            if (option == 1) {
                // After the weight changes to 71, all 7 values remain, the detail list shows 7
                // rows, and the weight and preference both follow.
                assertEquals("71.0 71.0 7 7 71.0", state() + " " + MeasurementDao.getAllMeasurements(ctx).get(0).getValue());
                a.onBackPressed();
            }
        }
        // Deleting the date removes all 7 measurements and the row. The weight falls back to the
        // 80 record, and the preference is written as "80".
        assertEquals("80.0 80 0 0", state()); // back to the weight before
    }

    @Test
    public void theChartDrawsALineForEachChosenChip() {
        LineChart chart = (LineChart) Robolectric.buildActivity(MeasurmentsChartActivity.class).setup().get().findViewById(R.id.chart);
        assertEquals(View.GONE, chart.getVisibility()); // no data yet
        List<MeasurementType> types = MeasurementTypeDao.getAllMeasurementTypes(ctx);
        // The two days are 4 × 86400000 ms apart. For i from 0 to 3, i / 2 picks type 0, 0, 1, 1,
        // and even i takes the later day.
        long day = 1709640000000L, later = day + 4 * 86400000L;
        float[] values = {72, 70, 78, 80}; // type 1 later, earlier; type 2 later, earlier
        for (int i = 0; i < 4; i++)
            MeasurementDao.saveMeasurement(ctx, new BodyMeasurement(0, types.get(i / 2), new Date(i % 2 == 0 ? later : day), values[i]));
        MeasurmentsChartActivity c = Robolectric.buildActivity(MeasurmentsChartActivity.class).setup().get();
        chart = (LineChart) c.findViewById(R.id.chart);
        RecyclerView chips = (RecyclerView) c.findViewById(R.id.type_chips);
        // At first only the first type is drawn. Its points are sorted by date, so x 0 → 70 and x
        // 1 → 72, and the axis is padded by 2: 70 − 2 = 68 to 72 + 2 = 74.
        assertEquals("2 [0.0:70.0 1.0:72.0 ] 68.0-74.0", chips.getAdapter().getItemCount() + " " + lines(chart));
        chips.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Choosing the second chip adds its line, 80 then 78, and widens the top of the axis to 80
        // + 2 = 82.
        assertEquals("[0.0:70.0 1.0:72.0 , 0.0:80.0 1.0:78.0 ] 68.0-82.0", lines(chart));
        // x values are indices into the sorted dates, so x 1 is formatted as the later day in
        // dd.MM.yy.
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yy").format(new Date(later)),
                chart.getXAxis().getValueFormatter().getFormattedValue(1f, chart.getXAxis()));
    }

    /**
     * Writes each data set as "x:y " pairs in entry order, followed by the left axis minimum and
     * maximum.
     */
    private static String lines(LineChart chart) {
        List<String> lines = new ArrayList<>();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            String line = "";
            for (int i = 0; i < set.getEntryCount(); i++) line += set.getEntryForIndex(i).getX() + ":" + set.getEntryForIndex(i).getY() + " ";
            lines.add(line);
        }
        return lines + " " + chart.getAxisLeft().getAxisMinimum() + "-" + chart.getAxisLeft().getAxisMaximum();
    }
}

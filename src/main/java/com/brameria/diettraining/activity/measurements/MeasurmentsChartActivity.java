/*
 * Plots body measurements over time as a line chart, one line per measurement type the user
 * selects from a row of colored chips. onCreate loads every measurement, derives the sorted
 * distinct dates and the types present, then sets up the axes, the chips and the first chart. Each
 * point's x value is the index of its date in the dates list, and DateAxisValueFormatter maps
 * those indexes back to dates, so all lines share one evenly spaced date axis. Each chip click
 * toggles that chip and rebuilds the chart data from the selected chips. With no measurements, a
 * label is shown instead and the chart is never set up.
 */
package com.brameria.diettraining.activity.measurements;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdView;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.ads.AdRequestFactory;
import com.brameria.diettraining.database.MeasurementDao;
import com.brameria.diettraining.database.models.BodyMeasurement;
import com.brameria.diettraining.database.models.MeasurementType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MeasurmentsChartActivity extends ProtectedActivity implements MeasurementTypeChipsAdapter.OnChipClickListener {

    private AdView adView;
    private TextView noDataLabel;

    /**
     * Sorted distinct measurement dates; a position in this list is the chart's x coordinate for
     * that date, and the axis formatter reads it back.
     */
    private List<Date> dates;

    private LineChart chart;
    private RecyclerView chipsRecyclerView;
    private MeasurementTypeChipsAdapter chipsAdapter;

    private List<BodyMeasurement> measurements;
    private List<MeasurementType> measurementTypes;
    /**
     * Axis labels show day, month and two-digit year separated by dots.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

    private void setupChips() {
        chipsRecyclerView = (RecyclerView) findViewById(R.id.type_chips);
        chipsRecyclerView.setLayoutManager( ChipsLayoutManager.newBuilder(this).setOrientation(1).build());
        chipsAdapter = new MeasurementTypeChipsAdapter(measurementTypes, this);
        chipsRecyclerView.setAdapter(chipsAdapter);

        // The first type, the one with the lowest id, starts selected so the chart is not empty on
        // open; setupChips runs only when measurements exist, so the list has at least one type.
        chipsAdapter.setChipSelected(0, true);
    }

    private void updateChart() {
        List<ILineDataSet> dataSets = new ArrayList<>();

        // Track the lowest and highest value over all selected series, used below to pad the value
        // axis.
        float minValue = Float.MAX_VALUE;
        float maxValue = Float.MIN_VALUE;

        for (final MeasurementTypeChip chip : chipsAdapter.getSelectedChips()) {
            // x of each entry is the index of its date in the sorted list of distinct dates
            List<Entry> entries = FluentIterable.from(measurements).filter(new Predicate<BodyMeasurement>() {
                @Override
                public boolean apply(BodyMeasurement m) {
                    return m.getMeasurementType().equals(chip.getMeasurementType());
                }
            }).transform(new Function<BodyMeasurement, Entry>() {
                @Override
                public Entry apply(BodyMeasurement m) {
                    // indexOf compares dates with equals, so measurements taken at the same
                    // instant share an x; with dates [1 Mar, 5 Mar, 9 Mar] a 5 Mar value gets x =
                    // 1.
                    return new Entry(dates.indexOf(m.getDate()), m.getValue());
                }
            }).toSortedList(
                    new Comparator<Entry>() {
                        @Override
                        public int compare(final Entry entry1, final Entry entry2) {
                            // The chart library expects entries in ascending x order; x values are
                            // whole indexes here, so the truncated difference gives the right
                            // sign.
                            return (int) (entry1.getX() - entry2.getX());
                        }
                    }
            );

            for (Entry entry : entries) {
                if (entry.getY() < minValue) minValue = entry.getY();
                if (entry.getY() > maxValue) maxValue = entry.getY();
            }

            LineDataSet dataSet = new LineDataSet(entries, chip.getMeasurementType().getName());
            // The same color resource as the chip drawable's pairing, so the line, its circles and
            // its value labels match the chip.
            dataSet.setColor(ContextCompat.getColor(this, chip.getColor().getColorRes()));
            dataSet.setValueTextColor(ContextCompat.getColor(this, chip.getColor().getColorRes()));
            dataSet.setCircleColor(ContextCompat.getColor(this, chip.getColor().getColorRes()));
            dataSet.setValueTextSize(16f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);

            dataSets.add(dataSet);
        }


        // With no chip selected, dataSets is empty and the chart is given data with no lines.
        LineData data = new LineData(dataSets);
        chart.setData(data);
        chart.notifyDataSetChanged();

        // Padding is applied only once both bounds have moved off their starting values; otherwise
        // the previous axis range stays. E.g. values from 70.0 to 75.5 give an axis from 68 to
        // 77.5.
        if (minValue != Float.MAX_VALUE && maxValue != Float.MIN_VALUE) {
            chart.getAxisLeft().setAxisMinimum(minValue - 2);
            chart.getAxisLeft().setAxisMaximum(maxValue + 2);
        }

        chart.invalidate();
    }

    @Override
    public void onChipClick(MeasurementTypeChip chip, int position) {
        chipsAdapter.setChipSelected(position, !chip.isSelected());
        updateChart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measurement_chart);
        setToolbarColor(ContextCompat.getColor(this, R.color.action_bar_yellow));

        noDataLabel = (TextView)findViewById(R.id.no_data_to_show_label);

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequestFactory(this).buildAdRequest());



        // Everything below is derived from this single load, so measurements added elsewhere
        // appear only when the activity is created again.
        measurements = MeasurementDao.getAllMeasurements(this);
        // distinct measurement dates in ascending order
        dates = new ArrayList<>(FluentIterable.from(measurements).transform(new Function<BodyMeasurement, Date>() {
            @Override
            public Date apply(BodyMeasurement m) {
                return m.getDate();
            }
        }).toSortedSet(
                new Comparator<Date>() {
                    @Override
                    public int compare(final Date date1, final Date date2) {
                        // Dates equal under compareTo collapse into one entry of the sorted set,
                        // leaving one x position per distinct instant.
                        return date1.compareTo(date2);
                    }
                }
        ));

        // distinct measurement types ordered by id
        measurementTypes = new ArrayList<>(FluentIterable.from(measurements).transform(new Function<BodyMeasurement, MeasurementType>() {
            @Override
            public MeasurementType apply(BodyMeasurement m) {
                return  m.getMeasurementType();
            }
        }).toSortedSet(
                new Comparator<MeasurementType>() {
                @Override
                public int compare(final MeasurementType type1, final MeasurementType type2) {
                    // Types with equal ids compare as 0, so the sorted set keeps one type per id;
                    // its lowest-id-first order also sets each chip's color.
                    return type1.getId() - type2.getId();
                }
            }
        ));

        chart = (LineChart) findViewById(R.id.chart);
        // Exactly one of the no-data label and the chart is visible.
        noDataLabel.setVisibility(measurements.isEmpty() ? View.VISIBLE : View.GONE);
        chart.setVisibility(measurements.isEmpty() ? View.GONE : View.VISIBLE);

        if (!measurements.isEmpty()) {
            chart.setDescription(null);
            chart.setNoDataText(getString(R.string.empty_list_to_add));
            chart.getLegend().setEnabled(false);
            chart.setDrawBorders(false);

            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setTextColor(ContextCompat.getColor(this, R.color.grey_B));
            chart.getXAxis().setValueFormatter(new MeasurmentsChartActivity.DateAxisValueFormatter());
            // The axis runs from index 0 to the last date index in steps of 1, so each label falls
            // on a measured date; a single date gives a range of 0 to 0.
            chart.getXAxis().setAxisMinimum(0f);
            chart.getXAxis().setAxisMaximum(dates.size() - 1);
            chart.getXAxis().setGranularity(1f);

            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setTextColor(ContextCompat.getColor(this, R.color.grey_B));

            // Order matters: updateChart reads chipsAdapter's selection, so the chips must exist
            // and have their first selection before it runs.
            setupChips();
            updateChart();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view follows the activity lifecycle: destroyed here, paused and resumed in
        // onPause and onResume.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    public class DateAxisValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The chart can ask for labels just outside the data range; those are shown as the day
            // before the first date or after the last instead of indexing outside dates. This
            // formatter is only installed when measurements exist, so dates is not empty here.
            if (value < 0) {
                Calendar before = Calendar.getInstance();
                before.setTime(dates.get(0));
                before.add(Calendar.DATE, -1);

                return dateFormat.format(before.getTime());
            } else if (value > dates.size() - 1) {
                Calendar after = Calendar.getInstance();
                after.setTime(dates.get(dates.size() - 1));
                after.add(Calendar.DATE, 1);

                return dateFormat.format(after.getTime());
            } else {
                // The cast truncates, so 2.0 maps to dates.get(2); granularity 1 keeps requested
                // values on whole indexes.
                return dateFormat.format(dates.get((int) value));
            }
        }
    }
}

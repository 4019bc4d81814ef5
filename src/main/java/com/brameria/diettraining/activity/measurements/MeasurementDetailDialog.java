/*
 * Lists the body measurements of one date and lets each value be edited in a small dialog. The
 * date arrives in the arguments, or in saved state, and onActivityCreated loads that date's
 * measurements into a list that the adapter shares. An edit changes that list's item, writes it to
 * the database and refreshes the list. Editing the first item also updates the weight record and
 * may update the stored "weight" preference. onResume expects a MeasurementActivity host and sets
 * its title and add action.
 */
package com.brameria.diettraining.activity.measurements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.MeasurementDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.BodyMeasurement;
import com.brameria.diettraining.database.models.WeightRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MeasurementDetailDialog extends ListFragment {
    protected String TAG = MeasurementDetailDialog.class.getName();
    /**
     * Shared with the adapter, which holds the same list. Changing an item here shows up after
     * notifyDataSetChanged.
     */
    List<BodyMeasurement> measurements;
    MeasurementAdapter adapter;
    Date date;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");


    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The tapped row's measurement. Its type gives the title and unit, and its current value
        // prefills the field.
        final BodyMeasurement measurement = measurements.get(position);
        builder.setTitle(measurement.getMeasurementType().getName());
        RelativeLayout valueFieldLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_measurement_unit, null);
        final EditText valueField = (EditText) valueFieldLayout.findViewById(R.id.value);
        TextView unitField = (TextView) valueFieldLayout.findViewById(R.id.unit);
        unitField.setText(measurement.getMeasurementType().getUnit());
        valueField.setText(String.valueOf(measurement.getValue()));
        valueField.setHint(getString(R.string.new_value) + " "+  getString(R.string.in) + " " + measurements.get(position).getMeasurementType().getUnit());
        builder.setView(valueFieldLayout);
        builder.setPositiveButton(R.string.change, null);
        // The change button's handler is set in onShow, so a rejected value keeps the dialog open.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty field is refused before parsing.
                        if (valueField.getText().length() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                        } else {
                            float value = 0;
                            try {
                                // A comma is accepted as the decimal separator. Unparsable text
                                // is refused like an empty field.
                                value = Float.parseFloat(valueField.getText().toString().replace(',', '.'));
                            } catch (NumberFormatException e){
                                Log.e(TAG, e.getMessage());
                                Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The first item is the weight, which is also stored separately
                            if (position == 0){
                                // A weight of 0 is refused before anything is written.
                                if (value == 0){
                                    Toast.makeText(getActivity(), R.string.weight_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The weight record is found with getLatestWeightBefore for this
                                // date, and that record gets the new value.
                                WeightRecord record = WeightDao.getLatestWeightBefore(getActivity(), date);
                                record.setWeight(value);
                                WeightDao.updateWeight(getActivity(), record);
                                WeightRecord latestWeightRecord = WeightDao.getLatestWeight(getActivity());
                                // The preference is only rewritten, and the warning only shown,
                                // when the edited date is on the same day as the newest weight
                                // record.
                                if (WeightDao.dateFormat.format(date).equals(WeightDao.dateFormat.format(latestWeightRecord.getDate()))){
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    sharedPreferences.edit().putString("weight", String.valueOf(latestWeightRecord.getWeight())).commit();
                                    Toast.makeText(getActivity(), getString(R.string.after_measurement_warining), Toast.LENGTH_LONG).show();
                                }
                            }
                            // The shared list item is changed in place, only once the value is
                            // accepted, so the row shows the new value after notifyDataSetChanged.
                            measurements.get(position).setValue(value);
                            MeasurementDao.updateMeasurement(getActivity(), measurements.get(position));
                            dialog.dismiss();
                            // Runs after the item's value has been set, so the row shows the new
                            // value.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // The edit dialog is a plain AlertDialog shown directly, not a fragment, so it is not
        // recreated with the fragment.
        dialog.show();
        super.onListItemClick(l, v, position, id);
    }

    // Loads the measurements of the date passed in the arguments or the saved state
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A date in the arguments overrides the saved one. Without either of them, date stays
        // null.
        if (savedInstanceState != null){
            date = new Date(savedInstanceState.getLong("date"));
        }
        if (getArguments() != null){
            date = new Date(getArguments().getLong("date"));
        }
        // The loaded list is passed to the adapter, so this fragment and the adapter share one
        // list.
        measurements = MeasurementDao.getMeasurementsOnDate(getActivity(), date);
        adapter = new MeasurementAdapter(getActivity(), R.layout.layout_measurement_detail_item, measurements);
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("date", date.getTime());
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds each row from the shared items list, showing the type name, the value and the unit.
     */
    private class MeasurementAdapter extends ArrayAdapter<BodyMeasurement> {
        List<BodyMeasurement> items;

        public MeasurementAdapter(Context context, int textViewResourceId, List<BodyMeasurement> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View cView, ViewGroup parent) {
            // A recycled row is reused and only its texts are replaced. A new row is inflated only
            // when none is given.
            View newView = cView;
            if (newView == null){
                newView = getActivity().getLayoutInflater().inflate(R.layout.layout_measurement_detail_item, null);
            }
            TextView title = (TextView) newView.findViewById(R.id.title);
            TextView value = (TextView) newView.findViewById(R.id.value);
            TextView unit = (TextView) newView.findViewById(R.id.unit);
            title.setText(items.get(position).getMeasurementType().getName());
            value.setText(String.valueOf(items.get(position).getValue()));
            unit.setText(items.get(position).getMeasurementType().getUnit());
            return newView;

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }


    // Updates the activity's title and hides its add action
    @Override
    public void onResume() {
        ((MeasurementActivity)getActivity()).setNewItemVisible(false);
        ((MeasurementActivity)getActivity()).setActivityTitle(getString(R.string.measurement_from) + " " + dateFormat.format(date));
        // The host must be a MeasurementActivity, or the casts above throw ClassCastException.
        super.onResume();
    }
}

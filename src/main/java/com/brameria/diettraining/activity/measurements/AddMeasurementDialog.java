/*
 * Collects one value per measurement type for a chosen date and saves them, with the first field's
 * value also saved as a weight record. onCreateDialog loads the types, builds an input row for
 * each one, and restores the date and typed texts from saved state. onStart then attaches the add
 * button's handler, which checks the date, the texts and the weight before it writes anything.
 * valueFields and measurementTypes are filled in the same order, and the save loop and
 * onSaveInstanceState pair them by index.
 */
package com.brameria.diettraining.activity.measurements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.MeasurementDao;
import com.brameria.diettraining.database.MeasurementTypeDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.BodyMeasurement;
import com.brameria.diettraining.database.models.MeasurementType;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.CalendarDialog;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddMeasurementDialog extends DialogFragment {
    protected final static String TAG = AddMeasurementDialog.class.getName();


    /**
     * Used both for the date label and for the same-day test in updateDateLabel, so it only has
     * day precision.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    List<EditText> valueFields;
    /**
     * Defaults to now in onCreateDialog. It is replaced by a restored value or by a date picked in
     * the calendar, and it is the date every saved record gets.
     */
    Date selectedDate;
    /**
     * Texts restored from saved state, keyed by measurement type name. They are only read while
     * the fields are being built.
     */
    HashMap<String, String> savedValues = new HashMap<String, String>();
    /**
     * Index i here matches index i of valueFields. Index 0 is the type that is treated as the
     * weight.
     */
    List<MeasurementType> measurementTypes;

    /**
     * Shows the "today" string when the date falls on the current calendar day and the formatted
     * date otherwise.
     */
    private void updateDateLabel(TextView tv, Date date) {
        // Compares formatted day strings, so the time of day is ignored. For example, today at
        // 09:00 and today at 14:00 both format alike and give the "today" label.
        if (dateFormat.format(date).equals(dateFormat.format(new Date(System.currentTimeMillis())))) {
            tv.setText(getString(R.string.today));
        } else {
            tv.setText(dateFormat.format(selectedDate));
        }
    }

    /**
     * Implemented by the host activity, which is called once a full set of measurements has been
     * saved.
     */
    public interface OnAddMeasurementListener{
        public void onAddMeasurement();
    }

    // Builds the dialog with one input field per measurement type
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        measurementTypes = MeasurementTypeDao.getAllMeasurementTypes(getActivity());
        selectedDate = Calendar.getInstance(getResources().getConfiguration().locale).getTime();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_measurement_title);
        ScrollView dialogLayout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_add_measurement, null);
        final TextView dateField = (TextView) dialogLayout.findViewById(R.id.date_field);
        Button changeDateButton = (Button) dialogLayout.findViewById(R.id.change_date_button);

        // On recreation the date is read back from its millisecond value, and each type's text is
        // read back under its name. getString returns null for a name that was not saved, so such
        // fields stay empty.
        if (savedInstanceState != null){
            selectedDate = new Date(savedInstanceState.getLong("date"));
            for (MeasurementType measurementType : measurementTypes) {
                String savedValue = savedInstanceState.getString(measurementType.getName());
                if (savedValue != null){
                    savedValues.put(measurementType.getName(), savedValue);
                }
            }
        }
        updateDateLabel(dateField, selectedDate);
        changeDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current selection. Its listener stores the picked date
                // and refreshes the label.
                final CalendarDialog caldroidFragment = new CalendarDialog(getActivity(), selectedDate.getTime());
                caldroidFragment.selectToday();
                caldroidFragment.setListener(new CaldroidListener() {
                    @Override
                    public void onSelectDate(Date date, View view) {
                        selectedDate = date;
                        updateDateLabel(dateField, selectedDate);
                        caldroidFragment.clear();
                    }
                });
                caldroidFragment.show(getFragmentManager());
            }
        });

        LinearLayout fieldsLayout = (LinearLayout) dialogLayout.findViewById(R.id.fields_layout);

        // Rebuilt on every onCreateDialog, in the order of measurementTypes, so the two lists stay
        // aligned by index.
        valueFields = new ArrayList<EditText>();
        for (MeasurementType measurementType : measurementTypes) {
            RelativeLayout valueFieldLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_measurement_unit, null);
            EditText valueField = (EditText) valueFieldLayout.findViewById(R.id.value);
            // Each field takes its type's id in place of the shared value id from the row layout.
            // This keeps fields apart as long as type ids are distinct.
            valueField.setId(measurementType.getId());
            TextView unitField = (TextView) valueFieldLayout.findViewById(R.id.unit);
            valueField.setHint(measurementType.getName() + " " + getString(R.string.in) + " " + measurementType.getUnit());
            String savedValue = savedValues.get(measurementType.getName());
            if (savedValue != null){
                valueField.setText(savedValue);
                Log.e(measurementType.getName(), savedValue);
            }
            unitField.setText(measurementType.getUnit());
            fieldsLayout.addView(valueFieldLayout);
            valueFields.add(valueField);
        }
        builder.setView(dialogLayout);
        // The listener is null here because the real handler is put on the button in onStart. The
        // built-in handler would close the dialog even on invalid input.
        builder.setPositiveButton(R.string.add, null);
        return builder.create();
    }

    // Replaces the positive button handler so the dialog stays open on invalid input
    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null when the fragment shows no dialog. The handler is set again on
        // each start.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog != null)
        {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only one set of measurements is allowed per date. If the date already has
                    // one, the warning toast shows, nothing is saved and the dialog stays open.
                    if (!MeasurementDao.hasMeasurementOnDate(getActivity(), selectedDate)) {
                        boolean allFieldsAreFilled = true;
                        for (EditText measurementField : valueFields) {
                            // Any blank field, or one whose text is no number, blocks saving.
                            if (measurementField.getText().toString().length() == 0) {
                                Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                                allFieldsAreFilled = false;
                                break;
                            }
                            try {
                                Float.parseFloat(measurementField.getText().toString().replace(',', '.'));
                            } catch (NumberFormatException e) {
                                // Text that is no number is refused like a blank field.
                                Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                                allFieldsAreFilled = false;
                                break;
                            }

                        }
                        if (allFieldsAreFilled) {
                            // The first field holds the weight
                            float weight = 0;
                            try {
                                // A comma is accepted as the decimal separator, e.g. "72,5" parses
                                // as 72.5. A typed 0 is refused below.
                                weight = Float.parseFloat(valueFields.get(0).getText().toString().replace(',', '.'));
                            } catch (NumberFormatException e){
                                Log.e(TAG, e.getMessage());
                            }
                            // A zero weight shows a toast and returns before the loop below, so no
                            // measurement is written either. For example, "0,0" parses to 0 and is
                            // refused.
                            if (weight != 0){
                                WeightDao.saveWeight(getActivity(), new WeightRecord(0, selectedDate, weight));
                                WeightRecord latestWeightRecord = WeightDao.getLatestWeight(getActivity());
                                // The "weight" preference is only updated when the saved date is
                                // on the same day as the newest weight record, that is when the
                                // new entry is the latest. A back-dated entry leaves the
                                // preference as it was.
                                if (WeightDao.dateFormat.format(selectedDate).equals(WeightDao.dateFormat.format(latestWeightRecord.getDate()))){
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                    sharedPreferences.edit().putString("weight", String.valueOf(latestWeightRecord.getWeight())).commit();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.weight_cannot_be_empty, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Writes one BodyMeasurement per type. Each one pairs
                            // measurementTypes[i] with the text of valueFields[i].
                            for (int i = 0; i < measurementTypes.size(); i++) {
                                float value = 0;
                                try {
                                    // Index 0 repeats the weight as a measurement. Every text was
                                    // checked above, so it parses.
                                    value = Float.parseFloat(valueFields.get(i).getText().toString().replace(',', '.'));
                                } catch (NumberFormatException e){
                                    Log.e(TAG, e.getMessage());
                                }
                                BodyMeasurement measurement = new BodyMeasurement(0, measurementTypes.get(i), selectedDate, value);
                                MeasurementDao.saveMeasurement(getActivity(), measurement);
                            }
                            // A host that does not implement the listener only gets a log line
                            // here; the save has already happened.
                            if (getActivity() instanceof OnAddMeasurementListener){
                                ((OnAddMeasurementListener)getActivity()).onAddMeasurement();
                            } else {
                                Log.e("AddMeasurementDialog", "Activity must implements OnAddMeasurementListener");
                            }
                            Toast.makeText(getActivity(), getString(R.string.after_measurement_warining), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.measurment_exist_in_db), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    // Saves the selected date and the entered values
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the date as milliseconds under "date" and each field's text under its type name.
        // onCreateDialog reads them back under the same keys.
        outState.putLong("date", selectedDate.getTime());
        for (int i = 0; i < valueFields.size(); i++) {
            outState.putString(measurementTypes.get(i).getName(), valueFields.get(i).getText().toString());
        }
        super.onSaveInstanceState(outState);
    }
}

/*
 * Asks for a name and a unit and saves them as a new measurement type. The add button's handler is
 * attached in onShow, so invalid or duplicate input keeps the dialog open. Once a type is saved,
 * the host activity is notified through OnAddMeasurementTypeDismissedListener, and a host without
 * that interface gets a RuntimeException.
 */
package com.brameria.diettraining.activity.measurements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.MeasurementTypeDao;
import com.brameria.diettraining.database.models.MeasurementType;

public class AddMeasurementTypeDialog extends DialogFragment{
    /**
     * The host activity must implement this, or adding a type throws after the type has been
     * saved.
     */
    public interface OnAddMeasurementTypeDismissedListener {
        public void onAddMeasurementTypeDismissed();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_measurement_type_title);
        builder.setMessage(R.string.add_measurement_type_message);
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_measurement_type, null);
        builder.setView(dialogLayout);
        // The listener is null here so the button closes nothing by itself. Its handler is set in
        // onShow, once the button exists.
        builder.setPositiveButton(R.string.add, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The fields are looked up from the shown dialog on each click, so the
                        // current text and spinner choice are read.
                        EditText measruementTypeNameField = (EditText) getDialog().findViewById(R.id.measurement_type_name);
                        Spinner unitSpinner = (Spinner) getDialog().findViewById(R.id.measurement_type_unit);
                        // An empty name is refused with a toast, and the dialog stays open.
                        if (measruementTypeNameField.getText().toString().length() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                        } else {
                            String unit = unitSpinner.getSelectedItem().toString();
                            // Names must be unique. If a type with the same name already exists, a
                            // toast shows and nothing is saved.
                            if (MeasurementTypeDao.getMeasurementTypeByName(getActivity(), measruementTypeNameField.getText().toString()) != null){
                                Toast.makeText(getActivity(), R.string.mesurement_with_this_name_exist, Toast.LENGTH_SHORT).show();
                            } else {
                                // The type is saved with id 0, the typed name and the chosen unit
                                // text. The listener is called after that and the dialog is
                                // dismissed last.
                                MeasurementTypeDao.saveMeasurementType(getActivity(), new MeasurementType(0, measruementTypeNameField.getText().toString(),unit));
                                if (getActivity() instanceof OnAddMeasurementTypeDismissedListener) {
                                    ((OnAddMeasurementTypeDismissedListener) getActivity()).onAddMeasurementTypeDismissed();
                                } else {
                                    throw new RuntimeException("Activity must implements OnAddMeasurementTypeDismissedListener");
                                }
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        return dialog;
    }
}

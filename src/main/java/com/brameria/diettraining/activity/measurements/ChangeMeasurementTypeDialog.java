/*
 * Edits the name and unit of one existing measurement type, or deletes it together with all of its
 * measurements. The type id arrives in the arguments, or in saved state on recreation, and is
 * written back in onSaveInstanceState. The change button's handler is attached in onShow, so
 * invalid input keeps the dialog open. The delete button shows a confirmation first and only
 * deletes in its callback. Each outcome is reported to the host through its own listener
 * interface, and a host that lacks it gets a RuntimeException.
 */
package com.brameria.diettraining.activity.measurements;

import android.app.Activity;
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
import com.brameria.diettraining.database.MeasurementDao;
import com.brameria.diettraining.database.MeasurementTypeDao;
import com.brameria.diettraining.database.models.MeasurementType;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;

import java.util.Arrays;
import java.util.List;

public class ChangeMeasurementTypeDialog extends DialogFragment{
    /**
     * Called on the host after a type and its measurements have been deleted.
     */
    public interface OnDeleteMeasurementTypeDismissedListener{
        public void onDismissed();
    }

    public interface OnChangeMeasurementTypeDismissedListener{
        public void onChangeMeasurementTypeDismissed();
    }
    /**
     * The id of the type being edited. It is the key that loads, updates and deletes the type.
     */
    int measurementTypeId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read after the saved state, so when both exist the argument value
        // wins.
        if (savedInstanceState != null) {
            measurementTypeId = savedInstanceState.getInt("measurement_type_id");
        }
        if (getArguments() != null){
            measurementTypeId = getArguments().getInt("measurement_type_id");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.measurement_type_change_title);
        builder.setMessage(R.string.measurement_type_change_message);
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_measurement_type, null);
        final EditText nameField = (EditText) dialogLayout.findViewById(R.id.measurement_type_name);
        final Spinner unitSpinner = (Spinner) dialogLayout.findViewById(R.id.measurement_type_unit);
        // The form is prefilled from the stored type: the name goes into the field and the spinner
        // is set to the unit's position in the si_units array.
        final MeasurementType measurementType = MeasurementTypeDao.getMeasurementType(getActivity(), measurementTypeId);
        // Kept so that the duplicate-name check can let the type keep its own name.
        final String originalName = measurementType.getName() ;
        List<String> units = Arrays.asList(getResources().getStringArray(R.array.si_units));
        unitSpinner.setSelection(units.indexOf(measurementType.getUnit()));
        nameField.setText(originalName);
        builder.setView(dialogLayout);
        builder.setPositiveButton(getString(R.string.change), null);
        // A built-in button, so the edit dialog closes on click. Deleting waits for the
        // confirmation callback.
        builder.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The activity is captured before the confirmation is shown, so the callback still
                // has it after this dialog has been dismissed.
                final Activity activity = getActivity();
                ConfirmDialog removingConfrimation = new ConfirmDialog();
                removingConfrimation.setCallback(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        // The type's measurements are deleted first, then the type itself, which
                        // is built with null name and unit and carries only the id.
                        MeasurementDao.deleteMeasurementsOfType(activity, measurementTypeId);
                        MeasurementTypeDao.deleteMeasurementType(activity, new MeasurementType(measurementTypeId, null, null));
                        if (activity instanceof OnDeleteMeasurementTypeDismissedListener){
                            ((OnDeleteMeasurementTypeDismissedListener)activity).onDismissed();
                        } else {
                            throw new RuntimeException("Activity must implements OnDeleteMeasurementTypeDismissedListener current is: " + activity.toString());
                        }
                    }
                });
                removingConfrimation.setMessage(getString(R.string.measurement_type_dialog_removing_confirmation_message));
                removingConfrimation.show(getFragmentManager(), "removing confirmation");
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (nameField.getText().toString().length() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                        } else {
                            // The name is refused only when another type already uses it. For
                            // example, keeping "Waist" and changing just the unit passes, while
                            // renaming it to an existing "Hips" shows the toast.
                            if (MeasurementTypeDao.getMeasurementTypeByName(getActivity(), nameField.getText().toString()) != null && !nameField.getText().toString().equals(originalName)) {
                                Toast.makeText(getActivity(), getString(R.string.mesurement_with_this_name_exist), Toast.LENGTH_SHORT).show();
                            } else {
                                // The whole type is rewritten under the same id with the field
                                // text and the spinner's current item.
                                MeasurementTypeDao.updateMeasurementType(getActivity(), new MeasurementType(measurementTypeId, nameField.getText().toString(), unitSpinner.getSelectedItem().toString()));
                                if (getActivity() instanceof OnChangeMeasurementTypeDismissedListener){
                                    ((OnChangeMeasurementTypeDismissedListener)getActivity()).onChangeMeasurementTypeDismissed();
                                } else {
                                    throw new RuntimeException("Activity must implements OnChangeMeasurementTypeDismissedListener");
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("measurement_type_id", measurementTypeId);
        super.onSaveInstanceState(outState);
    }
}

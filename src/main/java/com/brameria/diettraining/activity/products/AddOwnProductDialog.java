/*
 * Shows a form for a user-defined product with a name, an energy value and three macronutrient
 * values, and stores it through OwnProductDao once all five fields are non-empty. onCreateDialog
 * inflates the layout and keeps the five EditText references in fields. It installs the Add
 * button's click handler from the show listener, so a failed check leaves the dialog open. After a
 * successful insert it switches a hosting ProductsActivity to tab 0 and dismisses itself.
 */
package com.brameria.diettraining.activity.products;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.OwnProductDao;
import com.brameria.diettraining.database.models.Product;

public class AddOwnProductDialog extends DialogFragment {

    /**
     * Tag for the error logged when a numeric field cannot be parsed.
     */
    String logTag = AddOwnProductDialog.class.getName();
    EditText nameField, kcalField, proteinField, fatField, carbsField;

    /**
     * Translates String into float, returning 0 if it cannot be parsed.
     * Unlike Float.parseFloat() also accepts commas instead of dots.
     */
    private float parseFloatSafely(String floatString) {
        float result = 0;
        // For example "12,5" becomes "12.5" and parses to 12.5, while "abc" or a blank-only string
        // is logged and yields the default 0 set above.
        String floatStringWithDots = floatString.replace(',', '.');
        try {
            result = Float.parseFloat(floatStringWithDots);
        } catch (NumberFormatException ex) {
            Log.e(logTag, ex.toString());
        }
        return result;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        ScrollView dialogView = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_add_own_products, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(R.string.add_own_product);


        nameField = (EditText)dialogView.findViewById(R.id.dialog_add_own_product_name_field);
        kcalField = (EditText)dialogView.findViewById(R.id.dialog_add_own_product_kcal_field);
        proteinField = (EditText)dialogView.findViewById(R.id.dialog_add_own_product_B_field);
        fatField = (EditText)dialogView.findViewById(R.id.dialog_add_own_product_W_field);
        carbsField = (EditText)dialogView.findViewById(R.id.dialog_add_own_product_T_field);


        // A null listener still creates the button. Its real handler is attached in onShow so the
        // dialog does not close automatically when validation fails.
        dialogBuilder.setPositiveButton(R.string.add, null);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The dialog's buttons only exist once it is shown, which is why this lookup
                // happens inside the show listener.
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Check if all fields are filled
                        if (nameField.getText().toString().length() == 0
                                || kcalField.getText().toString().length() == 0
                                || proteinField.getText().toString().length() == 0
                                || fatField.getText().toString().length() == 0
                                || carbsField.getText().toString().length() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                            // Insert product
                        } else {
                            // Any numeric value that fails to parse becomes 0 rather than aborting
                            // the insert.
                            Product newOwnProduct =
                                    new Product(0,
                                            null,
                                            nameField.getText().toString(),
                                            parseFloatSafely(kcalField.getText().toString()),
                                            parseFloatSafely(proteinField.getText().toString()),
                                            parseFloatSafely(fatField.getText().toString()),
                                            parseFloatSafely(carbsField.getText().toString()),
                                            false
                                    );
                            OwnProductDao.insertOwnProduct(getActivity(), newOwnProduct);

                            // Tab switching is skipped when the dialog is hosted by any other
                            // activity, or when it is already detached.
                            if (getActivity() != null && getActivity() instanceof ProductsActivity) {
                                ((ProductsActivity) getActivity()).selectTab(0);
                            }

                            // Dismissal is explicit because the button's default dismiss behaviour
                            // was replaced by this listener.
                            getDialog().dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }
}

/*
 * Builds an alert dialog around the caller's EditText and replaces the positive button's click
 * handling once the dialog is shown, so the text is checked before the dialog closes. An empty
 * text, or a callback that returns false, shows a short toast and leaves the dialog open. Only an
 * accepted name dismisses it.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brameria.diettraining.R;

/**
 * Asks for a name in nameField. An empty name, or one that the callback refuses as taken, keeps
 * the dialog open.
 */
public class NameDialog {

    public interface Callback {
        /**
         * Returns false when the name is taken, which keeps the dialog open.
         */
        boolean onName(String name);
    }

    public static void show(final Context context, int titleId, final EditText nameField, int positiveId,
                            final int takenMessageId, final Callback callback) {
        // The null positive listener is a placeholder, because AlertDialog's default button
        // handling would dismiss the dialog on any click. The real listener is set in onShow
        // below.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(nameField)
                .setPositiveButton(positiveId, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns the button only after the dialog is shown, which is why this
                // runs inside onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = nameField.getText().toString();
                        if (name.length() == 0) {
                            Toast.makeText(context.getApplicationContext(), R.string.not_all_fields_are_filled, Toast.LENGTH_SHORT).show();
                        } else if (!callback.onName(name)) {
                            Toast.makeText(context.getApplicationContext(), takenMessageId, Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}

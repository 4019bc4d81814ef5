/*
 * Shows an OK/cancel confirmation whose message and callback are set through setters before the
 * dialog is shown. Confirming calls the listener's onConfirm; cancelling only closes the dialog.
 */
package com.brameria.diettraining.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brameria.diettraining.R;

public class ConfirmationDialogFragment extends DialogFragment {
    /**
     * Must be set before the user can press OK, because the positive button calls it without a
     * null check.
     */
    private OnConfirmListener listener;

    private String message;

    /**
     * Set listener that shall be notified of dialog stuff.
     *
     * @param listener Listener.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Set message which shall be displayed.
     *
     * @param message Message.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Message and listener live only in plain fields, and a recreated fragment does not get
        // them back. A dialog restored from saved state therefore closes itself.
        if (savedInstanceState != null)
            dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.confirmation));
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback runs first and the dialog is dismissed after it.
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Listener interface
     */
    public interface OnConfirmListener {
        public void onConfirm();
    }
}

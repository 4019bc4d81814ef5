/*
 * Dialog button listener that cancels the dialog, so its cancel listeners run, whichever button
 * was pressed.
 */
package com.brameria.diettraining.utils;

import android.content.DialogInterface;

public class CancelOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        dialog.cancel();
    }
}

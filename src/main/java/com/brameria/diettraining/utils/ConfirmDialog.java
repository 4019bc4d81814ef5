package com.brameria.diettraining.utils;

/**
 * The confirmation dialog under the name its callers use: the callback runs when OK is pressed.
 */
public class ConfirmDialog extends ConfirmationDialogFragment {

    public void setCallback(final ActionCallback callback) {
        setListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                callback.onComplete();
            }
        });
    }
}

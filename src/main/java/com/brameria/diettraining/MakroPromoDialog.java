/*
 * Promotion dialog with a yes button that calls the caller's PromoListener.onAccept and a no
 * button handled by CancelOnClickListener. Title, layout and both buttons are set in the
 * constructor, so the dialog can be shown right after it is created.
 */
package com.brameria.diettraining;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.brameria.diettraining.utils.CancelOnClickListener;

public class MakroPromoDialog extends AlertDialog {
	private final PromoListener listener;

	protected MakroPromoDialog(Context context, PromoListener listener) {
		super(context);
		this.listener = listener;
		setTitle(R.string.do_you_know_that);
		setView(LayoutInflater.from(context).inflate(R.layout.dialog_makro_promo, null));

		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MakroPromoDialog.this.listener.onAccept();
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no), new CancelOnClickListener());
	}

	public interface PromoListener {
		public void onAccept();
	}
}

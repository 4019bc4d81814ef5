/*
 * Shows a dialog where the user types a new password twice. When both match, it saves a digest
 * under "kcal_key", sets "is_logged" to true in the default shared preferences, and closes. When
 * the dialog closes for any other reason, onDismiss removes "kcal_key_enabled" and tells the host
 * activity through OnDismissPasswordDialog. The click handler and onDismiss share one piece of
 * state: passwordSetResults, which the handler fills before dismissing.
 */
package com.brameria.diettraining.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brameria.diettraining.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AddPasswordDialog extends DialogFragment implements DialogInterface.OnDismissListener{

	/**
	 * Works as a success flag: an empty list means no password was saved, and onDismiss reads only
	 * its size.
	 */
	final List<Boolean> passwordSetResults = new ArrayList<Boolean>();
	
	/**
	 * The host activity implements this to hear when the dialog closed without setting a password.
	 */
	public interface OnDismissPasswordDialog{
		public void onPasswordDialogDismissed();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();

	    builder.setTitle(R.string.add_password_title);
	    
	 // Inflate and set the layout for the dialog
	    // Pass null as the parent view
	    final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.layout_add_new_password, null);
	    builder.setView(layout);
	    
	    // Add action buttons
	    builder.setPositiveButton(R.string.set, null);
	    builder.setNegativeButton(R.string.cancel, null);
	    
	    final AlertDialog dialog = builder.create();
	    
	    dialog.setOnDismissListener(this);
	    
	    // getButton returns the buttons only once the dialog is shown, so the click handlers are
	    // attached here.
	    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						MessageDigest md = null;

						try {
							md = MessageDigest.getInstance("MD5");
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}

						// digest() resets the MessageDigest after each call, so the two digests
						// are computed independently with the same instance.
						byte[] passwordDigest = md.digest(((EditText)layout.findViewById(R.id.new_password)).getText().toString().getBytes());
						byte[] repeatedPasswordDigest = md.digest(((EditText)layout.findViewById(R.id.repeat_password)).getText().toString().getBytes());
						
						// If either field is empty, a toast is shown and the dialog stays open.
						if (((EditText)layout.findViewById(R.id.new_password)).getText().length() == 0
								|| ((EditText)layout.findViewById(R.id.repeat_password)).getText().length() == 0) {
							
							Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
						
						} else {
							
							String passwordHash = new String(passwordDigest);
							String repeatedPasswordHash = new String(repeatedPasswordDigest);

							// Equal inputs give equal digests, so the match is checked on the
							// digest strings.
							if (passwordHash.equals(repeatedPasswordHash)) {
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
								SharedPreferences.Editor edit = preferences.edit();
								edit.putString("kcal_key", passwordHash);
								edit.putBoolean("is_logged", true);
								edit.commit();
								
								// This must come before dismiss(), because dismiss() runs
								// onDismiss, which reads this list to decide whether to roll back.
								passwordSetResults.add(true);
								dialog.dismiss();
							} else {
								Toast.makeText(getActivity(), getString(R.string.non_equal_passwords), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				
				Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				b2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancelling also ends in onDismiss; the list is still empty there, so the
						// rollback runs.
						dialog.cancel();
					}
				});
			}
		});

	    return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// getActivity() is null once the fragment is detached, and preferences and the callback
		// both need it.
		if(getActivity() != null){
			// Runs only when no password was stored: it clears "kcal_key_enabled" and then
			// notifies the host.
			if(passwordSetResults.size() == 0){
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor edit = preferences.edit();
				edit.remove("kcal_key_enabled");
				edit.commit();
					
				if(getActivity() instanceof OnDismissPasswordDialog){
					((OnDismissPasswordDialog)getActivity()).onPasswordDialogDismissed();
				}else{
					Log.e("AddPasswordDialog", "Activity must implements OnDismissPasswordDialog");
				}
			}
		}
	}
}

package com.brameria.diettraining.settings;

import android.os.Bundle;

import com.brameria.diettraining.ProtectedActivity;

/**
 * Hosts SettingsFragment and passes on what its dialogs report to the host.
 */
public class SettingsActivity extends ProtectedActivity implements AddPasswordDialog.OnDismissPasswordDialog {

	SettingsFragment settingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState != null) {
			settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings_fragment");
		} else {
			settingsFragment = new SettingsFragment();
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment, "settings_fragment").commit();
		}
	}

	/**
	 * Shows preferences changed behind the fragment's back: the file chooser drops the automatic
	 * backup when no folder was chosen.
	 */
	public void refreshPreferences() {
		settingsFragment.uncheckBackupAutomatic();
	}

	@Override
	public void onPasswordDialogDismissed() {
		settingsFragment.onPasswordDialogDismissed();
	}
}

/*
 * Backs the app's settings screen with the default shared preferences. onCreatePreferences loads
 * the preference XML, wires clicks to dialogs, and seeds the three previous* fields that serve as
 * rollback values. While the fragment is resumed, onSharedPreferenceChanged checks edits to needs,
 * weight and height, restoring the last accepted text on bad input and storing accepted values
 * through the DAOs. The static helpers copy the app database to and from external storage and turn
 * the numeric result codes into user messages.
 */
package com.brameria.diettraining.settings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.GdaDao;
import com.brameria.diettraining.database.MeasurementDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.MeasurementTypeDao;
import com.brameria.diettraining.database.models.Measurement;
import com.brameria.diettraining.database.models.BodyMeasurement;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.FileChooserDialogFragment;
import com.brameria.diettraining.utils.MacroGoalDialogFragment;
import com.brameria.diettraining.utils.TermsDialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.Date;

/**
 * Also receives the password dialog's dismissal through onPasswordDialogDismissed, which unchecks
 * kcal_key_enabled.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements OnSharedPreferenceChangeListener, AddPasswordDialog.OnDismissPasswordDialog {

	private static final String LOG_TAG = SettingsFragment.class.getName();

	/**
	 * Each holds the raw preference text, not the parsed number, so it can be written back
	 * unchanged; null means no value was stored when the screen was created.
	 */
	String previousWeight;
	String previousHeight;
	String previousNeeds;
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume(); both must stay so the listener is not left
		// registered or registered twice.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// The theme is set before addPreferencesFromResource so the inflated preferences pick it
		// up on pre-Honeycomb devices.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			getActivity().setTheme(R.style.app_style_u11);

		addPreferencesFromResource(R.xml.settings);

		Preference backup = findPreference("backup");
		Preference restore = findPreference("restore");
		Preference licence = findPreference("licence");
		Preference measurementType = findPreference("measurement_type_activity");
		Preference calculateGda = findPreference("calculate_gda_activity");
		Preference measurementRemind = findPreference("measurement_remind_activity");
		Preference mealsType = findPreference("meals_type_activity");
		Preference conditions = findPreference("conditions");
		Preference makro = findPreference("makro");

		// These values are the fallback when a later entry is rejected; each accepted entry
		// replaces its own.
		previousWeight = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("weight", null);
		previousHeight = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("height", null);
		previousNeeds = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("needs", null);

		conditions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				TermsDialogFragment.newInstance(false).show(getFragmentManager(), "cd");
				return true;
			}
		});

		makro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{

			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				MacroGoalDialogFragment dr = new MacroGoalDialogFragment();
				dr.show(getFragmentManager(), "makro_settings");
				return true;
			}
		});

		// Returning false leaves the preference to run its own click handling after the activity
		// is told the user was active; the cast requires the host activity to be a
		// ProtectedActivity.
		Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) { //on any preference click user has been active - prevent back password screen
				ProtectedActivity act = (ProtectedActivity)getActivity();
				act.setBackPressed(true);
				return false;
			}
		};
		Preference version = findPreference("version");
		// The version number is a literal here, so it must be updated by hand for each release.
		version.setSummary(String.format(getString(R.string.version_value), "1.6.8"));

		calculateGda.setOnPreferenceClickListener(clickListener);
		measurementType.setOnPreferenceClickListener(clickListener);
		measurementRemind.setOnPreferenceClickListener(clickListener);
		mealsType.setOnPreferenceClickListener(clickListener);

		// Backup, restore and the automatic backup check all open the same chooser, told apart
		// only by choose_type: 2 here, 1 for restore and 3 for automatic backup.
		backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Bundle args = new Bundle();
				args.putInt("choose_type", 2);

				FileChooserDialogFragment fcdf = new FileChooserDialogFragment();
				fcdf.setArguments(args);

				fcdf.show(getFragmentManager(), "file_chooser");

				return false;
			}
		});
		restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Bundle args = new Bundle();
				args.putInt("choose_type", 1);

				FileChooserDialogFragment fcdf = new FileChooserDialogFragment();
				fcdf.setArguments(args);

				fcdf.show(getFragmentManager(), "file_chooser");

				return false;
			}
		});

		licence.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// The licence texts are read from assets again on every click, not cached.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.licence);
				ScrollView scrollView = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.dialog_licence, null);
				TextView caldroid_field = (TextView) scrollView.findViewById(R.id.caldroid_field);
				TextView infinity_field = (TextView) scrollView.findViewById(R.id.infinite_field);
				TextView date4j_field = (TextView) scrollView.findViewById(R.id.date4j_field);
				TextView indicator_field = (TextView) scrollView.findViewById(R.id.indicator_field);
				TextView timepicker_field = (TextView) scrollView.findViewById(R.id.timepicker_field);
				TextView charts_field = (TextView) scrollView.findViewById(R.id.charts_field);
				TextView chips_field = (TextView) scrollView.findViewById(R.id.chips_field);

				caldroid_field.setText(readAsset("caldroid_licence"));
				infinity_field.setText(readAsset("infinitive_licence"));
				date4j_field.setText(readAsset("date4j_licence"));
				indicator_field.setText(readAsset("viewpagerindicator_licence"));
				timepicker_field.setText(readAsset("timepicker_licence"));
				charts_field.setText(readAsset("charts_licence"));
				chips_field.setText(readAsset("chips_layout_manager_licence"));

				builder.setView(scrollView);
				builder.create().show();

				return false;
			}
		});
	}

	/**
	 * setChecked persists false, so while the listener is registered this comes back through
	 * onSharedPreferenceChanged and cancels the backup alarm.
	 */
	public void uncheckBackupAutomatic() {
		((CheckBoxPreference) getPreferenceManager().findPreference("backup_automatic_check")).setChecked(false);
	}

	/**
	 * Reads the asset line by line and adds "\n" after each line, so "a\r\nb" becomes "a\nb\n". If
	 * opening or reading fails, the text read so far is returned, which is empty when the open
	 * itself fails.
	 */
	public String readAsset(String fileName)
	{
		String assetText = new String();
		
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(fileName)));
			
			String mLine = reader.readLine();
			
			while(mLine != null)
			{
				assetText += mLine + "\n";
				mLine = reader.readLine();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return assetText;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if(key.equals("needs")) {

			int intValue = 0;

			try {
				// A non-numeric entry such as "abc" leaves intValue at 0, so it is rejected like
				// an explicit 0; negative numbers are accepted. An entry of "1800" becomes a
				// Measurement with id 0, the current time and value 1800.
				intValue = Integer.parseInt(sharedPreferences.getString("needs", "0"));
			} catch(NumberFormatException e) {
				Log.e(LOG_TAG, e.getMessage());
			}

			if(intValue == 0) {
				Toast.makeText(getActivity(), R.string.gda_cannot_be_empty, Toast.LENGTH_SHORT).show();
				// Restores the last accepted value. The listener is off during this commit, so the
				// restored value is not recorded once more through GdaDao.addGda.
				sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
				// If previousNeeds is null, putString with null removes the key instead of storing
				// a value.
				sharedPreferences.edit().putString("needs", previousNeeds).commit();
				sharedPreferences.registerOnSharedPreferenceChangeListener(this);
			} else {
				previousNeeds = sharedPreferences.getString("needs", null);
				GdaDao.addGda(getActivity(), new Measurement(0, new Date(System.currentTimeMillis()), intValue));
			}

		} else if (key.equals("weight")) {
			float floatValue = 0f;

			String weightValue = sharedPreferences.getString("weight", "0");
			// Accepts a comma decimal separator, so "72,5" parses as 72.5.
			weightValue = weightValue.replace(',', '.');

			try {
				floatValue = Float.parseFloat(weightValue);
			} catch (NumberFormatException e) {
				Log.e(LOG_TAG, e.getMessage());
			}

			// If there is no previous weight, the rejected text stays stored; only the toast is
			// shown.
			if (floatValue == 0f) {
				Toast.makeText(getActivity(), R.string.weight_cannot_be_empty, Toast.LENGTH_SHORT).show();

				if (previousWeight != null) {
					// The listener is off during this commit, so the restored weight is not saved
					// again as a new record dated today.
					sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
					sharedPreferences.edit().putString("weight", previousWeight).commit();
					sharedPreferences.registerOnSharedPreferenceChangeListener(this);
				}
			} else {
				previousWeight = sharedPreferences.getString("weight", null);

				Date date = new Date(System.currentTimeMillis());
				WeightDao.saveWeight(getActivity(), new WeightRecord(0, date, floatValue));

				// The measurement of the type with id 1 for this date is updated when it exists
				// and created otherwise, so it carries the same value as the new weight record.
				BodyMeasurement weightsM = MeasurementDao.getMeasurement(getActivity(), MeasurementTypeDao.getMeasurementType(getActivity(), 1), date);

				if(weightsM != null) {
					weightsM.setValue(floatValue);
					MeasurementDao.updateMeasurement(getActivity(), weightsM);
				} else {
					MeasurementDao.saveMeasurement(getActivity(), new BodyMeasurement(0, MeasurementTypeDao.getMeasurementType(getActivity(), 1), date, floatValue));
				}

				Toast.makeText(getActivity(), getString(R.string.after_measurement_warining), Toast.LENGTH_LONG).show();
			}
		} else if (key.equals("height") || key.equals("sex")) {

			if (key.equals("height")) {
				int intValue = 0;

				try {
					// Parsed as an int, so an entry such as "175.5" is rejected like an empty one.
					intValue = Integer.parseInt(sharedPreferences.getString("height", ""));
				} catch (NumberFormatException e) {
					Log.e(LOG_TAG, e.getMessage());
				}

				if (intValue == 0) {
					Toast.makeText(getActivity(), R.string.height_cannot_be_empty, Toast.LENGTH_SHORT).show();

					if (previousHeight != null) {
						// Unlike the needs and weight branches, the listener stays registered
						// here, so this commit runs the method again with the previous height,
						// which is checked like a new entry.
						sharedPreferences.edit().putString("height", previousHeight).commit();
					}

					// A rejected height returns before the calculated-GDA warning below, which
					// only accepted heights and sex changes reach.
					return;
				}
				previousHeight = sharedPreferences.getString("height", null);
			}

			// The key must match, spelling included, wherever is_calulated_gda is written.
			boolean isCalculatedGda = sharedPreferences.getBoolean("is_calulated_gda", false);

			if (isCalculatedGda) {
				Toast.makeText(getActivity(), getString(R.string.after_measurement_warining), Toast.LENGTH_LONG).show();
			}

		} else if (key.equals("kcal_key_enabled")) {

			boolean enabled = sharedPreferences.getBoolean("kcal_key_enabled", false);

			if (enabled) {
				// Dismissing the dialog unchecks the box through onPasswordDialogDismissed, which
				// returns here on the disabled path and removes kcal_key.
				AddPasswordDialog passwordDialog = new AddPasswordDialog();
				passwordDialog.show(getFragmentManager(), "add_pass_dialog");
			} else {
				Editor editor = sharedPreferences.edit();
				editor.remove("kcal_key");
				editor.commit();
			}
		} else if(key.equals("backup_automatic_check")) {
			boolean enabled = sharedPreferences.getBoolean("backup_automatic_check", false);

			if (enabled) {

				Bundle args = new Bundle();
				args.putInt("choose_type", 3);

				FileChooserDialogFragment fcdf = new FileChooserDialogFragment();
				fcdf.setArguments(args);

				fcdf.show(getFragmentManager(), "file_choser");

			} else {
				// AlarmManager cancels by matching the PendingIntent, so the component and request
				// code 0 must match those the backup alarm was scheduled with.
				AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
				Intent resultIntent = new Intent(getActivity(), BackupNotificationReciver.class);

				PendingIntent resultPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				if(resultPendingIntent != null)
				{
					alarmManager.cancel(resultPendingIntent);
				}
			}

		}
	}

	// returns 0 when the backup exists, 1 on failure, 2 when external storage is not mounted
	public static int backupDatabase(String databasePath, String backupPath) {
		// The old backup is deleted before copying. If the database file is missing, nothing is
		// written, so getExistingFile finds no backup and the method returns 1.
		File databaseFile;

		if(isExternalStorageMounted())  {

			databaseFile =  new File(databasePath);

			File backupFile = new File(backupPath);
			if(backupFile.exists()) {
				backupFile.delete();
			}


			if(databaseFile.exists()) {
				FileInputStream inputStream;
				try {
					inputStream = new FileInputStream(databaseFile);
					FileChannel inputChannel = inputStream.getChannel();
					FileOutputStream outputStream = new FileOutputStream(backupFile);
				    FileChannel channelToOutputFile = outputStream.getChannel();
				    // Copies inputChannel.size() bytes starting at position 0 of the backup file,
				    // so a 40960-byte database gives a 40960-byte backup.
				    channelToOutputFile.transferFrom(inputChannel, 0, inputChannel.size());

				    inputChannel.close();
				    inputStream.close();
					channelToOutputFile.close();
					outputStream.close();
				} catch (IOException e) {
					Log.e("DB backup IOExeption", String.valueOf(e));
					return 1;
				}
			}

			// Success means that the copy did not fail and a file exists at backupPath.
			if(getExistingFile(backupPath) != null)
				return 0;
			return 1;
		}

		return 2;
	}

	/**
	 * Only full read-write mounting counts here, unlike isExternalStorageReadable, which also
	 * accepts a read-only mount.
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public static boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Maps the codes from backupDatabase to strings; any other code returns null, so callers must
	 * handle a null message.
	 */
	public static String getBackupMessage(Context context, int result) {
		String message = null;

		switch(result) {
			case 0:
				message = context.getString(R.string.backup_done_alright_sd);
				break;
			case 1:
				message = context.getString(R.string.backup_failure);
				break;
			case 2:
				message = context.getString(R.string.backup_failure_external);
				break;
			default:
				break;
		}

		return message;
	}

	public static int backupAppDatabase(Context context, String backupPath) {
		// The source is always database.db in the app's own database directory; the result code
		// from backupDatabase is passed through unchanged.
		String appBackupDatabaseLocation = context.getDatabasePath("database.db").getPath();
		int backupCode = backupDatabase(appBackupDatabaseLocation, backupPath);

		if(backupCode == 0)
			return 0;

		return backupCode;
	}

	/**
	 * Returns 0 when the backup replaced the database and 1 otherwise, including when the backup
	 * is missing or external storage is not readable.
	 */
	public static int restoreDatabase(String backupPath, String databaseName) {
		File backupFile;

		backupFile = getExistingFile(backupPath);

		if(backupFile != null) {
			File oldDbFile = new File(databaseName);
			// The copy is made beside the database first, so a 1 returned from the catch block
			// leaves the current database intact at databaseName.
			File restoredDbFile = new File(databaseName + "-restore");

				FileInputStream inputStream;
				try {
					inputStream = new FileInputStream(backupFile);
					FileChannel inputChannel = inputStream.getChannel();
					FileOutputStream outputStream = new FileOutputStream(restoredDbFile);
				    FileChannel channelToOutputFile = outputStream.getChannel();
				    channelToOutputFile.transferFrom(inputChannel, 0, inputChannel.size());

				    inputChannel.close();
				    inputStream.close();
					channelToOutputFile.close();
					outputStream.close();
				} catch (IOException e) {
					Log.e("DB restore IOExeption", String.valueOf(e));
					restoredDbFile.delete();
					return 1;
				}

			if(oldDbFile.exists()) {
				// The current database is deleted only once the copy is complete.
				oldDbFile.delete();
			}

			// If the rename fails, the old database has already been deleted and the copy stays
			// under its -restore name.
			return restoredDbFile.renameTo(oldDbFile) ? 0 : 1;
		}

		return 1;
	}

	/**
	 * Returns null when external storage is neither mounted nor mounted read-only, or when no file
	 * exists at the path; it never creates one.
	 */
	public static File getExistingFile(String restorePath) {

		File existingFile = null;

		if(isExternalStorageReadable()) {
			File backupFile = new File(restorePath);
			if(backupFile.exists()) {
				existingFile = backupFile;
			}
		}

		return existingFile;
	}

	@Override
	public void onPasswordDialogDismissed() {
		((CheckBoxPreference)getPreferenceManager().findPreference("kcal_key_enabled")).setChecked(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so edits made while the screen is paused are not
		// checked or recorded.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
}

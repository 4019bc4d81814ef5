/*
 * Computes a daily energy need from the age the user enters, the latest stored weight, the height
 * and sex preferences, and the activity level chosen in a spinner, using
 * CalorieCalculator.calculateEnergy. The result is kept in gdaValue and shown. The accept menu
 * action saves it as a GDA measurement and as preferences, then closes the screen. gdaValue and
 * age are carried across recreation through the saved instance state.
 */
package com.brameria.diettraining.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.GdaDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.Measurement;
import com.brameria.diettraining.utils.CalorieCalculator;

import java.util.Date;

public class CalculateGDAActivity extends ProtectedActivity {

	SharedPreferences preferences;

	/**
	 * Zero means nothing has been calculated yet, and the accept action refuses to save in that
	 * state.
	 */
	int gdaValue = 0;
	int spinnerPosition = 0;
	int age = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate_gda);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		final EditText ageField = (EditText) findViewById(R.id.age_field);
		final TextView gdaField = (TextView) findViewById(R.id.gda_field);

		final Button button = (Button) findViewById(R.id.calculate_button);
		final Spinner spinner = (Spinner) findViewById(R.id.activity_degree_spiner);

		// Only the result and the age are restored; spinnerPosition is not written to the bundle.
		if (savedInstanceState != null) {
			gdaValue = savedInstanceState.getInt("gda");
			age = savedInstanceState.getInt("age");
			gdaField.setText(String.valueOf(gdaValue));
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The selected index is passed to the calculator as the activity level.
				spinnerPosition = index;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ageField.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.age_empty_field), Toast.LENGTH_SHORT).show();
				} else {
					age = Integer.parseInt(ageField.getText().toString());

					float weight = WeightDao.getLatestWeight(getApplicationContext()).getWeight();
					// Height is stored as a string preference and parsed here; "183" is used when
					// it has never been set.
					int height = Integer.parseInt(preferences.getString("height", "183"));
					String currentSex = preferences.getString("sex", null);
					// Only a sex preference equal to the first entry of the sex array counts as
					// male; any other value, including an unset (null) one, gives isMale false.
					String maleSex = getResources().getStringArray(R.array.sex)[0];

					boolean isMale = maleSex.equals(currentSex);
					gdaValue = CalorieCalculator.calculateEnergy(weight, height, age, spinnerPosition, isMale);

					gdaField.setText(String.valueOf(gdaValue));
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calculate_gda, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_accept) {
			// Blocks saving until a calculation has produced a nonzero value.
			if (gdaValue == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.gda_cannot_be_empty), Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor editor = preferences.edit();
				// Records a new Measurement with id 0, the current time, and the calculated value.
				GdaDao.addGda(getApplicationContext(), new Measurement(0, new Date(System.currentTimeMillis()), gdaValue));
				// "needs" is saved as a string and "age" as a float, though both are held as ints
				// here.
				editor.putString("needs", String.valueOf(gdaValue));
				editor.putFloat("age", age);
				editor.putInt("spinner_position", spinnerPosition);
				editor.putBoolean("is_calulated_gda", true);
				editor.commit();

				setBackPressed(true);
				finish();
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets a recreated activity show the last result and keep the age without recalculating.
		outState.putInt("gda", gdaValue);
		outState.putInt("age", age);

		super.onSaveInstanceState(outState);
	}
}

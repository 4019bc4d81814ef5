/*
 * Wizard step for the daily energy need, which the user either types in or has calculated from
 * age, activity degree and the weight, height and sex saved by BasicsFragment. Watchers parse the
 * two text fields into int values, with -1 meaning unset, and the spinner keeps its position;
 * WizardActivity saves and restores these through the getters and setters. The calculated flag
 * records whether the shown value came from the calculation, and any later non-empty edit of that
 * field clears it. The next button stores the value and the flag in preferences and adds a dated
 * entry through GdaDao, then advances the wizard.
 */
package com.brameria.diettraining.activity.wizard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.GdaDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.Measurement;
import com.brameria.diettraining.utils.CalorieCalculator;

import java.util.Date;

public class GdaFragment extends Fragment {

    RelativeLayout root;
    Button nextButton;
    Button calculateButton;
    EditText gdaField;
    EditText ageField;
    Spinner activityDegreeSpinner;
    /**
     * True only while the energy field shows the result of the last calculation; it is stored with
     * the value as "is_calulated_gda".
     */
    boolean calculated = false;

    /**
     * Null until onActivityCreated; the next button uses it, so it must be set before any click.
     */
    private SharedPreferences preferences;

    /**
     * -1 marks an unset value; onCreateView fills the views only for values of 0 or more.
     */
    int gda = -1;
    int age = -1;
    int activityDegree = -1;

    TextWatcher gdaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clearing the field changes neither gda nor calculated; the next button checks the
            // field length instead.
            if (charSequence.length() != 0) {
                try {
                    gda = Integer.parseInt(charSequence.toString());
                } catch (NumberFormatException ex) {
                    // A number too large for an int becomes 0, which the next button rejects.
                    gda = 0;
                }
                // Any non-empty edit marks the value as typed by the user. The calculate button
                // sets the text before it sets the flag, so this reset does not undo its own
                // result.
                if (calculated) {
                    calculated = false;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    TextWatcher ageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() != 0) {
                try {
                    // A whole number is required; "30.5" or an overflowing number gives 0.
                    age = Integer.parseInt(charSequence.toString());
                } catch (NumberFormatException ex) {
                    age = 0;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    View.OnClickListener calculateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Age is the only field checked here; weight, height and sex come from storage written
            // by the previous step.
            if (ageField.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.age_empty_field), Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Uses the most recent weight record, which BasicsFragment saves before this step
                // opens.
                float weight = WeightDao.getLatestWeight(getActivity()).getWeight();
                // Height is stored as an integer string by BasicsFragment; "180" is used when the
                // key is missing.
                int height = Integer.parseInt(sharedPreferences.getString("height", "180"));
                String sexTitle = sharedPreferences.getString("sex", null);
                String sex0Value = getResources().getStringArray(R.array.sex)[0];
                boolean male = false;
                // The sex is compared by label: a stored label equal to the first item of
                // R.array.sex means male, and any other label means female.
                if (sexTitle.equals(sex0Value)) {
                    male = true;
                }
                // The activity degree is the spinner position. The result replaces the field text;
                // the watcher then sets gda, and only after that is calculated set to true.
                int gda = CalorieCalculator.calculateEnergy(weight, height, age, activityDegree, male);
                gdaField.setText(String.valueOf(gda));
                calculated = true;
            }
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The field length is checked first, since gda keeps its last value when the field is
            // cleared.
            if (gdaField.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
            } else {
                // 0 comes from a parse failure or a typed zero; either one blocks the step.
                if (getGda() == 0) {
                    Toast.makeText(getActivity(), R.string.gda_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the preferences captured in onActivityCreated.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("needs", String.valueOf(getGda()));
                    // Adds a measurement with id 0 and the current time, holding the same value
                    // that is stored as "needs".
                    GdaDao.addGda(getActivity(), new Measurement(0, new Date(System.currentTimeMillis()), getGda()));
                    editor.putBoolean("is_calulated_gda", calculated);
                    // commit writes synchronously, so the values are stored before the wizard
                    // moves on.
                    editor.commit();
                    ((WizardActivity) getActivity()).goToNextStep();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_wizard_gda, container, false);
        nextButton = (Button) root.findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextClickListener);
        gdaField = (EditText) root.findViewById(R.id.gda_field);
        // Set before the watcher is attached, so showing the value again keeps the calculated flag.
        if (gda >= 0) {
            gdaField.setText(String.valueOf(gda));
        }
        gdaField.addTextChangedListener(gdaWatcher);
        ageField = (EditText) root.findViewById(R.id.age_field);
        // The age watcher is attached before setText, so a restored age is parsed back into the
        // same value.
        ageField.addTextChangedListener(ageWatcher);
        if (age >= 0) {
            ageField.setText(String.valueOf(age));
        }
        activityDegreeSpinner = (Spinner) root.findViewById(R.id.activity_degree_spiner);
        String[] activityDegrees = getResources().getStringArray(R.array.activity_degree);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, activityDegrees);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activityDegreeSpinner.setAdapter(adapter);
        activityDegreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is kept as the activity degree passed to the calculator and
                // saved by the activity.
                activityDegree = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the spinner position saved by the activity.
        if (activityDegree >= 0) {
            activityDegreeSpinner.setSelection(activityDegree);
        }
        calculateButton = (Button) root.findViewById(R.id.calculate_button);
        calculateButton.setOnClickListener(calculateClickListener);
        return root;
    }

    public int getGda() {
        return gda;
    }

    public int getAge() {
        return age;
    }

    public int getActivityDegree() {
        return activityDegree;
    }

    public void setGda(int gda) {
        this.gda = gda;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here and not in onCreateView, so the next listener must not run before the activity
        // is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setActivityDegree(int activityDegree) {
        this.activityDegree = activityDegree;
    }
}

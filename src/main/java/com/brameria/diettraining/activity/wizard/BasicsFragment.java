/*
 * First data step of the setup wizard: it collects body weight, height and sex. Text watchers
 * parse each field into a field value as the user types, with -1 meaning never set. WizardActivity
 * reads these values to save instance state and writes them back through the setters, and
 * onCreateView fills the views from them. The next button checks the input, stores a weight record
 * and the values in default shared preferences, and then asks the wizard to advance.
 */
package com.brameria.diettraining.activity.wizard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.WeightRecord;

import java.util.Date;

public class BasicsFragment extends Fragment {

    protected static final String TAG = BasicsFragment.class.getName();

    RelativeLayout root;

    Button nextButton;
    EditText weightField;
    EditText heightField;
    Spinner sexSpinner;

    /**
     * -1 marks a value never entered or restored; onCreateView fills a view only when its value is
     * 0 or more. sex holds the spinner position, not a label.
     */
    float weight = -1;
    int height = -1;
    int sex = -1;

    TextWatcher weightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clearing the field skips parsing and keeps the last value, which is why the next
            // button checks the field length and not this value.
            if (charSequence.length() != 0) {
                try {
                    // A decimal comma is accepted, so "72,5" becomes 72.5.
                    String tmp = charSequence.toString().replace(',', '.');
                    weight = Float.parseFloat(tmp);
                } catch (NumberFormatException ex) {
                    // Text that does not parse, such as ".", leaves 0, which the next button
                    // rejects as an empty weight.
                    weight = 0;
                    Log.e(TAG, ex.getMessage());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    TextWatcher heightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() != 0) {
                try {
                    // Only whole numbers parse; "180.5" or a number too large for an int gives 0,
                    // which the next button rejects.
                    height = Integer.parseInt(charSequence.toString());
                } catch (NumberFormatException ex) {
                    height = 0;
                    Log.e(TAG, ex.getMessage());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The field lengths are checked first, because the watchers keep stale values when a
            // field is cleared.
            if (weightField.length() == 0 || heightField.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
            } else {
                // A value of 0 comes from a parse failure or from a typed zero; in both cases the
                // step does not advance.
                if (getWeight() == 0) {
                    Toast.makeText(getActivity(), R.string.weight_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else if (getHeight() == 0) {
                    Toast.makeText(getActivity(), R.string.height_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // A weight record with id 0 and the current time is saved, separate from the
                    // preference values below.
                    WeightDao.saveWeight(getActivity(), new WeightRecord(0, new Date(System.currentTimeMillis()), getWeight()));
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("weight", String.valueOf(getWeight()));
                    // GdaFragment reads "height" back with Integer.parseInt, so it must stay an
                    // integer string, such as "180".
                    editor.putString("height", String.valueOf(getHeight()));
                    // The stored sex is the label at the selected position, not the index;
                    // GdaFragment compares it with the first label of the same array to choose the
                    // sex for its calculation.
                    String sexLabel = getResources().getStringArray(R.array.sex)[sexSpinner.getSelectedItemPosition()];
                    editor.putString("sex", sexLabel);
                    // commit writes synchronously, so the values are stored before the next step
                    // can read them.
                    editor.commit();
                    ((WizardActivity) getActivity()).goToNextStep();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_wizard_basics, container, false);
        nextButton = (Button) root.findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextClickListener);
        weightField = (EditText) root.findViewById(R.id.weight_of_body);
        weightField.addTextChangedListener(weightWatcher);
        // The watcher is attached before setText, so the restored text is parsed back into the
        // same value, for example 72.5 becomes "72.5" and then 72.5 again.
        if (weight >= 0) {
            weightField.setText(String.valueOf(weight));
        }
        heightField = (EditText) root.findViewById(R.id.height_of_body);
        heightField.addTextChangedListener(heightWatcher);
        if (height >= 0) {
            heightField.setText(String.valueOf(height));
        }
        sexSpinner = (Spinner) root.findViewById(R.id.sex_spinner);
        String[] sexes = getResources().getStringArray(R.array.sex);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sexes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        if (sex >= 0) {
            sexSpinner.setSelection(sex);
        }
        return root;
    }

    /**
     * Read by WizardActivity in onSaveInstanceState; -1 comes back when nothing was entered.
     */
    public float getWeight() {
        return weight;
    }

    public int getHeight() {
        return height;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Called by WizardActivity while restoring, before the view exists; onCreateView then shows
     * the value.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}

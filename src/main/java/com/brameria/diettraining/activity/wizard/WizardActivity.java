/*
 * Runs a four-step setup wizard whose state enum tracks which fragment fills the R.id.container
 * view. goToNextStep and goToPreviousStep move one step forward or back by replacing the fragment.
 * The back key goes one step back, and going back from the first step cancels the wizard.
 * Advancing from the last step stores is_first as false and finishes with RESULT_OK. The values
 * entered in the basics and energy steps are copied into the instance state bundle and written
 * back into the fragments on recreation.
 */
package com.brameria.diettraining.activity.wizard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.brameria.diettraining.R;

public class WizardActivity extends AppCompatActivity {

    public enum State {
        WELCOME, BASICS, GDA, SUM_UP
    }

    /**
     * Must always name the fragment currently in the container, because both navigation methods
     * choose the neighbouring step from it.
     */
    private State state = State.WELCOME;

    WelcomeFragment welcomeFragment;
    BasicsFragment basicsFragment;
    GdaFragment gdaFragment;
    SumUpFragment sumUpFragment;

    /**
     * The same fragment instances are reused on each move, so values entered earlier are still
     * there when the user comes back. The state changes only when a target fragment was chosen.
     */
    public void goToNextStep() {
        State nextState = state;
        Fragment nextFragment = null;
        switch (state) {
            case WELCOME:
                nextFragment = basicsFragment;
                nextState = State.BASICS;
                break;
            case BASICS:
                nextFragment = gdaFragment;
                nextState = State.GDA;
                break;
            case GDA:
                nextFragment = sumUpFragment;
                nextState = State.SUM_UP;
                break;
            case SUM_UP:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();
                // Written before finishing; commit writes synchronously, so the flag is stored
                // before the result is delivered.
                editor.putBoolean("is_first", false);
                editor.commit();
                setResult(Activity.RESULT_OK);
                finish();
                return;
            default:
                break;
        }
        if (nextFragment != null) {
            state = nextState;
            // The transaction is not added to the back stack, so the back key reaches
            // onBackPressed and the step order here rather than the fragment manager.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFragment).commit();
        }
    }

    /**
     * Mirrors goToNextStep: from WELCOME it finishes with RESULT_CANCELED, otherwise it shows the
     * previous step's fragment and updates the state.
     */
    public void goToPreviousStep() {
        State previousState = state;
        Fragment previousFragment = null;
        switch (state) {
            case WELCOME:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            case BASICS:
                previousFragment = welcomeFragment;
                previousState = State.WELCOME;
                break;
            case GDA:
                previousFragment = basicsFragment;
                previousState = State.BASICS;
                break;
            case SUM_UP:
                previousFragment = gdaFragment;
                previousState = State.GDA;
                break;
            default:
                break;
        }
        if (previousFragment != null) {
            state = previousState;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, previousFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so the back key moves one wizard step back.
        goToPreviousStep();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        // New instances are made on every create. After a restore, the step the fragment manager
        // shows again takes the place of its new instance. The saved values go into these
        // instances, and they are the ones later shown by goToNextStep and goToPreviousStep.
        welcomeFragment = new WelcomeFragment();
        basicsFragment = new BasicsFragment();
        gdaFragment = new GdaFragment();
        sumUpFragment = new SumUpFragment();
        // First launch: the wizard starts at the welcome step.
        if (savedInstanceState == null) {
            state = State.WELCOME;
            getSupportFragmentManager().beginTransaction().add(R.id.container, welcomeFragment).commit();
        } else {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof BasicsFragment)
                basicsFragment = (BasicsFragment) shown;
            if (shown instanceof GdaFragment)
                gdaFragment = (GdaFragment) shown;
            // The bundle keys must match those written in onSaveInstanceState. A value saved as -1
            // comes back as -1, so the fragments still skip filling fields that were never
            // entered.
            state = (State) savedInstanceState.getSerializable("state");
            basicsFragment.setWeight(savedInstanceState.getFloat("weight"));
            basicsFragment.setHeight(savedInstanceState.getInt("height"));
            basicsFragment.setSex(savedInstanceState.getInt("sex"));
            gdaFragment.setGda(savedInstanceState.getInt("gda"));
            gdaFragment.setAge(savedInstanceState.getInt("age"));
            gdaFragment.setActivityDegree(savedInstanceState.getInt("level"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current step and every entered value, reading them from the same fragment
        // instances that onCreate writes into.
        outState.putSerializable("state", state);
        outState.putFloat("weight", basicsFragment.getWeight());
        outState.putInt("height", basicsFragment.getHeight());
        outState.putInt("sex", basicsFragment.getSex());
        outState.putInt("gda", gdaFragment.getGda());
        outState.putInt("age", gdaFragment.getAge());
        outState.putInt("level", gdaFragment.getActivityDegree());
        super.onSaveInstanceState(outState);
    }
}

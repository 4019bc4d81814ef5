/*
 * Drives the training page of MainActivity for a returning user. A weight, a catalogue training,
 * an own activity with its training and a food intake are stored through the DAOs before the
 * activity is built. The test then checks the header totals and list rows against that data,
 * changes and deletes trainings through their dialogs, and follows the add menu. The base class
 * helpers idle the looper and act on the latest dialog, so each step works on the dialog the
 * previous step opened.
 */
package com.brameria.diettraining;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.*;

import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class TrainingFragmentTest extends ReturningUserScreenTest {
    /**
     * One instance per test, so every record is stored and queried for the same day.
     */
    private final Date today = new Date();

    /**
     * Idling after setup lets the fragments attach. Returns the first TrainingFragment among the
     * support fragments, or null.
     */
    private TrainingFragment page() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof TrainingFragment) return (TrainingFragment) f;
        return null;
    }

    @Test
    public void theDayShowsTimeCaloriesAndBalanceAndChangesDeletesAndAddsTrainings() {
        // This weight is what the burned calories of the catalogue training are computed from in
        // the header expectation.
        WeightDao.saveWeight(ctx, new WeightRecord(0, today, 70f));
        ActiveTrainingDao.insertActiveTraining(ctx, new ActivityLog(0, ActivityDao.getActivity(ctx, 5), today, 60));
        OwnActivityDao.insertOwnActivity(ctx, "Yoga");
        OwnActivityTrainingDao.saveTraining(ctx, OwnActiveTraining.builder().date(today).timeMinutes(30).lostCalories(200)
                .ownSportActivity(OwnActivityDao.getOwnActivities(ctx).get(0)).build());
        DietCalendarDao.addDietEntry(ctx, new ProductIntake(0, ProductDao.searchProducts(ctx, "apple juice").get(0),
                2000, today, MealDao.getAllMeals(ctx).get(0)));

        // Time is 60 + 30 = 90 min, shown as 1h 30min. Burned is 630 + 200 = 830. The balance is
        // 920 − 830 = +90.
        TrainingFragment f = page(); // 1 h at MET 9 and 70 kg burns 630 kcal, Yoga 200; 920 kcal eaten
        assertEquals("1h 30min 830 +90", texts(f.headerView, R.id.time_field, R.id.losed_field, R.id.balance_field));
        assertEquals("Running, cross country (Running) 1h 630", texts(f.trainingAdapter.getGroupView(0, false, null,
                f.trainingsList), R.id.activity_training_title, R.id.training_time, R.id.losed_field));

        shadowOf(f.trainingsList).performItemClick(2); // header, Running, Yoga
        assertEquals("22h 59min", texts(dialog(), R.id.max_time)); // 1439 min less the day's others
        EditText kcal = (EditText) dialog().findViewById(R.id.lose_calories_field);
        // An empty field and a lone dot are not numbers, so OK must leave the dialog open both
        // times.
        for (String notANumber : new String[] {"", "."}) {
            kcal.setText(notANumber);
            press(BUTTON_POSITIVE);
            assertTrue(dialog().isShowing());
        }
        kcal.setText("250");
        press(BUTTON_POSITIVE);
        assertEquals(250f, OwnActivityTrainingDao.getTrainingsOnDate(ctx, today).get(0).getLostCalories(), 0f);
        // The header sum becomes 630 + 250 = 880.
        assertEquals("880", texts(f.headerView, R.id.losed_field));

        // Opens the change dialog of the Running row. Its negative button leads to a confirmation,
        // and the positive button of that confirmation deletes the entry.
        shadowOf(f.trainingsList).performItemClick(1);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE); // confirmed
        assertTrue(ActiveTrainingDao.getTrainingsOnDate(ctx, today).isEmpty());

        // Item i of the add dialog must start targets[i] in the activity package, passing the
        // page's selected date in milliseconds as the "date" extra.
        String[] targets = {"sportactivities.TrainingActivitiesActivity", "strenghttraining.StrenghtActivity"};
        for (int i = 0; i < 2; i++) {
            f.addToCalendarButton.performClick();
            shadowOf(find(dialog(), ListView.class)).performItemClick(i);
            Intent started = shadowOf(f.getActivity()).getNextStartedActivity();
            assertEquals("com.brameria.diettraining.activity." + targets[i], started.getComponent().getClassName());
            assertEquals(f.selectedDate.getTime(), started.getLongExtra("date", 0));
        }
    }

    @Test
    @Config(qualifiers = "de") // '.' groups thousands there
    public void ownCaloriesOfFourDigitsKeepTheirValueOnAChange() {
        OwnActivityDao.insertOwnActivity(ctx, "Hike");
        OwnActivityTrainingDao.saveTraining(ctx, OwnActiveTraining.builder().date(today).timeMinutes(300).lostCalories(1234)
                .ownSportActivity(OwnActivityDao.getOwnActivities(ctx).get(0)).build());
        // The dialog is accepted untouched, so text prefilled with this locale's grouping must be
        // read back as 1234, not 1.234.
        shadowOf(page().trainingsList).performItemClick(1);
        press(BUTTON_POSITIVE);
        assertEquals(1234f, OwnActivityTrainingDao.getTrainingsOnDate(ctx, today).get(0).getLostCalories(), 0f);
    }
}

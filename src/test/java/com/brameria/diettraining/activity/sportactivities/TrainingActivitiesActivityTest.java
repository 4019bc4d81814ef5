/*
 * Robolectric tests for the screen that logs catalogue and own sport activities for a day, and for
 * its search screen. open() stores an 80 kg weight for DAY and then builds the screen with DAY as
 * its "date" extra, so the calorie figures have a weight to use. page() finds the live fragment of
 * a given class and list type, and pick() clicks a category row by its label. The tests cover
 * picking through categories, capping the duration at what is left of the day, checking the
 * calories typed for an own activity, and search results that arrive across a recreate.
 */
package com.brameria.diettraining.activity.sportactivities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.brameria.diettraining.R;
import com.brameria.diettraining.ReturningUserScreenTest;
import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.*;

import java.util.*;

import mobi.upod.timedurationpicker.TimeDurationPickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TrainingActivitiesActivityTest extends ReturningUserScreenTest {
    /**
     * Epoch milliseconds used both as the screen's "date" extra and as the day whose logs are read
     * back.
     */
    private static final long DAY = 1709640000000L; // 5 Mar 2024
    private TrainingActivitiesActivity a;
    private ActivityController<TrainingActivitiesActivity> screen;

    /**
     * The weight must be saved before setup(), because the lists and dialogs compute kcal from it
     * as soon as the screen is created.
     */
    private void open() {
        WeightDao.saveWeight(ctx, new WeightRecord(0, new Date(DAY), 80f));
        screen = Robolectric.buildActivity(TrainingActivitiesActivity.class, new Intent().putExtra("date", DAY)).setup();
        a = screen.get();
    }

    /** The shown fragment of the class (a SportActivitiesFragment of the list type). */
    private <T extends Fragment> T page(Class<T> type, int listType) {
        // Idling first lets pending fragment transactions and posted loads land before the scan.
        idle();
        T found = null;
        // The scan keeps the last match, so the most recently added fragment that is not being
        // removed wins. It returns null when nothing matches. A listType other than 0 assumes the
        // matched class is a SportActivitiesFragment.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && !f.isRemoving() && (listType == 0 || ((SportActivitiesFragment) f).getType() == listType))
                found = type.cast(f);
        return found;
    }

    /**
     * Clicks the row whose name equals the label in the shown SubcategoryFragment. indexOf gives
     * -1 for an unknown label.
     */
    private void pick(String category) {
        SubcategoryFragment categories = page(SubcategoryFragment.class, 0);
        shadowOf(categories.listView).performItemClick(categories.categoryNames.indexOf(category));
    }

    @Test
    public void aCatalogueActivityPickedThroughTheCategoriesIsAddedToTheDay() {
        open();
        pick("Endurance");
        pick("Running");
        // Going back and picking Running again checks that back climbs one category level instead
        // of leaving the screen.
        a.onBackPressed(); // climbs back to Endurance
        pick("Running");
        SportActivitiesFragment running = page(SportActivitiesFragment.class, 3);
        int row = 0;
        while (!running.items.get(row).getName().equals("Running, cross country")) row++;
        assertEquals("720", texts(running.listView.getAdapter().getView(row, null, running.listView), R.id.kcal_value)); // 1 h, MET 9, 80 kg
        shadowOf(running.listView).performItemClick(row);
        // The dialog proposes 30 minutes, and its kcal is half the hourly figure: 0.5 h × MET 9 ×
        // 80 kg = 360.
        assertEquals("30min 360", texts(dialog(), R.id.time_field, R.id.lose_calories_field));
        press(BUTTON_POSITIVE);
        ActivityLog log = ActiveTrainingDao.getTrainingsOnDate(ctx, new Date(DAY)).get(0);
        // Checks in one string that catalogue id 5 was logged for 30 minutes and that the screen
        // returned -1, which is Activity.RESULT_OK.
        assertEquals("5 30 -1", log.getActivity().getId() + " " + log.getDuration() + " " + shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // A fresh activity has to rebuild both history pages from the stored data, so it shows
        // whether the log also updated them.
        open(); // it heads the last used and most used pages
        assertEquals(5, page(SportActivitiesFragment.class, 1).items.get(0).getId());
        assertEquals(5, page(SportActivitiesFragment.class, 2).items.get(0).getId());
    }

    /**
     * Shows the add dialog for catalogue activity 5 on the given day straight from its arguments,
     * skipping the lists.
     */
    private Dialog addDialog(long day) {
        Bundle args = new Bundle();
        args.putInt("activityId", 5);
        args.putLong("date", day);
        AddActivityToCalendarDialog d = new AddActivityToCalendarDialog();
        d.setArguments(args);
        d.show(a.getSupportFragmentManager(), "add");
        return dialog();
    }

    @Test
    public void theDurationIsCappedByWhatIsLeftOfTheDay() {
        SportActivity walking = ActivityDao.getActivity(ctx, 32);
        // In this test 1439 minutes is a full day. Logging 1394 on DAY leaves 1439 − 1394 = 45
        // free minutes.
        ActiveTrainingDao.insertActiveTraining(ctx, new ActivityLog(0, walking, new Date(DAY), 1394));
        // The following day (86,400,000 ms later) is filled completely, leaving 0 minutes.
        ActiveTrainingDao.insertActiveTraining(ctx, new ActivityLog(0, walking, new Date(DAY + 86400000L), 1439));
        open();
        Dialog add = addDialog(DAY); // all 45 free minutes are proposed
        // 45 minutes of activity 5 (MET 9) at 80 kg: 0.75 × 9 × 80 = 540 kcal.
        assertEquals("45min 45min 540", texts(add, R.id.time_field, R.id.max_time, R.id.lose_calories_field));
        long[] picks = {15 * 60000L, 2 * 3600000L}; // 2 h is cut to the 45 min
        // 15 minutes gives 0.25 × 9 × 80 = 180. The 2 h pick falls back to the 45-minute cap and
        // its 540 kcal.
        String[] shown = {"15min 180", "45min 540"};
        for (int i = 0; i < 2; i++) {
            // The change button opens a TimeDurationPickerDialog. Its positive button writes the
            // chosen duration back into the add dialog.
            add.findViewById(R.id.change_time_button).performClick();
            ((TimeDurationPickerDialog) dialog()).getDurationInput().setDuration(picks[i]);
            press(BUTTON_POSITIVE);
            assertEquals(shown[i], texts(add, R.id.time_field, R.id.lose_calories_field));
        }
        // The first dialog is dismissed so the next add dialog is the latest one and the two
        // aren't mixed up.
        add.dismiss();
        // With no minutes left, the positive button of the add dialog is disabled.
        assertFalse(((AlertDialog) addDialog(DAY + 86400000L)).getButton(BUTTON_POSITIVE).isEnabled()); // a full day
    }

    @Test
    public void anOwnActivityNeedsNumericCaloriesAndItsListMayLoadAfterTheScreenIsLeft() {
        // The own activity is stored before opening so the own-activities list has a row to click.
        OwnActivityDao.insertOwnActivity(ctx, "Yoga");
        open();
        OwnSportActivitiesFragment own = page(OwnSportActivitiesFragment.class, 0);
        // The click handler is called directly with the stored activity rather than through a list
        // row.
        own.onItemClick(OwnActivityDao.getOwnActivities(ctx).get(0));
        Dialog add = dialog();
        EditText kcal = (EditText) add.findViewById(R.id.lose_calories_field);
        // A lone "." is not a number, so OK is refused and the dialog stays up.
        kcal.setText(".");
        press(BUTTON_POSITIVE);
        assertTrue(add.isShowing());
        kcal.setText("150");
        press(BUTTON_POSITIVE);
        // Once the field holds 150, OK saves an own training on DAY with 150 as its lost calories.
        assertEquals(150f, OwnActivityTrainingDao.getTrainingsOnDate(ctx, new Date(DAY)).get(0).getLostCalories(), 0f);
        // Starts a reload and then destroys the screen before it finishes. The final idle lets the
        // load complete after destroy, and the test passes only if nothing throws.
        own.loadActivities(); // still loading as the screen goes
        screen.pause().stop().destroy();
        idle();
    }

    @Test
    public void searchResultsReachTheListOnTheUiThreadAndATurnMidSearchLeavesNoSpinner() {
        // The search screen is built on its own with the same date extra.
        ActivityController<SearchTrainingActivitiesActivity> c = Robolectric.buildActivity(
                SearchTrainingActivitiesActivity.class, new Intent().putExtra("date", DAY)).setup();
        idle();
        c.get().onQueryTextSubmit("running");
        assertTrue(c.get().results.isEmpty()); // the task has found them, its end on the UI thread is still due
        // Recreating while the search is still due stands in for a rotation. After idling, the new
        // instance must hold the results and have no "search_dialog" fragment left.
        c.recreate();
        idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("search_dialog"));
        assertFalse(c.get().results.isEmpty());
    }
}

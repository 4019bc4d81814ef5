/*
 * Robolectric tests for the strength-training screens. StrenghtActivity lists trainings, and
 * inside a training it lists that training's exercises. StrenghtAddToCalendarActivity records the
 * series of the training's exercises for one day. name() opens a naming dialog from a menu item,
 * or reuses the dialog already shown, types a name and presses OK. list() returns the shown list
 * after idling. The tests create, rename and delete trainings and exercises, step through series
 * across a recreate and save them, and check that a recycled row does not keep another training's
 * exercises.
 */
package com.brameria.diettraining.activity.strenghttraining;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.brameria.diettraining.R;
import com.brameria.diettraining.ReturningUserScreenTest;
import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StrenghtActivityTest extends ReturningUserScreenTest {
    /**
     * Epoch milliseconds passed as the "date" extra and expected back in the started intent and
     * the result.
     */
    private static final long DAY = 1709640000000L; // 5 Mar 2024
    private StrenghtActivity a;

    /** Types a name into the dialog of the menu item (0: the latest dialog) and presses OK. */
    private void name(int menuItem, String name) {
        idle();
        if (menuItem != 0) shadowOf(a).clickMenuItem(menuItem);
        find(dialog(), EditText.class).setText(name);
        press(BUTTON_POSITIVE);
    }

    private ListView list() {
        // Idling first lets the adapter reloads that the activity posts reach the list.
        idle();
        return (ListView) a.findViewById(android.R.id.list);
    }

    @Test
    public void trainingsAndExercisesAreCreatedRenamedAndDeleted() {
        a = Robolectric.buildActivity(StrenghtActivity.class, new Intent().putExtra("date", DAY)).setup().get();
        name(R.id.action_new, "Push");
        // The second "Push" is a duplicate, so the dialog stays open and has to be dismissed by
        // hand. Only one training exists afterwards.
        name(R.id.action_new, "Push"); // taken: the dialog stays
        dialog().dismiss();
        assertEquals(1, StrenghtTrainingDao.getAllTrainings(ctx).size());
        int id = StrenghtTrainingDao.getTrainingByName(ctx, "Push").getId();

        // Opening the training switches the list to its exercises, so action_new now creates an
        // exercise. Clicking that exercise row opens a rename dialog, which name(0, …) fills in.
        shadowOf(list()).performItemClick(0);
        name(R.id.action_new, "Bench");
        shadowOf(list()).performItemClick(0);
        name(0, "Bench press");
        assertEquals("Bench press", StrengthExerciseDao.getExercisesByTraining(ctx, id).get(0).getName());
        // The add-to-calendar item starts StrenghtAddToCalendarActivity with the training id and
        // the day. The assertion compares class name, id and day as one concatenated string.
        shadowOf(a).clickMenuItem(R.id.action_add_to_calendar);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StrenghtAddToCalendarActivity.class.getName() + id + DAY,
                next.getComponent().getClassName() + next.getIntExtra("training_id", 0) + next.getLongExtra("date", 0));

        // Back leaves the exercises and shows the trainings again.
        a.onBackPressed();
        // The listener returns true, so no item click follows the long click. Its dialog offers
        // delete on the negative button, and a second dialog confirms it.
        assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0)); // consumed: no click follows
        press(BUTTON_NEGATIVE); // delete
        press(BUTTON_POSITIVE); // confirmed
        assertTrue(StrenghtTrainingDao.getAllTrainings(ctx).isEmpty());
    }

    @Test
    public void seriesOfTheDayAreAddedSteppedDeletedAndSaved() {
        StrenghtTrainingDao.insertTrainingByName(ctx, "Push");
        int id = StrenghtTrainingDao.getTrainingByName(ctx, "Push").getId();
        Exercise bench = StrengthExerciseDao.getExercise(ctx, (int) StrengthExerciseDao.insertExercise(ctx, id, "Bench"));
        // The day before gets one series of 60 kg × 10 repeats, which the series dialog shows as
        // the last values.
        StrenghtSeriesDao.saveSession(ctx, new ExerciseSession(bench, new Date(DAY - 86400000L),
                Arrays.asList(new ExerciseSeries(0, 0, 60f, 10))));
        ActivityController<StrenghtAddToCalendarActivity> screen = Robolectric.buildActivity(StrenghtAddToCalendarActivity.class,
                new Intent().putExtra("training_id", id).putExtra("date", DAY)).setup();
        Activity add = screen.get();

        // Clicking the exercise opens the series dialog for DAY.
        shadowOf((ListView) add.findViewById(R.id.exercises_list)).performItemClick(0);
        Dialog d = dialog();
        assertEquals("10 60.0", texts(d, R.id.last_repeats, R.id.last_weight)); // the day before
        ((EditText) d.findViewById(R.id.strenght_weight_field)).setText("62,5");
        ((EditText) d.findViewById(R.id.strenght_repeat_field)).setText("8");
        // A comma decimal is accepted, and plus-one steps 62.5 to 63.5.
        d.findViewById(R.id.weight_plus_one).performClick();
        // Series 2 starts as 63.5 × 8, and minus-one then makes it 63.5 × 7.
        press(BUTTON_NEUTRAL); // series 2 starts as a copy of series 1
        d.findViewById(R.id.repeat_minus_one).performClick();
        // Dialog and activity are fetched again because recreate replaces both.
        screen.recreate(); // a turn keeps series 2 on screen
        add = screen.get();
        d = dialog();
        assertTrue(d.isShowing());
        assertEquals("Series 2 63.5 7", texts(d, R.id.series_number, R.id.strenght_weight_field, R.id.strenght_repeat_field));
        // The neutral button keeps adding series, and the negative button is enabled because an
        // earlier series exists.
        assertEquals("Add series true", ((AlertDialog) d).getButton(BUTTON_NEUTRAL).getText() + " "
                + ((AlertDialog) d).getButton(BUTTON_NEGATIVE).isEnabled());
        // Adds series 3, which starts as a copy of 63.5 × 7 and is then set to 5 repeats.
        press(BUTTON_NEUTRAL);
        ((EditText) d.findViewById(R.id.strenght_repeat_field)).setText("5");
        press(BUTTON_NEGATIVE); // back to series 2
        assertEquals("63.5 7", texts(d, R.id.strenght_weight_field, R.id.strenght_repeat_field));
        // Deleting series 2 leaves 63.5 × 8 and 63.5 × 5.
        press(BUTTON_POSITIVE); // deletes it, series 3 moves up
        press(BUTTON_POSITIVE); // saves

        StringBuilder saved = new StringBuilder();
        for (ExerciseSeries s : StrenghtSeriesDao.getSession(ctx, bench.getId(), DAY).getSeries())
            saved.append(s.getSeriesNumber()).append(':').append(s.getWeight()).append('x').append(s.getRepeats()).append(' ');
        // Series numbers start at 0 and are renumbered without a gap after the deletion.
        assertEquals("0:63.5x8 1:63.5x5 ", saved.toString());
        // The result carries the saved day as "added_date" together with RESULT_OK.
        assertEquals(DAY, shadowOf(add).getResultIntent().getLongExtra("added_date", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void aRecycledTrainingRowShowsOnlyItsOwnExercises() {
        // Push gets one exercise and Legs none, so a leftover exercise view would show up as a
        // child count above 0.
        StrenghtTrainingDao.insertTrainingByName(ctx, "Push");
        StrengthExerciseDao.insertExercise(ctx, StrenghtTrainingDao.getTrainingByName(ctx, "Push").getId(), "Bench");
        StrenghtTrainingDao.insertTrainingByName(ctx, "Legs");
        a = Robolectric.buildActivity(StrenghtActivity.class, new Intent().putExtra("date", DAY)).setup().get();
        ListView l = list();
        // The row built for Push is passed back as the convertView for position 1. The adapter
        // must clear Push's exercise views when it rebinds the row to Legs.
        View row = l.getAdapter().getView(1, l.getAdapter().getView(0, null, l), l); // Legs in Push's row
        assertEquals("Legs 0", texts(row, R.id.title) + " " + ((ViewGroup) row.findViewById(R.id.exercises)).getChildCount());
    }
}

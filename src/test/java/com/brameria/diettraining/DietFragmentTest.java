/*
 * Drives the diet page of MainActivity through Robolectric. It covers header totals, opening the
 * add screen, changing and deleting entries, switching days, the macro goal dialog, and a load
 * that finishes after the activity is destroyed. Each expected string lists the texts of the given
 * view ids in order. The dialog and text helpers come from the base class.
 */
package com.brameria.diettraining;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.*;
import android.widget.*;

import com.brameria.diettraining.activity.products.ProductsActivity;
import com.brameria.diettraining.database.*;
import com.brameria.diettraining.database.models.*;
import com.brameria.diettraining.utils.*;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.*;

public class DietFragmentTest extends ReturningUserScreenTest {
    private final Date today = CurrentDateStore.truncateToDay(new Date());
    /**
     * If today is a day's start, one hour earlier is 23:00 of the day before, which truncates to
     * the start of yesterday.
     */
    private final Date yesterday = CurrentDateStore.truncateToDay(new Date(today.getTime() - 3600000));
    private List<MealType> meals;
    private MainActivity activity;

    /** Needing 1000 kcal, the user ate 25 g olive oil and 100 g pasta today, pasta yesterday. */
    @Before
    public void setUp() {
        // The goal is dated yesterday, yet today's header still counts against it, as the 408
        // remaining from 1000 - 592 shows.
        GdaDao.addGda(ctx, new Measurement(0, yesterday, 1000));
        meals = MealDao.getAllMeals(ctx);
        // Meal indexes 0 and 2 are the first and third entries of the meal list.
        eat(36, 25, today, 0);
        eat(24, 100, today, 2);
        eat(24, 100, yesterday, 0);
    }

    private void eat(int productId, int grams, Date day, int meal) {
        DietCalendarDao.addDietEntry(ctx, new ProductIntake(0, ProductDao.getProduct(ctx, productId), grams, day, meals.get(meal)));
    }

    private DietFragment open(boolean promo) {
        // Committed before the activity is built, so the page reads the promo flag when it starts.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("show_makro_promo", promo).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DietFragment) return (DietFragment) f;
        throw new AssertionError("no diet page");
    }

    private static void click(DietFragment diet, int group, int child) {
        ExpandableListView list = diet.mealsList;
        // The packed child position has to be turned into a flat list position before the click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    @Test
    public void dayShowsTotalsAndEntriesAreAddedChangedDeletedAndTheDayChanged() {
        DietFragment diet = open(false);
        // 221 + 371 of 1000 kcal; without a goal protein shows its share of 13 + 26.5 + 75 g
        assertEquals("592 408 13 11%", texts(diet.headerLayout, R.id.K_main_field, R.id.GDA_main_field, R.id.B_main_field, R.id.B_percent));
        // 592 of 1000 kcal gives a pie level of 59.
        assertEquals(59, diet.pieChart.getDrawable().getLevel());
        assertEquals("221", texts(diet.mealsList.getExpandableListAdapter().getGroupView(0, true, null, diet.mealsList), R.id.kcal_value));

        click(diet, 0, 1); // the first meal's add row
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), add.getComponent().getClassName());
        // The intent carries the meal's id and today's start in milliseconds.
        assertEquals(meals.get(0).getId() + " " + today.getTime(), add.getIntExtra("meal_id", 0) + " " + add.getLongExtra("date", 0));

        click(diet, 2, 0);
        type(R.id.weight_field, "160");
        press(BUTTON_POSITIVE);
        // Changing 100 g to 160 g scales that entry's 371 kcal to 593.6.
        assertEquals(160, DietCalendarDao.getDietEntriesForMealOnDate(ctx, today, meals.get(2)).get(0).getWeight());
        assertEquals("814.6 185.4", texts(diet.headerLayout, R.id.K_main_field, R.id.GDA_main_field)); // 221 + 593.6

        click(diet, 0, 0);
        // The neutral button starts deleting the 221 kcal entry, which leaves only the 160 g entry
        // today.
        press(BUTTON_NEUTRAL);
        press(BUTTON_POSITIVE); // confirmed
        assertEquals(1, DietCalendarDao.getDietEntriesForDate(ctx, today).size());
        assertEquals("593.6", texts(diet.headerLayout, R.id.K_main_field));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_day));
        idle();
        ((CaldroidFragment) activity.getSupportFragmentManager().findFragmentByTag(CalendarDialog.TAG))
                .getCaldroidListener().onSelectDate(yesterday, null);
        idle();
        // Yesterday has only its 100 g entry, so the header shows 371 kcal.
        assertEquals("371", texts(diet.headerLayout, R.id.K_main_field));
        // 65 minutes later the chosen day has run out
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("last_date_update", System.currentTimeMillis() - 65 * 60000).commit();
        // A freshly built activity shows today's 593.6 again, not the chosen yesterday.
        assertEquals("593.6", texts(open(false).headerLayout, R.id.K_main_field));
    }

    @Test
    public void promoLeadsToTheGoalDialogAndTheGoalDrivesTheHeaderUntilCleaned() {
        DietFragment diet = open(true);
        // The first positive press answers the promo and clears its flag.
        press(BUTTON_POSITIVE);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("show_makro_promo", true));
        type(R.id.dialog_makro_b_text, "26");
        type(R.id.dialog_makro_t_text, "300");
        press(BUTTON_POSITIVE);
        // eaten/goal; the zero W goal shows no percent
        assertEquals("13/26 50% ", texts(diet.headerLayout, R.id.B_main_field, R.id.B_percent, R.id.W_percent));

        new MacroGoalDialogFragment().show(activity.getSupportFragmentManager(), "goal");
        // The stored goal is read back into a newly shown dialog.
        assertEquals("300", texts(dialog(), R.id.dialog_makro_t_text));
        press(BUTTON_NEGATIVE); // Clean
        // setDate reloads the header, which without a goal falls back to the shares.
        diet.setDate(today);
        idle();
        assertEquals("13 11%", texts(diet.headerLayout, R.id.B_main_field, R.id.B_percent));
    }

    @Test
    public void aDayStillLoadingWhenTheScreenIsLeftLoadsWithoutCrashing() {
        List<Runnable> loads = new ArrayList<>();
        // Load tasks are collected instead of run, so they can finish after the activity is gone.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idle();
        // At least one load must have been queued, or running the loads below would check nothing.
        assertFalse(loads.isEmpty());
        // Running the collected loads now must not throw against the destroyed activity.
        for (Runnable load : loads) load.run();
        idle();
    }
}

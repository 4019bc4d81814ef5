/*
 * Robolectric tests checking that every activity in the manifest starts without throwing, and that
 * drawer rows start their screens. They use ctx and idle() from the base class.
 */
package com.brameria.diettraining;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.widget.ListView;

import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.WeightRecord;

import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppScreensTest extends ReturningUserScreenTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        // Stores one weight record first, so every screen starts with at least one weight record
        // present.
        WeightDao.saveWeight(ctx, new WeightRecord(0, new Date(), 75f));
        ActivityInfo[] activities = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Fails if the list is short, so that an empty list cannot pass the loop without checking
        // anything.
        assertTrue(activities.length > 10);
        for (ActivityInfo info : activities) {
            try { // with what the callers pass: a day, a meal to add to, a training
                // asSubclass throws for any entry that is not an Activity. Any throwable is
                // rethrown with the activity's name, so the failing screen is named.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), new Intent().putExtra("date",
                        System.currentTimeMillis()).putExtra("type_of_activity", 2).putExtra("meal_id", 1).putExtra("training_id", 1)).setup();
                idle();
            } catch (Throwable e) {
                throw new AssertionError(info.name, e);
            }
        }
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] screens = {"activity.products.ProductsActivity", "activity.mealscheme.MealSchemasActivity",
                "activity.sportactivities.TrainingActivitiesActivity", "activity.strenghttraining.StrenghtActivity",
                "activity.measurements.MeasurementActivity", null, "settings.SettingsActivity"}; // 5: help by mail
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] == null) continue;
            shadowOf((ListView) a.findViewById(R.id.left_drawer)).performItemClick(row);
            List<String> started = new ArrayList<>();
            // Drains every started intent, so the check for the next row sees only the intents
            // that row started.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
            // When the expected class is missing, the message lists the row and everything it
            // started.
            assertTrue(row + " " + started, started.contains("com.brameria.diettraining." + screens[row]));
        }
    }
}

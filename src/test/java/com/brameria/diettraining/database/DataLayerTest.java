/*
 * Robolectric tests of the static DAO methods against a real SQLite database in the test's data
 * folder. dropSingletons resets the process-wide database helpers before and after each test, and
 * day() builds local dates at a whole hour. Most tests write through one DAO and read back through
 * another. They show that lookups match by calendar day, not by the time of day, and that "latest
 * on or before" lookups fall back to the earliest record. Further tests cover the seeded data,
 * prefix search, own products that share ids with catalogue products, a failed schema upgrade, and
 * the thirty-item cap of the last-used lists.
 */
package com.brameria.diettraining.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.*;
import com.brameria.diettraining.utils.CalorieCalculator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context ctx;

    /** Each test has a fresh data folder; the process-wide helpers must not outlive it. */
    @Before
    @After
    public void dropSingletons() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        for (Class<?> c : Arrays.asList(DatabaseHelper.class, ProductDatabase.class, SportActivityDatabase.class)) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Day of March 2024 at hour:00. */
    private static Date day(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, 0);
        return c.getTime();
    }

    @Test
    public void freshDatabaseHoldsSeededMealsAndMeasurementTypes() {
        List<String> meals = new ArrayList<>();
        for (MealType m : MealDao.getAllMeals(ctx)) meals.add(m.getId() + " " + m.getName());
        String[] names = ctx.getResources().getStringArray(R.array.meals);
        assertEquals(names.length, meals.size());
        // Meal ids start at 1 and follow the order of R.array.meals.
        assertEquals("1 " + names[0], meals.get(0));
        assertEquals(ctx.getResources().getStringArray(R.array.measurement_types_names).length, MeasurementTypeDao.getAllMeasurementTypes(ctx).size());
        // Measurement type 1 has the unit "kg".
        assertEquals("kg", MeasurementTypeDao.getMeasurementType(ctx, 1).getUnit());
    }

    @Test
    public void productIsFoundByPrefixesAndByCategoryWithItsCategoryChain() {
        // Each word of the query matches the start of a word in the name, and "app jui" picks out
        // exactly one product.
        List<Product> found = ProductDao.searchProducts(ctx, "app jui");
        assertEquals(1, found.size());
        Product juice = found.get(0);
        assertEquals("Apple juice", juice.getName());
        // The kcal is per 100 g: the daily sum below uses 46 × 2 for 200 g.
        assertEquals(46f, juice.getKcal(), 0f);
        assertEquals("Fruit", juice.getProductCategory().getName());
        assertEquals("Fruit and vegetables", juice.getProductCategory().getParent().getName());
        assertNull(juice.getProductCategory().getParent().getParent());

        List<String> inCategory = new ArrayList<>();
        for (Product p : ProductDao.getProductsByCategory(ctx, juice.getProductCategory().getId())) inCategory.add(p.getName());
        assertTrue(inCategory.contains("Apple juice") && inCategory.contains("Banana"));
    }

    @Test
    public void dietEntriesAreReadBackForTheirDayAndMealAndSummed() {
        List<MealType> meals = MealDao.getAllMeals(ctx);
        Product juice = ProductDao.searchProducts(ctx, "apple juice").get(0);
        Product banana = ProductDao.searchProducts(ctx, "banana").get(0);
        // Two entries fall on day 5 in different meals, and one falls on day 6.
        DietCalendarDao.addDietEntry(ctx, new ProductIntake(0, juice, 200, day(5, 8), meals.get(0)));
        DietCalendarDao.addDietEntry(ctx, new ProductIntake(0, banana, 150, day(5, 13), meals.get(2)));
        DietCalendarDao.addDietEntry(ctx, new ProductIntake(0, banana, 100, day(6, 9), meals.get(0)));

        // Asking at 22:00 still returns the 08:00 entry, because entries are matched by day and
        // meal, not by hour.
        List<ProductIntake> breakfast = DietCalendarDao.getDietEntriesForMealOnDate(ctx, day(5, 22), meals.get(0));
        assertEquals(1, breakfast.size());
        assertEquals("Apple juice", breakfast.get(0).getProduct().getName());
        assertEquals(200, breakfast.get(0).getWeight());
        // The day-6 banana is excluded from both the list and the sum: 46 × 2 + 89 × 1.5 = 92 +
        // 133.5 = 225.5.
        assertEquals(2, DietCalendarDao.getDietEntriesForDate(ctx, day(5, 0)).size());
        // 46 kcal * 2 + 89 kcal * 1.5
        assertEquals(225.5, DietCalendarDao.getDailyKcal(ctx, day(5, 12)), 0.001);
    }

    @Test
    public void entriesMovedToAnOwnProductReadTheOwnProductAndItsOwnRecentRow() {
        Product milk = ProductDao.getProduct(ctx, 1);
        Product own = OwnProductDao.getOwnProduct(ctx, (int) OwnProductDao.insertOwnProduct(ctx,
                new Product(0, null, "My bread", 250, 9, 3, 48, true)));
        // The first own product gets the same id as catalogue product 1. Entries therefore have to
        // record which table their product comes from, and the checks below read the product's
        // name to tell them apart.
        assertEquals(milk.getId(), own.getId());
        MealType breakfast = MealDao.getAllMeals(ctx).get(0);
        int entryId = (int) DietCalendarDao.addDietEntry(ctx, new ProductIntake(0, milk, 200, day(5, 8), breakfast));
        // Updating the entry to the own product must make it read "My bread", not the milk with
        // the same id.
        DietCalendarDao.updateDietEntry(ctx, new ProductIntake(entryId, own, 100, day(5, 8), breakfast));
        assertEquals("My bread", DietCalendarDao.getDietEntriesForDate(ctx, day(5, 0)).get(0).getProduct().getName());

        MealScheme scheme = MealSchemeDao.getScheme(ctx, (int) MealSchemeDao.saveScheme(ctx, "Lunch box"));
        int rowId = (int) MealSchemeProductDao.addProduct(ctx, scheme, new MealSchemeProduct(0, milk, 200));
        // A scheme row switched to the own product is read back as the own product too.
        MealSchemeProductDao.updateProduct(ctx, scheme, new MealSchemeProduct(rowId, own, 100));
        assertEquals("My bread", MealSchemeProductDao.getSchemeProducts(ctx, scheme).get(0).getProduct().getName());

        RecentProductDao.addRecentProduct(ctx, milk.getId(), false);
        // The same id counts as two recent rows when one is catalogue and one is own, while adding
        // the own product again gives no third row.
        RecentProductDao.addRecentProduct(ctx, own.getId(), true);
        RecentProductDao.addRecentProduct(ctx, own.getId(), true);
        assertEquals(2, RecentProductDao.getRecentProducts(ctx).size());
    }

    @Test
    public void ownTrainingMovedToAnotherDayIsFoundOnThatDay() {
        OwnActivityDao.insertOwnActivity(ctx, "Gardening");
        OwnSportActivity gardening = OwnActivityDao.getOwnActivities(ctx).get(0);
        OwnActivityTrainingDao.saveTraining(ctx, OwnActiveTraining.builder().ownSportActivity(gardening)
                .date(day(3, 0)).timeMinutes(30).lostCalories(120f).build());
        OwnActiveTraining training = OwnActivityTrainingDao.getTrainingsOnDate(ctx, day(3, 0)).get(0);
        // The training moves from day 3 to day 4 at 17:00 and is found with a day 4 lookup made at
        // 06:00.
        OwnActivityTrainingDao.updateTraining(ctx, training.toBuilder().date(day(4, 17)).build());
        assertEquals(1, OwnActivityTrainingDao.getTrainingsOnDate(ctx, day(4, 6)).size());
    }

    /** A step that throws leaves the version as it was, also when opening is tried again. */
    @Test
    public void failedUpgradeKeepsTheOldVersion() {
        // Writes an old-format file by hand: only an own_activity table, version 3.
        File file = ctx.getDatabasePath("database.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE own_activity (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL);");
        old.setVersion(3);
        old.close();
        // Opening may end in an SQLiteException from a failing upgrade step. It is caught so the
        // stored version can be checked.
        try {
            DatabaseHelper.getDatabase(ctx);
        } catch (SQLiteException expected) {
        }
        // The file is reopened without the helper, so the version it reports is the one stored in
        // the file.
        old = SQLiteDatabase.openOrCreateDatabase(file, null);
        assertEquals(3, old.getVersion());
        old.close();
    }

    @Test
    public void strengthSessionIsReadBackAndTheEarlierOneIsTheLast() {
        StrenghtTrainingDao.insertTrainingByName(ctx, "Push day");
        int trainingId = StrenghtTrainingDao.getTrainingByName(ctx, "Push day").getId();
        Exercise bench = StrengthExerciseDao.getExercise(ctx,
                (int) StrengthExerciseDao.insertExercise(ctx, trainingId, "Bench press"));

        // As the assertion below reads them back, the second argument is the series number, then
        // the weight and the repeats.
        StrenghtSeriesDao.saveSession(ctx, new ExerciseSession(bench, day(1, 18),
                Collections.singletonList(new ExerciseSeries(0, 10, 60f, 3))));
        StrenghtSeriesDao.saveSession(ctx, new ExerciseSession(bench, day(4, 7),
                Collections.singletonList(new ExerciseSeries(0, 12, 65f, 3))));
        // saving the same day again replaces its series
        StrenghtSeriesDao.saveSession(ctx, new ExerciseSession(bench, day(4, 19),
                Collections.singletonList(new ExerciseSeries(0, 8, 70f, 4))));

        // A lookup at noon on day 4 finds the day's session, and only the 19:00 save is left.
        ExerciseSession session = StrenghtSeriesDao.getSession(ctx, bench.getId(), day(4, 12).getTime());
        assertEquals(1, session.getSeries().size());
        ExerciseSeries s = session.getSeries().get(0);
        assertEquals("8 70.0 4 Push day", s.getSeriesNumber() + " " + s.getWeight() + " " + s.getRepeats() + " "
                + session.getExercise().getTraining().getName());
        // The last session before day 4 is the day 1 one, with its date cut to midnight. Before
        // day 1 there is none, so the same day does not count as an earlier session.
        ExerciseSession last = StrenghtSeriesDao.getLastSession(ctx, bench.getId(), day(4, 12).getTime());
        assertEquals(day(1, 0), last.getDate());
        assertEquals(60f, last.getSeries().get(0).getWeight(), 0f);
        assertNull(StrenghtSeriesDao.getLastSession(ctx, bench.getId(), day(1, 20).getTime()));
    }

    @Test
    public void weightNeedAndMacrosTakeTheLatestOnOrBeforeTheDate() {
        WeightDao.saveWeight(ctx, new WeightRecord(0, day(1, 8), 80f));
        WeightDao.saveWeight(ctx, new WeightRecord(0, day(10, 8), 78f));
        // A second weight on day 10 returns -2, and 77 replaces 78, as the lookup that follows
        // shows.
        assertEquals(-2, WeightDao.saveWeight(ctx, new WeightRecord(0, day(10, 20), 77f)));
        assertEquals(80f, WeightDao.getLatestWeightBefore(ctx, day(9, 23)).getWeight(), 0f);
        // Asking at 08:00 on day 10 finds the 20:00 record, so weights are compared by day.
        assertEquals(77f, WeightDao.getLatestWeightBefore(ctx, day(10, 8)).getWeight(), 0f);
        assertEquals(80f, WeightDao.getLatestWeightBefore(ctx, day(1, 0)).getWeight(), 0f); // all later: earliest

        GdaDao.addGda(ctx, new Measurement(0, day(1, 0), 2500));
        GdaDao.addGda(ctx, new Measurement(0, day(10, 0), 2200));
        // Day 9 still takes the day 1 need, and day 20 takes the day 10 one.
        assertEquals(2500, GdaDao.getClosestGda(ctx, day(9, 12)).getValue());
        assertEquals(2200, GdaDao.getClosestGda(ctx, day(20, 0)).getValue());

        MacroDao.saveMacro(ctx, Macros.builder().bGrams(150).wGrams(70).tGrams(250).date(day(2, 9)).build());
        MacroDao.saveMacro(ctx, Macros.builder().bGrams(160).wGrams(60).tGrams(200).date(day(8, 9)).build());
        assertEquals(150, MacroDao.findMacroUpTo(ctx, day(7, 23)).getBGrams());
        // The macros saved at 09:00 on day 8 already count at day 8, 00:00. Day 1 precedes both
        // records and falls back to the earliest.
        assertEquals(160, MacroDao.findMacroUpTo(ctx, day(8, 0)).getBGrams());
        assertEquals(150, MacroDao.findMacroUpTo(ctx, day(1, 0)).getBGrams());
    }

    @Test
    public void lastListsKeepTheThirtyNewest() {
        // 35 ids go into each list, and each list keeps 30, so 60 ids come back and ids 1 to 5,
        // the oldest, are dropped.
        for (int id = 1; id <= 35; id++) {
            LastProductsDao.addLastProduct(ctx, id, false);
            LastSportActivitiesDao.addLastSportActivity(ctx, id);
        }
        List<Integer> ids = new ArrayList<>();
        for (Product p : LastProductsDao.getLastProducts(ctx)) ids.add(p.getId());
        // The 100 offset keeps activity ids apart from product ids in the one list.
        for (SportActivity a : LastSportActivitiesDao.getLastSportActivities(ctx)) ids.add(100 + a.getId());
        assertEquals(60, ids.size());
        assertFalse(ids.contains(5) || ids.contains(105));
    }

    @Test
    public void catalogueActivityIsLoggedForADayAndReadBack() {
        // Prefix words again, and the match has a category under "Endurance" that holds more than
        // one activity.
        List<SportActivity> found = ActivityDao.searchActivities(ctx, "run cross");
        assertEquals(1, found.size());
        SportActivity run = found.get(0);
        assertEquals("Running, cross country", run.getName());
        assertEquals("Endurance", run.getCategory().getParent().getName());
        assertTrue(ActivityDao.getActivitiesByCategory(ctx, run.getCategory().getId()).size() > 1);

        // Logged at 17:00 on day 3 and read back with a 06:00 lookup on the same day.
        ActiveTrainingDao.insertActiveTraining(ctx, new ActivityLog(0, run, day(3, 17), 45));
        LastSportActivitiesDao.addLastSportActivity(ctx, run.getId());
        List<ActivityLog> logs = ActiveTrainingDao.getTrainingsOnDate(ctx, day(3, 6));
        assertEquals(1, logs.size());
        assertEquals(run.getId(), logs.get(0).getActivity().getId());
        assertEquals(45, logs.get(0).getDuration());
        // The activity just added heads the last-used list.
        assertEquals(run.getName(), LastSportActivitiesDao.getLastSportActivities(ctx).get(0).getName());
        // 0.75 h * 9 MET * 70 kg
        assertEquals(472.5, CalorieCalculator.calculateCalories(ctx, 45, logs.get(0).getActivity().getMet(),
                new WeightRecord(0, day(3, 0), 70f)), 0.001);
    }
}

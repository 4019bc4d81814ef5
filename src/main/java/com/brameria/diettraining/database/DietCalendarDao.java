/*
 * Reads and writes diet_calendar rows that record how much of which product was eaten at which
 * meal on which day. Each method first cuts the given date to midnight in a Calendar built for the
 * configuration locale and stores or compares it as epoch milliseconds. Entries for the same day
 * therefore share one exact value, and day queries match by equality on the date index. Reads
 * resolve product_id through ProductDao or OwnProductDao according to is_own and meal_id through
 * MealDao, and drop entries whose own product is gone. getDailyKcal sums those reads.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.MealType;
import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.database.models.ProductIntake;
import com.brameria.diettraining.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DietCalendarDao {

    /**
     * Inserts only when the intake's id is 0 and returns the new row id, or -1 if insert fails. An
     * intake with a nonzero id is left untouched and -1 is returned.
     */
    public static long addDietEntry(Context context, ProductIntake productIntake) {
        long id = -1;
        if(productIntake.getId() != 0) {

        } else {
            Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);

            calendar.setTimeInMillis(productIntake.getDate().getTime());
            // Truncation example: a date at 14:35:20.500 becomes 00:00:00.000 of the same day in
            // the calendar's time zone, the same value the read methods query for.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            ContentValues cv = new ContentValues();
            cv.put("meal_id", productIntake.getMealType().getId());
            cv.put("product_id", productIntake.getProduct().getId());
            cv.put("date", calendar.getTimeInMillis());
            cv.put("weight", productIntake.getWeight());
            // The boolean is stored as 1 or 0, which the readers test with getInt(5) == 0.
            cv.put("is_own", productIntake.getProduct().isOwn());
            id = database.insert("diet_calendar", null, cv);
        }
        return id;
    }

    /**
     * is_own is written from the product, as on insert. Returns true if the id matched a row.
     */
    public static boolean updateDietEntry(Context context, ProductIntake productIntake) {
        Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);

        calendar.setTimeInMillis(productIntake.getDate().getTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        // The id is concatenated into the clause; an id that matches no row updates nothing, and
        // the method returns false.
        String where = "_id=" + productIntake.getId();

        ContentValues cv = new ContentValues();
        cv.put("meal_id", productIntake.getMealType().getId());
        cv.put("product_id", productIntake.getProduct().getId());
        cv.put("date", calendar.getTimeInMillis());
        cv.put("weight", productIntake.getWeight());
        cv.put("is_own", productIntake.getProduct().isOwn());

        int rows_updated = database.update("diet_calendar", cv,
                                            where, null);

        return rows_updated > 0;
    }

    public static List<ProductIntake> getDietEntriesForDate(Context context, Date date) {

        List<ProductIntake> list = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);

        Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
        calendar.setTimeInMillis(date.getTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // INDEXED BY forces date_index_on_diet and makes the statement fail if that index is
        // missing. The bound argument is the midnight millis as a string.
        Cursor cursor = database.rawQuery("SELECT _id,meal_id,product_id,date,weight,is_own FROM diet_calendar " +
                "INDEXED BY date_index_on_diet WHERE date = ?",
                new String[]{String.valueOf(calendar.getTimeInMillis())});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Date itemDate = new Date(cursor.getLong(3));
                    Product product;
                    MealType mealType;
                    // is_own 0 selects the shared product lookup; any other value selects own
                    // products.
                    if(cursor.getInt(5) == 0) {
                        product = ProductDao.getProduct(context, cursor.getInt(2));
                    } else {
                        product = OwnProductDao.getOwnProduct(context, cursor.getInt(2));
                        if (product == null) {
                            // own product no longer exists, drop the orphaned entry
                            deleteDietEntry(context,
                                    new ProductIntake(cursor.getInt(0), null, 0, null, null));
                            // continue in a do-while jumps to the moveToNext condition, so the
                            // loop goes on to the next row and the deleted entry is not added.
                            continue;
                        }
                    }
                    // The meal is looked up per row, and itemDate is rebuilt from the stored
                    // millis rather than taken from the argument.
                    mealType = MealDao.getMeal(context,cursor.getInt(1));
                    ProductIntake productIntake = new ProductIntake(cursor.getInt(0),
                            product, cursor.getInt(4), itemDate, mealType);
                    list.add(productIntake);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Maps rows the same way as getDietEntriesForDate, narrowed by meal_id. The meal is still
     * looked up per row instead of reusing the mealType argument.
     */
    public static List<ProductIntake> getDietEntriesForMealOnDate(Context context, Date date,
                                                                  MealType mealType){

        List<ProductIntake> list = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);

        Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
        calendar.setTimeInMillis(date.getTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Cursor cursor = database.rawQuery("SELECT _id,meal_id,product_id,date,weight,is_own FROM diet_calendar " +
                        "INDEXED BY date_index_on_diet WHERE date = ? AND meal_id = ?",
                new String[]{String.valueOf(calendar.getTimeInMillis()),
                String.valueOf(mealType.getId())});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Date itemDate = new Date(cursor.getLong(3));
                    Product product;
                    MealType entryMealType;
                    if(cursor.getInt(5) == 0) {
                        product = ProductDao.getProduct(context, cursor.getInt(2));
                    } else {
                        product = OwnProductDao.getOwnProduct(context, cursor.getInt(2));
                        if (product == null) {
                            // own product no longer exists, drop the orphaned entry
                            deleteDietEntry(context,
                                    new ProductIntake(cursor.getInt(0), null, 0, null, null));
                            continue;
                        }
                    }
                    entryMealType = MealDao.getMeal(context,cursor.getInt(1));
                    ProductIntake productIntake = new ProductIntake(cursor.getInt(0),
                            product, cursor.getInt(4), itemDate, entryMealType);
                    list.add(productIntake);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return list;
    }

    /**
     * Only the intake's id is used, so callers can pass a ProductIntake that carries just the id,
     * as the read methods do.
     */
    public static boolean deleteDietEntry(Context context, ProductIntake productIntake) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        String where = "_id=" + productIntake.getId();
        return database.delete("diet_calendar", where, null ) > 0;
    }

    /** Delete all records by Products in this meal
     */
    public static boolean deleteMealEntries(Context context, MealType mealType) {
        // Removes the meal's entries on every date, not just one day; returns true if at least one
        // row was deleted.
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        String where = "meal_id=" + mealType.getId();
        return database.delete("diet_calendar", where, null ) > 0;
    }

    /**
     * Multiplies each product's kcal by its weight, sums them, then divides by 100 once before
     * rounding to one decimal: kcal 250 and weight 200 give 50000, so 500.0. Reading the day
     * through getDietEntriesForDate also deletes orphaned own-product entries.
     */
    public static double getDailyKcal(Context context, Date date) {
        double kcal = 0d;
        List<ProductIntake> list = getDietEntriesForDate(context, date);
        for (ProductIntake productIntake: list) {
            kcal += productIntake.getProduct().getKcal() * productIntake.getWeight();
        }
        return NumberUtils.roundToOneDecimal(kcal / 100);
    }

}

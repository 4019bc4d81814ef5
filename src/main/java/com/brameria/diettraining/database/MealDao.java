/*
 * Reads and writes the "meals" table, whose rows of _id and name become MealType objects. saveMeal
 * looks the name up with findMealByName and inserts only when no row has it; updateMeal writes a
 * name without that check. Single-row lookups return null when nothing matches, and every query
 * closes its cursor before returning.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.MealType;

import java.util.ArrayList;
import java.util.List;

public class MealDao {
    /**
     * Returns -1 when the name is already present, otherwise insert's result, which is also -1 on
     * a failed insert, so the two cases share that value.
     */
    public static long saveMeal(Context context, String mealTypeName) {
        MealType mealSearchResult = findMealByName(context, mealTypeName);
        if (mealSearchResult != null)
            return -1;

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("name", mealTypeName);

        return db.insert("meals",
                null,
                values);
    }

    public static MealType getMeal(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // The int id is joined into the clause, and only the first matching row is read.
        String selection = "_id = " + id;
        Cursor cursor = db.query(
                "meals",
                new String[]{"_id", "name"},
                selection,
                null,
                null,
                null,
                null);
        MealType mealType = null;

        if (cursor != null && cursor.moveToFirst()) {
            mealType = new MealType(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        return mealType;
    }

    public static List<MealType> getAllMeals(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        List<MealType> mealTypeList = new ArrayList<>();

        Cursor cursor = db.query(
                "meals",
                new String[]{"_id", "name"},
                null,
                null,
                null,
                null,
                null);
        // Rows become MealType objects in the order the query returns them, with no sorting.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mealTypeList.add(new MealType(cursor.getInt(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mealTypeList;
    }

    public static boolean deleteMeal(Context context, MealType mealType) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // Deletes by id only; the name held in mealType plays no part.
        String whereClause = "_id=" + mealType.getId();

        int count = db.delete(
                "meals",
                whereClause,
                null);
        return count > 0;
    }

    public static MealType findMealByName(Context context, String mealName) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // The name is passed as a bound argument, so it is matched exactly and quotes inside it
        // need no escaping.
        String selection = "name = ?";
        Cursor cursor = db.query(
                "meals",
                new String[]{"_id", "name"},
                selection,
                new String[]{mealName},
                null,
                null,
                null);
        MealType mealType = null;

        if (cursor != null && cursor.moveToFirst()) {
            mealType = new MealType(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        return mealType;
    }

    public static boolean updateMeal(Context context, MealType meal) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Rewrites only the name of the row with this id; the result is false when no row has that
        // id.
        String where = "_id=" + meal.getId();
        ContentValues values = new ContentValues();
        values.put("name", meal.getName());
        int count = db.update(
                "meals",
                values,
                where,
                null);

        return count > 0;
    }
}

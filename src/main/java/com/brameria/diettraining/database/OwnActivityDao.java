/*
 * Reads, adds and deletes user-defined activities in the own_activity table of the DatabaseHelper
 * database. Each row's id and name become an OwnSportActivity through its builder. Every method
 * fetches the database again and shares only the columns array.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.OwnSportActivity;

import java.util.ArrayList;
import java.util.List;

public class OwnActivityDao {

    /**
     * The readers take the id from index 0 and the name from index 1, so this order must stay as
     * it is.
     */
    public static String[] columns = {"id", "name"};

    public static List<OwnSportActivity> getOwnActivities(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query("own_activity",
                columns, null, null, null, null, null);
        List<OwnSportActivity> activities = new ArrayList<>();
        try {
            // An empty table skips the loop, so the caller gets an empty list and never null.
            if (cursor.moveToFirst()) {
                do {
                    activities.add(
                            OwnSportActivity.builder()
                                    .id(cursor.getInt(0))
                                    .name(cursor.getString(1))
                                    .build()
                    );
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            cursor.close();
        }
        return activities;
    }

    public static void deleteOwnActivity(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // An id with no matching row deletes nothing and raises no error; the count of deleted
        // rows is discarded.
        db.delete("own_activity",
                "id" + "=?", new String[]{String.valueOf(id)});
    }

    public static void insertOwnActivity(Context context, String name) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        // Only name is set, so the table supplies the id. With CONFLICT_REPLACE, a row that breaks
        // a unique constraint replaces the old row instead of failing.
        db.insertWithOnConflict("own_activity", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static OwnSportActivity getOwnActivity(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query("own_activity", columns,
                "id" + "=?", new String[]{String.valueOf(id)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return OwnSportActivity.builder()
                        .id(cursor.getInt(0))
                        .name(cursor.getString(1))
                        .build();
            } else {
                // Null means no row has that id, so callers must check for it.
                return null;
            }
        } finally {
            cursor.close();
        }
    }

}

/*
 * Keeps a usage count per sport activity in the recent_sport_activities table of the
 * DatabaseHelper database. addRecentActivity inserts a row the first time an activity id is seen
 * and otherwise raises its count by one. getRecentActivities takes the 20 rows with the highest
 * count and loads each activity through ActivityDao. It deletes rows whose activity no longer
 * loads and returns the rest sorted with ActivityComparator.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.SportActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentActivityDao {

    public static long addRecentActivity(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        long result;
        if (isRecentActivity(context, id)) {
            incrementRecentActivity(context, id);
            // 1 stands for an update. The insert path returns the new row id, or -1 when the
            // insert fails.
            result = 1;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("activity_id", id);
            // Only activity_id is set, so count takes the column's default.
            result = db.insert("recent_sport_activities", null, initialValues);
        }
        return result;
    }

    public static List<SportActivity> getRecentActivities(Context context) {
        List<SportActivity> activities = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query("recent_sport_activities",
                new String[]{"_id",
                        "activity_id"},
                null, null, null, null, "count" + " DESC", String.valueOf(20));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SportActivity act = ActivityDao.getActivity(context, cursor.getInt(1));
                if (act != null)
                    activities.add(act);
                else
                    removeRecentActivity(context, cursor.getInt(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Collections.sort(activities, new com.brameria.diettraining.utils.ActivityComparator());
        return activities;
    }


    public static boolean removeRecentActivity(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // True when at least one row was deleted.
        return db.delete("recent_sport_activities",
                "activity_id" + "=" + id, null) > 0;
    }

    public static boolean incrementRecentActivity(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor;
        String where = "activity_id" + "=" + id;
        cursor = db.query("recent_sport_activities",
                new String[]{"_id", "activity_id",
                        "count"},
                where, null, null, null, null);
        int newCount = 0;
        if (cursor != null && cursor.moveToFirst()) {
            // A NULL count reads as 0, so the first increment stores 1. With no matching row,
            // newCount stays 0, the update matches nothing, and the method returns false.
            newCount = cursor.getInt(2) + 1;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("count", newCount);
        // True when at least one row was updated.
        return db.update("recent_sport_activities", values, where, null) > 0;
    }

    public static boolean isRecentActivity(Context context, int id) {
        Cursor cursor;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        cursor = db.query("recent_sport_activities",
                new String[]{"_id",
                        "activity_id"},
                "activity_id" + " = " + id, null, null, null, null);
        boolean result;
        // Any row for the id counts, and the cursor is closed on both branches.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            result = true;
        } else {
            cursor.close();
            result = false;
        }
        return result;
    }

}

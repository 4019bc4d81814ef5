/*
 * Keeps a history of recently used sport activities in last_sport_activities, capped at 30 rows by
 * deleting the lowest _id. Adding an activity first deletes its existing rows so that it gets the
 * newest _id. Reading resolves each activity_id through ActivityDao, removes rows whose activity
 * no longer resolves and returns the list sorted by ActivityComparator.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.SportActivity;
import com.brameria.diettraining.utils.ActivityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LastSportActivitiesDao {

    public static long addLastSportActivity(Context context, int activityId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);

        // Every earlier row with this activity_id is deleted, so adding through this method leaves
        // one row per activity.
        if(existsLastSportActivity(context, activityId))
            removeLastSportActivity(context, activityId);

        Cursor cursor = database.rawQuery("SELECT Count(*) FROM last_sport_activities" , null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // Counted after the duplicate removal: adding an activity that is already in a full table
        // of 30 frees its own slot, so no other row is evicted.
        if(count >= 30) {
            database.delete("last_sport_activities", "_id = (SELECT MIN(_id) FROM last_sport_activities)", null);
        }

        ContentValues cv = new ContentValues();
        cv.put("activity_id", activityId);
        return database.insert("last_sport_activities", null, cv);
    }

    /**
     * Return last used sport activities
     */
    public static List<SportActivity> getLastSportActivities(Context context) {
        List<SportActivity> list = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);

        // Newest first by _id, though ActivityComparator below decides the final order.
        Cursor cursor = database.query("last_sport_activities", new String[]{"_id", "activity_id"},
                null, null, null, null,"_id DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SportActivity activity = ActivityDao.getActivity(context, cursor.getInt(1));
                    if (activity != null){
                        list.add(activity);
                    } else {
                        // Passes the row's activity_id, which matches the clause in
                        // deleteLastSportActivityById. The stale row is deleted while the cursor
                        // is still iterating and is left out of the list.
                        deleteLastSportActivityById(context, cursor.getInt(1));
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        Collections.sort(list, new ActivityComparator());
        return list;
    }

    public static boolean deleteLastSportActivityById(Context context, int activityId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        // Matches the activity_id column, so every history row for that activity is removed.
        String where = "activity_id=" + activityId;
        return database.delete("last_sport_activities", where, null ) > 0;
    }

    public static boolean existsLastSportActivity(Context context, int activityId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        // Any row with this activity_id counts; an empty result makes moveToFirst return false.
        Cursor cursor = database.query("last_sport_activities", new String[]{"_id", "activity_id"},
                "activity_id = " + activityId, null, null, null, null);
        boolean found = cursor != null;
        if(found) {
            found = cursor.moveToFirst();
        }
        cursor.close();

        return found;
    }

    private static boolean removeLastSportActivity(Context context, int activityId) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        String where = "activity_id=" + activityId;
        return database.delete("last_sport_activities", where, null ) > 0;
    }

}

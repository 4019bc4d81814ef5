/*
 * Stores training log entries in the active_training table, one row per entry with the activity
 * id, the day and the duration. Every write and the per-day lookup first cut the date down to
 * local midnight with a calendar built from the context's locale, so entries from the same day
 * share one date value. getTrainingsOnDate resolves each row's activity through ActivityDao and
 * deletes rows whose activity can no longer be found while it reads.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.SportActivity;
import com.brameria.diettraining.database.models.ActivityLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActiveTrainingDao {
    private static final String[] columns = {"_id", "activity_id", "date", "time"};

    /**
     * Only new entries are inserted. A non-zero id returns -1 without touching the database.
     * Otherwise the result is the row id from insert, which is also -1 if SQLite rejects the row.
     */
    public static long insertActiveTraining(Context context, ActivityLog element) {
        long res = -1;
        if (element.getId() != 0) {
            return res;
        } else {
            Locale locale = context.getResources().getConfiguration().locale;
            Calendar calendar = Calendar.getInstance(locale);
            calendar.setTimeInMillis(element.getDate().getTime());
            // Clearing the time fields maps, for example, 14:35:12.250 on a day to 00:00:00.000 of
            // that same day in the default time zone, the value getTrainingsOnDate matches on.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            SQLiteDatabase db = DatabaseHelper.getDatabase(context);

            ContentValues cv = new ContentValues();
            cv.put("activity_id", element.getActivity().getId());
            cv.put("date", calendar.getTimeInMillis());
            cv.put("time", element.getDuration());
            res = db.insert("active_training", null, cv);

            return res;
        }
    }

    /**
     * Returns each stored midnight timestamp once. There is no ORDER BY, so the dates come back in
     * whatever order SQLite yields them.
     */
    public static List<Date> getTrainingDates(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        List<Date> list = new ArrayList<>();

        String query = "SELECT DISTINCT date FROM active_training";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()){
            do{
                list.add(new Date(cursor.getLong(0)));
            }while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * The given date may carry any time of day. It is truncated before matching, so every time on
     * the same day returns the same entries. INDEXED BY makes SQLite reject the query if the
     * date_index_on_activities index does not exist.
     */
    public static List<ActivityLog> getTrainingsOnDate(Context context, Date date) {
        List<ActivityLog> list = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        Locale locale = context.getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(date.getTime());

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String query = "SELECT _id,activity_id,date,time FROM active_training INDEXED BY date_index_on_activities WHERE date=?";
        String[] where = new String[1];
        where[0] = String.valueOf(calendar.getTimeInMillis());
        Cursor cursor = db.rawQuery(query, where);
        if (cursor != null && cursor.moveToFirst()){
            do{
                Date d = new Date(cursor.getLong(2));
                SportActivity act = ActivityDao.getActivity(context, cursor.getInt(1));
                if (act != null) {
                    list.add(new ActivityLog(cursor.getInt(0), act, d, cursor.getInt(3)));
                } else {
                    // The referenced activity no longer exists, drop the entry
                    ActivityLog toDelete = new ActivityLog(cursor.getInt(0),null, null,0);
                    deleteActiveTraining(context, toDelete);
                }
            }while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * True when the row with the entry's id was removed, false when no row matched.
     */
    public static boolean deleteActiveTraining(Context context, ActivityLog element) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String where = "_id=" + element.getId();
        int affectedRows = db.delete("active_training", where, null);
        if (affectedRows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewrites the activity, day and duration of the row with the entry's id. The date is
     * truncated as on insert, so moving an entry to another hour of the same day leaves the stored
     * date unchanged. Returns false when no row has that id.
     */
    public static boolean updateActiveTraining(Context context, ActivityLog element) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        Locale locale = context.getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(element.getDate().getTime());

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String where = "_id=" + element.getId();
        ContentValues cv = new ContentValues();
        cv.put("activity_id", element.getActivity().getId());
        cv.put("date", calendar.getTimeInMillis());
        cv.put("time", element.getDuration());

        int affectedRows = db.update("active_training", cv, where, null);
        if (affectedRows > 0) {
            return true;
        } else {
            return false;
        }
    }
}

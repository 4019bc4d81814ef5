/*
 * Records trainings of own activities in "own_active_training". Each row holds an activity id, a
 * duration in minutes, burned calories, and a date stored as epoch milliseconds at the start of
 * its day. saveTraining, updateTraining and getTrainingsOnDate each cut the date the same way with
 * a Calendar built for the configuration locale, so a lookup matches rows by exact equality on
 * that day-start value. Reads resolve each row's activity through OwnActivityDao. The key column
 * in this table is named id, not _id.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.OwnActiveTraining;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OwnActivityTrainingDao {
    /**
     * getTrainingsOnDate reads by these positions, 0 id through 4 calories.
     */
    private final static String[] columns =
            {"id", "own_activity_id", "date", "time", "calories"};

    public static List<Date> getAllTrainingDates(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        List<Date> dateList = new ArrayList<Date>();
        String rawQuery = "SELECT DISTINCT date FROM own_active_training";
        Cursor cursor = db.rawQuery(rawQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The values come back as the stored day-start milliseconds, in the query's order
                // and unsorted.
                dateList.add(new Date(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dateList;
    }

    public static List<OwnActiveTraining> getTrainingsOnDate(Context context, Date date) {
        Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
        calendar.setTimeInMillis(date.getTime());
        // Clearing hour, minute, second and millisecond yields the value saveTraining stored. A
        // Date at 14:25:10 and one at 00:00 on the same day both select that day's rows.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        Cursor cursor = db.query(
                "own_active_training",
                columns,
                "date=?",
                new String[]{String.valueOf(calendar.getTimeInMillis())},
                null,
                null,
                null
        );
        List<OwnActiveTraining> trainings = new ArrayList<>();
        // The finally block closes the cursor even when building a training throws, for example
        // inside OwnActivityDao.getOwnActivity.
        try {
            if (cursor.moveToFirst()) {
                do {
                    OwnActiveTraining training = OwnActiveTraining.builder()
                            .id(cursor.getInt(0))
                            .ownSportActivity(OwnActivityDao.getOwnActivity(context, cursor.getInt(1)))
                            .date(new Date(cursor.getLong(2)))
                            .timeMinutes(cursor.getInt(3))
                            .lostCalories(cursor.getFloat(4))
                            .build();
                    trainings.add(training);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return trainings;
    }

    public static void deleteTrainingById(Context context, int id) {
        // Deletes the row with this id. Nothing is returned, so an id with no row passes without
        // any sign.
        DatabaseHelper.getDatabase(context).delete(
                "own_active_training",
                "id=?",
                new String[]{String.valueOf(id)});
    }

    public static void saveTraining(Context context, OwnActiveTraining training) {
        Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
        calendar.setTimeInMillis(training.getDate().getTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        ContentValues values = new ContentValues();
        values.put("own_activity_id", training.getOwnSportActivity().getId());
        // The same truncation as getTrainingsOnDate, so the row can be found again by day.
        values.put("date", calendar.getTimeInMillis());
        values.put("time", training.getTimeMinutes());
        values.put("calories", training.getLostCalories());
        // No id is put, so the database assigns one. With CONFLICT_REPLACE, a row that breaks a
        // uniqueness constraint replaces the existing row instead of failing the insert.
        DatabaseHelper.getDatabase(context).insertWithOnConflict("own_active_training",
                null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteTrainingsOfActivity(Context context, int id) {
        // Removes every training that refers to this activity id.
        DatabaseHelper.getDatabase(context).delete(
                "own_active_training",
                "own_activity_id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Rewrites every column of the row with this id. The date is cut to the start of its day, as
     * in saveTraining.
     */
    public static void updateTraining(Context context, OwnActiveTraining training) {
        Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
        calendar.setTimeInMillis(training.getDate().getTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        ContentValues values = new ContentValues();
        values.put("own_activity_id", training.getOwnSportActivity().getId());
        values.put("date", calendar.getTimeInMillis());
        values.put("time", training.getTimeMinutes());
        values.put("calories", training.getLostCalories());

        // The count of changed rows is ignored, so an id with no row writes nothing and reports
        // nothing.
        DatabaseHelper.getDatabase(context).update("own_active_training",
                values,
                "id=?",
                new String[]{String.valueOf(training.getId())});
    }

}

/*
 * Records strength exercise series in the strenght_series table, one row per series with the
 * exercise id, the day, the series number, the weight and the repeats. A session is the set of
 * rows that share an exercise id and a midnight-truncated date. getSession assembles one,
 * getSessionsOnDate builds one per distinct exercise on a day, and getLastSession finds the latest
 * earlier day. saveSession deletes the rows getSession returns for that exercise and day before it
 * inserts the new series, so saving again replaces the day's series instead of adding to them.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Exercise;
import com.brameria.diettraining.database.models.ExerciseSeries;
import com.brameria.diettraining.database.models.ExerciseSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StrenghtSeriesDao {

    /**
     * Returns the heaviest weight stored for the exercise across all days. The aggregate produces
     * a single row, so DISTINCT has no effect here.
     */
    public static float getMaxWeight(Context context, Exercise exercise) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        float result = 0f;
        String query = "SELECT DISTINCT MAX(weight) FROM strenght_series WHERE exercise_id=?";
        String[] bindArgs = {String.valueOf(exercise.getId())};
        Cursor cursor = db.rawQuery(query, bindArgs);

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getFloat(0);
        }
        cursor.close();

        return result;
    }

    /**
     * getSeriesNumber() is stored in number_of_series and getRepeats() in repeat. getSession reads them back
     * positionally as columns 3 and 5. Returns -1 if the insert fails.
     */
    private static long insertSeries(Context context, ExerciseSeries series, int exerciseId, long dateInMillis) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        Locale locale = context.getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);

        calendar.setTimeInMillis(dateInMillis);

        // The truncation matches getSession's, so rows saved here are found by it. For example, a
        // dateInMillis at 18:20 is stored as 00:00 of that day.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exerciseId);
        cv.put("date", calendar.getTimeInMillis());
        cv.put("number_of_series", series.getSeriesNumber());
        cv.put("weight", series.getWeight());
        cv.put("repeat", series.getRepeats());

        return db.insert("strenght_series", null, cv);
    }

    /**
     * Returns null when no row matches the exercise on that day. Otherwise it returns one session
     * whose series follow cursor order, since there is no ORDER BY, and whose date comes from the
     * first row, which equals the truncated query date.
     */
    public final static ExerciseSession getSession(Context context, int exerciseId,  long dateInMillis) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ExerciseSession result = null;

        Locale locale = context.getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(dateInMillis);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String query = "SELECT _id,exercise_id,date,number_of_series,weight,repeat FROM strenght_series INDEXED BY date_index_on_strenght_series WHERE exercise_id=? AND date=?";

        String[] whereArgs = {String.valueOf(exerciseId), String.valueOf(calendar.getTimeInMillis())};
        Cursor cursor = db.rawQuery(query, whereArgs);
        List<ExerciseSeries> list = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()){
            Date date = new Date(cursor.getLong(2));
            // All rows share exerciseId, so the exercise is looked up once before the loop.
            Exercise exercise = StrengthExerciseDao.getExercise(context, exerciseId);
            do{
                list.add(new ExerciseSeries(cursor.getInt(0), cursor.getInt(3), cursor.getFloat(4), cursor.getInt(5)));
            }while (cursor.moveToNext());
            result = new ExerciseSession(exercise, date, list);
        }

        cursor.close();

        return result;
    }

    /**
     * Distinct days that have any strength series, unsorted.
     */
    public static List<Date> getSessionDates(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        List<Date> list = new ArrayList<>();

        String query = "SELECT DISTINCT date FROM strenght_series";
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
     * Collects the exercise ids first and closes the cursor, then runs one getSession query per
     * id. getSession truncates the same dateInMillis to the same day, so each id found here maps
     * to that day's session.
     */
    public final static List<ExerciseSession> getSessionsOnDate(Context context, long dateInMillis) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        Locale locale = context.getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(dateInMillis);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String query = "SELECT DISTINCT exercise_id FROM strenght_series INDEXED BY date_index_on_strenght_series WHERE date=?";

        String[] whereArgs = {String.valueOf(calendar.getTimeInMillis())};
        Cursor cursor = db.rawQuery(query, whereArgs);
        List<Integer> exerciseIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()){
            do{
                exerciseIds.add(cursor.getInt(0));
            }while (cursor.moveToNext());
        }

        cursor.close();

        List<ExerciseSession> result = new ArrayList<>();

        for (Integer exerciseId : exerciseIds) {
            result.add(getSession(context, exerciseId, dateInMillis));
        }

        return result;
    }

    /**
     * Returns the new row ids in getSeries() order, with -1 for any failed insert. Deletion uses
     * the ids of the rows already stored, and insertSeries ignores a series' own id, so the
     * incoming series can be new objects.
     */
    public static List<Long> saveSession(Context context, ExerciseSession exerciseSession) {
        List<Long> ids = new ArrayList<>();
        // Replace any series already stored for this exercise on that day
        ExerciseSession prevSession = getSession(context, exerciseSession.getExercise().getId(), exerciseSession.getDate().getTime());
        if (prevSession != null) {
            deleteSeriesOfSession(context, prevSession);
        }
        for (ExerciseSeries current : exerciseSession.getSeries()) {
            long id = insertSeries(context, current, exerciseSession.getExercise().getId(), exerciseSession.getDate().getTime());
            ids.add(id);
        }

        return ids;
    }

    /**
     * Deletes by the series' row id alone.
     */
    private final static boolean deleteSeries(Context context, ExerciseSeries seriesToDelete) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(seriesToDelete.getId())};
        int affectedRows = db.delete("strenght_series", where, whereArgs);

        return  affectedRows > 0;
    }

    /**
     * Highest repeat count stored for the exercise across all days. This is a single aggregate
     * row, like getMaxWeight.
     */
    public static int getMaxRepeat(Context context, Exercise exercise) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        int result = 0;
        String query = "SELECT DISTINCT MAX(repeat) FROM strenght_series WHERE exercise_id=?";
        String[] bindArgs = {String.valueOf(exercise.getId())};
        Cursor cursor = db.rawQuery(query, bindArgs);

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();

        return result;
    }

    /**
     * The cutoff is midnight of the given day and the comparison is strict, so a session on that
     * day itself is excluded. With sessions on days 3 and 7 and a date on day 7, the result is day
     * 3.
     */
    public final static ExerciseSession getLastSession(Context context, int exerciseId, long dateInMillis) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        Locale locale = context.getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(dateInMillis);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        ExerciseSession result = null;

        // Most recent session of the exercise before the given day
        String query = "SELECT DISTINCT exercise_id, date FROM strenght_series WHERE exercise_id=? AND date<? ORDER BY date DESC;";

        String[] bindArgs = {String.valueOf(exerciseId), String.valueOf(calendar.getTimeInMillis())};

        Cursor cursor = db.rawQuery(query, bindArgs);

        if (cursor != null && cursor.moveToFirst()) {
            // Only the first, most recent row is used. Its stored date is already midnight, so
            // getSession's truncation leaves it unchanged.
            result =  getSession(context, cursor.getInt(0), cursor.getLong(1));
        }

        cursor.close();
        return result;
    }

    /**
     * The result reflects only the deletion of the given session's own series, and the ids from
     * saveSession are discarded. saveSession also clears whatever is stored for that exercise and
     * day before inserting.
     */
    public final static boolean replaceSession(Context context, ExerciseSession session) {
        boolean res = true;
        res &= deleteSeriesOfSession(context, session);
        saveSession(context, session);
        return res;
    }

    /**
     * Deletes by the ids of the given series. It keeps going after a miss but returns false if any
     * id matched no row. An empty series list returns true.
     */
    public final static boolean deleteSeriesOfSession(Context context, ExerciseSession sessionToDelete) {
        boolean res = true;
        for (ExerciseSeries current : sessionToDelete.getSeries()) {
            res &= deleteSeries(context, current);
        }

        return  res;
    }
}

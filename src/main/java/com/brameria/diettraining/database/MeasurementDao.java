/*
 * Stores body measurements in "measurements", each with a type id, a value and a date kept as
 * "yyyy-MM-dd" text written by one shared SimpleDateFormat using the default locale and time zone.
 * Day lookups and deletes match that text with LIKE and a trailing %, so rows are found by their
 * day prefix. Reads parse the text back to a Date at the start of its day and resolve the type
 * through MeasurementTypeDao, one extra query per row. If the text fails to parse, the single-row
 * and list reads use the current time instead, while getAllMeasurementDates skips that row.
 * saveMeasurement inserts only objects whose id is 0, and updateMeasurement rewrites a row by id.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.BodyMeasurement;
import com.brameria.diettraining.database.models.MeasurementType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MeasurementDao {
    /**
     * Every method uses this one formatter, so format and parse agree on the pattern. The time of
     * day is dropped, so a Date at 18:30 formats to its day's text only.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final static String[] columns = {"_id", "type_id", "date", "value"};

    public static long saveMeasurement(Context context, BodyMeasurement measurement) {
        // A nonzero id is taken as an existing row, so -1 is returned and nothing is written.
        if (measurement.getId() != 0)
            return -1;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("type_id", measurement.getMeasurementType().getId());
        // Only the day is stored, so two saves of the same type on one day make two rows;
        // getMeasurement then returns whichever of them the cursor yields first.
        values.put("date", dateFormat.format(measurement.getDate()));
        values.put("value", measurement.getValue());

        return db.insert("measurements",
                null,
                values);
    }

    public static BodyMeasurement getMeasurement(Context context, MeasurementType type, Date date) {

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String sqlDate = dateFormat.format(date);

        // Matches rows whose date text begins with the day's text and whose type_id equals the
        // type's id.
        String selection = "date LIKE '" + sqlDate + "%' AND type_id=" + type.getId();
        Cursor cursor = db.query(
                "measurements",
                columns,
                selection,
                null,
                null,
                null,
                null
        );
        BodyMeasurement measurement = null;

        if (cursor != null && cursor.moveToFirst()) {
            Date dbDate;
            try {
                dbDate = dateFormat.parse(cursor.getString(2));
            } catch (ParseException e) {
                // On unparsable text the measurement is still built, dated with the current time,
                // and the stack trace is printed.
                dbDate = new Date();
                e.printStackTrace();
            }
            measurement = new BodyMeasurement(cursor.getInt(0),
                    MeasurementTypeDao.getMeasurementType(context, cursor.getInt(1)),
                    dbDate, cursor.getFloat(3));
        }
        cursor.close();
        return measurement;
    }

    public static List<Date> getAllMeasurementDates(Context context) {
        List<Date> results = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // DISTINCT returns each stored date text once, giving one Date per day that has any
        // measurement.
        String rawQuery = "SELECT DISTINCT date FROM measurements";
        Cursor cursor = db.rawQuery(rawQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Date date = null;
                try {
                    date = dateFormat.parse(cursor.getString(0));
                    results.add(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The query has no ORDER BY, so the parsed dates are sorted ascending here with Date's own
        // comparison.
        Collections.sort(results, new Comparator<Date>() {

            public int compareDates(Date d1, Date d2) {
                return d1.compareTo(d2);
            }

            @Override
            public int compare(Date o1, Date o2) {
                return compareDates(o1, o2);
            }
        });
        cursor.close();
        return results;
    }

    public static boolean deleteMeasurementsOfType(Context context, int typeId) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // Removes every measurement of that type; the result is false when there were none.
        String whereClause = "type_id = " + typeId;

        int count = db.delete(
                "measurements",
                whereClause,
                null);
        return count > 0;
    }

    public static boolean deleteMeasurementsOnDate(Context context, Date date) {
        String sqlDate = dateFormat.format(date);
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // The clause ends with a semicolon. It removes the day's rows of every type.
        String whereClause = "date LIKE '" + sqlDate + "%';";

        int count = db.delete(
                "measurements",
                whereClause,
                null);
        return count > 0;
    }

    public static List<BodyMeasurement> getAllMeasurements(Context context) {
        List<BodyMeasurement> measurements = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query(
                "measurements",
                columns,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Date date;
                try {
                    date = dateFormat.parse(cursor.getString(2));
                } catch (ParseException e) {
                    date = new Date();
                    e.printStackTrace();
                }
                // Each row costs one getMeasurementType query, and the type is null when no row
                // has that type id.
                measurements.add(new BodyMeasurement(cursor.getInt(0),
                        MeasurementTypeDao.getMeasurementType(context, cursor.getInt(1)),
                        date, cursor.getFloat(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return measurements;
    }

    public static List<BodyMeasurement> getMeasurementsOnDate(Context context, Date date) {
        List<BodyMeasurement> measurements = new ArrayList<>();
        String sqlDate = dateFormat.format(date);
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Uses the same day-prefix match as deleteMeasurementsOnDate, across all types.
        String selection = "date LIKE '" + sqlDate + "%';";
        Cursor cursor = db.query(
                "measurements",
                columns,
                selection,
                null,
                null,
                null,
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Date dbDate;
                try {
                    dbDate = dateFormat.parse(cursor.getString(2));
                } catch (ParseException e) {
                    dbDate = new Date();
                    e.printStackTrace();
                }
                measurements.add(new BodyMeasurement(cursor.getInt(0),
                        MeasurementTypeDao.getMeasurementType(context, cursor.getInt(1)),
                        dbDate, cursor.getFloat(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return measurements;
    }

    public static boolean updateMeasurement(Context context, BodyMeasurement measurement) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Rewrites type, date text and value of the row with this id; the result is false when no
        // row has that id.
        String where = "_id=" + measurement.getId();
        ContentValues values = new ContentValues();
        values.put("type_id", measurement.getMeasurementType().getId());
        values.put("date", dateFormat.format(measurement.getDate()));
        values.put("value", measurement.getValue());
        int count = db.update(
                "measurements",
                values,
                where,
                null);

        return count > 0;
    }

    public static boolean hasMeasurementOnDate(Context context, Date date) {
        String sqlDate = dateFormat.format(date);
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        String whereClause = "date LIKE '" + sqlDate + "%'";
        Cursor cursor = db.query(
                "measurements",
                columns,
                whereClause,
                null,
                null,
                null,
                null
        );

        // True as soon as any measurement of any type exists on that day.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}

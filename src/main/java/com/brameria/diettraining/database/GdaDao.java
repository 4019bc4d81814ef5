/*
 * Stores a GDA value per calendar day in gda_table, keyed by a yyyy-MM-dd date string. addGda
 * checks hasGdaOnDate to choose between update and insert, so each day string has at most one row.
 * getAllGda loads every row and sorts it by date, oldest first, and getClosestGda and getLatestGda
 * pick from that sorted list.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Measurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GdaDao {

    private final static String[] columns = {"_id", "date", "gda"};
    /**
     * Dates are stored and matched as this text, so the time of day is dropped and values for the
     * same day compare equal in the where clauses.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * This method add GDA for date. If on date 'date' does not exists any GDA, then we add.
     * Otherwise, method updates existing GDA.
     * @return -2 if records is present, will be updated. -1 if some problems, or row id.
     */
    public static long addGda(Context context, Measurement gda) {
        long id = -1;
        // When a row for the same day string exists, its gda is overwritten and -2 is returned
        // whether or not the update changed a row.
        if (hasGdaOnDate(context, gda.getDate())) {
            updateGda(context, gda);
            id = -2;
        } else {
            SQLiteDatabase database = DatabaseHelper.getDatabase(context);
            ContentValues cv = new ContentValues();
            cv.put("date", dateFormat.format(gda.getDate()));
            cv.put("gda", gda.getValue());

            id = database.insert("gda_table", null, cv);
        }

        return id;
    }

    public static Measurement getClosestGda(Context context, Date date) {
        List<Measurement> gdaList = getAllGda(context);
        // Walks the list from oldest to newest and keeps the last entry whose date is not after
        // the given date. Example: entries on days 1, 10 and 20 with a query on day 15 give day
        // 10. A query before day 1 gives the day-1 entry, because the first element is the
        // starting value. An empty table gives null.
        Measurement closestGda = gdaList.isEmpty() ? null : gdaList.get(0);

        for(Measurement gda : gdaList) {
            closestGda = (gda.getDate().compareTo(date) > 0) ? closestGda : gda;
        }

        return closestGda;
    }

    public static List<Measurement> getAllGda(Context context) {
        List<Measurement> gdaList = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);

        Cursor cursor = database.query("gda_table", columns, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Date date;
                    try {
                        // A stored string that cannot be parsed falls back to the current time
                        // instead of dropping the row.
                        date = dateFormat.parse(cursor.getString(1));
                    } catch (ParseException e) {
                        date = new Date();
                        e.printStackTrace();
                    }
                    Measurement gdaRecord = new Measurement(cursor.getInt(0),
                            date, cursor.getInt(2));
                    gdaList.add(gdaRecord);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // The query has no ORDER BY, so getClosestGda and getLatestGda rely on this sort.
        Collections.sort(gdaList, (c1, c2) -> c1.getDate().compareTo(c2.getDate()));
        return gdaList;
    }

    public static Measurement getLatestGda(Context context) {
        List<Measurement> gdas = getAllGda(context);
        // The last element of the sorted list has the latest date; returns null when no GDA is
        // stored.
        return gdas.isEmpty() ? null : gdas.get(gdas.size()-1);
    }

    public static boolean updateGda(Context context, Measurement gda) {

        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        // Matches by day string, not by id, so the Measurement's id is ignored.
        String where = "date='" + dateFormat.format(gda.getDate()) + "'";

        ContentValues cv = new ContentValues();
        cv.put("gda", gda.getValue());

        int rows_updated = database.update("gda_table", cv,
                where, null);

        return rows_updated > 0;
    }

    private static boolean hasGdaOnDate(Context context, Date date) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        String where = "date='" + dateFormat.format(date) + "'";
        Cursor cursor = database.query("gda_table", columns, where, null, null, null, null);
        // moveToFirst returns false on an empty result, which gives false here.
        boolean has = cursor.moveToFirst();
        cursor.close();
        return has;
    }
}

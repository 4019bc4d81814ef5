/*
 * Keeps body weight records in weight_table, keyed by calendar day stored as a yyyy-MM-dd string.
 * saveWeight inserts a record for a new day or overwrites the weight of an existing day. Reads
 * load the whole table into a list sorted by date, and both latest-weight lookups pick from that
 * list. deleteWeight refuses to remove the last remaining record.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.WeightRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WeightDao {

    private static final String[] columns = {"_id", "date", "weight"};

    /**
     * This pattern is used both to write and to parse the date column. It drops the time of day,
     * so saves at 08:00 and 21:00 on the same day map to the same key.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns the new row id, -1 if the insert fails, or -2 when that day already had a record.
     * The result of updateWeight is not checked.
     */
    public static long saveWeight(Context context, WeightRecord weightRecord) {
        long res = -1;
        if (hasWeightOnDate(context, weightRecord.getDate())) {
            // -2 signals that the existing record for that date was updated
            updateWeight(context, weightRecord);
            res = -2;
        } else {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);

            ContentValues cv = new ContentValues();
            cv.put("date", dateFormat.format(weightRecord.getDate()));
            cv.put("weight", weightRecord.getWeight());
            res = db.insert("weight_table", null, cv);
        }

        return res;
    }

    /**
     * Walks the ascending list and keeps the last record dated on or before the given date. Stored
     * dates parse to midnight, so a record from the same day counts. With records on days 1, 5 and
     * 9, day 6 gives day 5, while day 0 gives day 1, because the earliest record is the fallback.
     * The result is null only when the table is empty.
     */
    public static WeightRecord getLatestWeightBefore(Context context, Date date) {
        List<WeightRecord> list = getAllWeights(context);
        WeightRecord result = null;
        if (!list.isEmpty()) {
            result = list.get(0);
            for (WeightRecord record : list) {
                if (record.getDate().compareTo(date) <= 0) {
                    result = record;
                }
            }
        }

        return result;
    }

    public static List<WeightRecord> getAllWeights(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        List<WeightRecord> list = new ArrayList<>();

        Cursor cursor = db.query("weight_table", columns, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()){
            do{
                Date date;
                try {
                    // A stored string that fails to parse is given the current time, which puts it
                    // at or near the end of the sorted list.
                    date = dateFormat.parse(cursor.getString(1));
                } catch (ParseException e) {
                    date = new Date();
                    e.printStackTrace();
                }
                list.add(new WeightRecord(cursor.getInt(0), date, cursor.getFloat(2)));
            }while (cursor.moveToNext());
        }

        cursor.close();

        // Sorting here gives callers ascending dates whatever order the rows came back in.
        Collections.sort(list, new Comparator<WeightRecord>() {
            @Override
            public int compare(WeightRecord left, WeightRecord right) {
                return left.getDate().compareTo(right.getDate());
            }
        });

        return list;
    }

    /**
     * The last element of the ascending list is the record with the latest date.
     */
    public static WeightRecord getLatestWeight(Context context) {
        List<WeightRecord> weightRecords = getAllWeights(context);
        if (weightRecords.isEmpty()) {
            return null;
        } else {
            return  weightRecords.get(weightRecords.size() - 1);
        }
    }

    /**
     * Also returns false when no row has the record's id.
     */
    public static boolean deleteWeight(Context context, WeightRecord weightRecord) {
        // The last remaining record is never deleted
        if (getAllWeights(context).size() < 2) {
            return false;
        }

        // Removal is by row id, while saving and updating match rows by day.
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String where = "_id=" + weightRecord.getId();
        int affectedRows = db.delete("weight_table", where, null);
        if (affectedRows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when any row holds this day's formatted string. The time part of the date is ignored.
     */
    private static boolean hasWeightOnDate(Context context, Date date) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        String where = "date=\'" + dateFormat.format(date) + "\'";
        Cursor cursor = db.query("weight_table", columns, where, null, null, null, null);
        boolean res = cursor.moveToFirst();

        cursor.close();

        return res;
    }

    /**
     * Matches rows by formatted day, not by id, and changes only the weight. Returns false when no
     * row exists for that day.
     */
    public static boolean updateWeight(Context context, WeightRecord weightRecord) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        String where = "date=\'" + dateFormat.format(weightRecord.getDate()) + "\'";

        ContentValues cv = new ContentValues();
        cv.put("weight", weightRecord.getWeight());

        int affectedRows = db.update("weight_table", cv, where, null);
        if (affectedRows > 0) {
            return true;
        } else {
            return false;
        }
    }
}

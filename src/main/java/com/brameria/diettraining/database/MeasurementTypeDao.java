/*
 * Keeps measurement types, each a name and a unit, in "measurement_types" and maps rows to
 * MeasurementType objects read by column position. Two save overloads build the same insert. One
 * opens the database through DatabaseHelper, and the other writes to a database passed in by the
 * caller. Lookups by id or by name return null when no row matches. MeasurementDao calls
 * getMeasurementType to attach a type to each measurement it reads.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.MeasurementType;

import java.util.ArrayList;
import java.util.List;

public class MeasurementTypeDao {
    /**
     * Every read builds a MeasurementType from these positions: 0 _id, 1 name, 2 unit.
     */
    private final static String[] columns = {"_id", "name", "unit"};

    public static long saveMeasurementType(Context context, MeasurementType type) {
        // An id other than 0 is taken as an existing row, so -1 is returned and nothing is
        // inserted.
        if (type.getId() != 0)
            return -1;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("name", type.getName());
        values.put("unit", type.getUnit());

        // Returns the new row id, or -1 if the insert fails.
        return db.insert("measurement_types",
                null,
                values);
    }

    /**
     * Performs the same insert as the Context overload but on the given database, so it needs no
     * Context and does not call DatabaseHelper.getDatabase.
     */
    public static long saveMeasurementType(SQLiteDatabase db, MeasurementType type) {
        if (type.getId() != 0)
            return -1;

        ContentValues values = new ContentValues();
        values.put("name", type.getName());
        values.put("unit", type.getUnit());

        return db.insert("measurement_types",
                null,
                values);
    }

    public static MeasurementType getMeasurementType(Context context, int id) {

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // The int id is joined into the clause; only the first matching row is read.
        String selection = "_id = " + id;
        Cursor cursor = db.query(
                "measurement_types",
                columns,
                selection,
                null,
                null,
                null,
                null
        );
        MeasurementType type = null;

        if (cursor != null && cursor.moveToFirst()) {
            type = new MeasurementType(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2)
            );
        }
        cursor.close();
        return type;
    }

    public static MeasurementType getMeasurementTypeByName(Context context, String name) {

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // The name is a bound argument and must match exactly; if several rows share it, the first
        // one the cursor yields is returned.
        String selection = "name = ?";
        Cursor cursor = db.query(
                "measurement_types",
                columns,
                selection,
                new String[]{name},
                null,
                null,
                null
        );
        MeasurementType type = null;

        if (cursor != null && cursor.moveToFirst()) {
            type = new MeasurementType(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2)
            );
        }
        cursor.close();
        return type;
    }

    public static List<MeasurementType> getAllMeasurementTypes(Context context) {
        List<MeasurementType> measurementTypes = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query(
                "measurement_types",
                columns,
                null,
                null,
                null,
                null,
                null
        );
        // Types are listed in the query's row order, with no sorting.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                measurementTypes.add(new MeasurementType(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return measurementTypes;
    }

    public static boolean deleteMeasurementType(Context context, MeasurementType type) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // Only the type row is removed. MeasurementDao.deleteMeasurementsOfType is what deletes
        // measurements by type id.
        String whereClause = "_id=" + type.getId();

        int count = db.delete(
                "measurement_types",
                whereClause,
                null);
        return count > 0;
    }

    public static boolean updateMeasurementType(Context context, MeasurementType type) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Rewrites name and unit of the row with this id; the result is false when no row has that
        // id.
        String where = "_id=" + type.getId();
        ContentValues values = new ContentValues();
        values.put("name", type.getName());
        values.put("unit", type.getUnit());
        int count = db.update(
                "measurement_types",
                values,
                where,
                null);

        return count > 0;
    }
}

/*
 * Loads one plus_one row from the product database by rowid. It builds an ActivityWithValue from
 * the rowid, the def_type entry named by its type_id, and its integer def_value.
 */
package com.brameria.diettraining.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.ActivityWithValue;

public class PlusOneDao {

    public final static String[] columns = {"rowid", "type_id", "def_value"};

    public static ActivityWithValue getPlusOne(Context context, int id) {

        SQLiteDatabase db = ProductDatabase.getDatabase(context);
        String selection = "rowid = " + id;
        Cursor cursor = db.query("plus_one", columns, selection,
                null, null, null, null);
        ActivityWithValue plusOne = null;
        if (cursor != null && cursor.moveToFirst()) {
            // A second query through DefTypeDao resolves the type. An unknown type_id gives a null
            // type inside a non-null result.
            plusOne = new ActivityWithValue(cursor.getInt(0),
                    DefTypeDao.getDefType(context, cursor.getInt(1)),
                    cursor.getInt(2));
        }
        cursor.close();
        return plusOne;
    }

}

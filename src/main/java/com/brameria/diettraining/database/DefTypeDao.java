/*
 * Looks up one def_type row in the product database by its _id and returns it as an ActivityRef of
 * id and name. PlusOneDao uses it to resolve a type_id.
 */
package com.brameria.diettraining.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.ActivityRef;

public class DefTypeDao {

    public final static String[] columns = {"_id", "name"};

    public static ActivityRef getDefType(Context context, int id) {

        SQLiteDatabase db = ProductDatabase.getDatabase(context);
        String selection = "_id = " + id;
        Cursor cursor = db.query("def_type",
                columns, selection, null, null, null, null);
        ActivityRef defType = null;
        // The result stays null when no row has that id; indexes 0 and 1 follow the order in
        // columns.
        if (cursor != null && cursor.moveToFirst()) {
            defType = new ActivityRef(cursor.getInt(0), cursor.getString(1));
        }
        cursor.close();
        return defType;
    }

}

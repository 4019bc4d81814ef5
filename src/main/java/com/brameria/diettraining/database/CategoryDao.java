/*
 * Loads sport categories from sport_activity_categories, where sub_id points to the parent row and
 * 0 means there is no parent. getCategory builds one category and then loads its parent the same
 * way, so the returned object carries its whole ancestor chain. getSubCategories lists the
 * children of one category, each with its parent loaded, sorted with ItemNameComparator.
 */
package com.brameria.diettraining.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.SportCategory;
import com.brameria.diettraining.utils.ItemNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryDao
{
    /**
     * Opens the activity database and delegates to the overload below.
     */
    public static SportCategory getCategory(Context context, int category_id)
    {
        SQLiteDatabase db = SportActivityDatabase.getDatabase(context);
        return getCategory(db,category_id);
    }

    public static SportCategory getCategory(SQLiteDatabase db, int category_id)
    {
        int subcat = 0;
        SportCategory category = null;
        Cursor query  = db.query("sport_activity_categories", new String[]{
                        "_id",
                        "sub_id",
                        "name"}
                , "_id = " + category_id, null, null, null, null);
        // With no matching row, category stays null and subcat stays 0, so null is returned and no
        // parent lookup runs.
        if (query != null && query.moveToFirst())
        {
            subcat = query.getInt(1);
            category = new SportCategory(query.getInt(0),null,query.getString(2));
        }
        // The cursor is closed before the recursive parent lookup, so only one cursor is open at a
        // time; the sub_id chain has to end at a row with sub_id 0, or the recursion never stops.
        query.close();
        // Resolve the parent chain recursively
        if (subcat != 0)
            category.setParent(getCategory(db,subcat));

        return category;
    }

    public static List<SportCategory> getSubCategories(Context context, int category_id)
    {
        SQLiteDatabase db = SportActivityDatabase.getDatabase(context);
        List<SportCategory> categories = new ArrayList<>();
        Cursor query = db.rawQuery("SELECT _id,sub_id,name"+
                        " FROM sport_activity_categories"+
                        " INDEXED BY category_id_index_on_categories WHERE "+
                        "sub_id=?",
                new String[]{String.valueOf(category_id)});

        // An empty result gives an empty list.
        if (query.moveToFirst())
        {
            do
            {
                int id = query.getInt(0);
                int subid = query.getInt(1);
                String name = query.getString(2);

                // Every child here has the same sub_id, yet each one loads its own copy of the
                // parent.
                categories.add(new SportCategory(id,getCategory(context,subid),name));
            }
            while(query.moveToNext());
        }
        query.close();
        Collections.sort(categories,new ItemNameComparator());
        return categories;
    }
}

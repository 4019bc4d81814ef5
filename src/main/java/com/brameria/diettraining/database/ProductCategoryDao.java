/*
 * Reads product categories from the product database, where a row's sub_id names its parent
 * category and 0 means it has none. getProductCategory builds a category and then its chain of
 * parents by recursion, one query per level. getSubCategories lists the direct children of a
 * category, sorted with ProductCategoryComparator.
 */
package com.brameria.diettraining.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.ProductCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductCategoryDao {

    public static ProductCategory getProductCategory(Context context, int categoryId) {
        SQLiteDatabase db = ProductDatabase.getDatabase(context);
        Cursor cursor;
        cursor = db.query("product_categories", new String[]{"_id",
                        "sub_id", "name"},
                "_id =" + categoryId, null, null, null, null);
        // subId stays 0 when no row is found, so the parent step is skipped and null is returned.
        int subId = 0;
        ProductCategory category = null;
        if (cursor != null && cursor.moveToFirst()) {
            subId = cursor.getInt(1);
            category = new ProductCategory(cursor.getInt(0), null,
                    cursor.getString(2));
        }
        // The cursor is closed before the recursion, so only one cursor is open per level. For
        // example, category 12 with sub_id 3, where 3 has sub_id 0, takes two queries and yields
        // 12 with parent 3.
        cursor.close();
        if (subId != 0)
            category.setParent(getProductCategory(context, subId));
        return category;
    }

    public static List<ProductCategory> getSubCategories(Context context, int id) {
        SQLiteDatabase db = ProductDatabase.getDatabase(context);
        List<ProductCategory> results = new ArrayList<>();
        // INDEXED BY makes SQLite use the named index and fail the statement if that index is
        // missing.
        Cursor cursor = db.rawQuery("SELECT _id,sub_id,name FROM product_categories INDEXED BY " + "category_id_index_on_categories" +
                " WHERE sub_id=?", new String[]{String.valueOf(id)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each child's parent chain is loaded in full from sub_id, which matches the id
                // asked for.
                results.add(new ProductCategory(cursor.getInt(0),
                        getProductCategory(context, cursor.getInt(1)), cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Collections.sort(results, new com.brameria.diettraining.utils.ProductCategoryComparator());
        return results;
    }
}

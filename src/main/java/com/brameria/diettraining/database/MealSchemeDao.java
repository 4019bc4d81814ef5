/*
 * Manages named meal schemes in "meals_schemas" and assembles each one with its product list from
 * MealSchemeProductDao. Every read that builds a MealScheme creates it with a null list, then
 * fills the list with getSchemeProducts, which selects by the scheme's id. Deleting removes the
 * scheme's product rows before the scheme row. Cloning inserts a row under the new name, finds it
 * again by that name to get its id, then copies each product under it.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.MealScheme;
import com.brameria.diettraining.database.models.MealSchemeProduct;

import java.util.ArrayList;
import java.util.List;

public class MealSchemeDao {
    /**
     * Returns -1 when a scheme with this name exists, otherwise the result of insert, -1 on
     * failure.
     */
    public static long saveScheme(Context context, String schemeName) {
        MealScheme schemeSearchResult = findSchemeByName(context, schemeName);
        if (schemeSearchResult != null)
            return -1;

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("name", schemeName);

        return db.insert("meals_schemas",
                null,
                values);
    }

    public static MealScheme getScheme(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        String selection = "_id = " + id;
        Cursor cursor = db.query(
                "meals_schemas",
                new String[]{"_id", "name"},
                selection,
                null,
                null,
                null,
                null);
        MealScheme scheme = null;

        if (cursor != null && cursor.moveToFirst()) {
            // The scheme is built before its products because getSchemeProducts needs the scheme's
            // id to select them.
            scheme = new MealScheme(cursor.getInt(0), cursor.getString(1), null);
            scheme.setSchemeProductList(MealSchemeProductDao.getSchemeProducts(context, scheme));
        }
        cursor.close();
        return scheme;
    }

    public static List<MealScheme> getAllSchemes(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        List<MealScheme> schemes = new ArrayList<>();

        Cursor cursor = db.query(
                "meals_schemas",
                new String[]{"_id", "name"},
                null,
                null,
                null,
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MealScheme scheme = new MealScheme(cursor.getInt(0), cursor.getString(1), null);
                // One products query runs per scheme, so loading n schemes takes n + 1 queries.
                scheme.setSchemeProductList(MealSchemeProductDao.getSchemeProducts(context, scheme));
                schemes.add(scheme);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return schemes;
    }

    public static boolean deleteScheme(Context context, MealScheme scheme) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Product rows are deleted one at a time before the scheme row. The list used is the one
        // held in the passed scheme, not a fresh read from the table.
        for (MealSchemeProduct p : scheme.getSchemeProductList()) {
            MealSchemeProductDao.deleteProduct(context, p);
        }
        String whereClause = "_id=" + scheme.getId();

        int count = db.delete(
                "meals_schemas",
                whereClause,
                null);
        return count > 0;
    }

    /**
     * Returns false if inserting the new name fails or any product copy fails; rows already
     * written by this call stay in place in either case.
     */
    public static boolean cloneScheme(Context context, MealScheme scheme, String newName) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("name", newName);

        long result = db.insert("meals_schemas",
                null,
                values);

        if (result >= 0) {
            // The new row's id comes from this lookup by newName; insert's own result is only
            // checked for sign.
            MealScheme newScheme = findSchemeByName(context, newName);
            for (MealSchemeProduct p : scheme.getSchemeProductList()) {
                // Each copy keeps the source product's id, weight and is_own but points at the new
                // scheme's id.
                long productSaveResult = MealSchemeProductDao.addProduct(context, newScheme, p);
                if (productSaveResult < 0) {
                    return false;
                }
            }
        } else
            return false;
        return true;
    }

    public static MealScheme findSchemeByName(Context context, String schemeName) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Bound argument, so the name must match exactly.
        String selection = "name = ?";
        Cursor cursor = db.query(
                "meals_schemas",
                new String[]{"_id", "name"},
                selection,
                new String[]{schemeName},
                null,
                null,
                null);
        MealScheme scheme = null;

        if (cursor != null && cursor.moveToFirst()) {
            scheme = new MealScheme(cursor.getInt(0), cursor.getString(1), null);
            scheme.setSchemeProductList(MealSchemeProductDao.getSchemeProducts(context, scheme));
        }
        cursor.close();
        return scheme;
    }

    public static boolean updateScheme(Context context, MealScheme scheme) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Only the name is written; the product list held in scheme is not saved by this method.
        String where = "_id=" + scheme.getId();
        ContentValues values = new ContentValues();
        values.put("name", scheme.getName());
        int count = db.update(
                "meals_schemas",
                values,
                where,
                null);

        return count > 0;
    }
}

/*
 * Keeps a short history of recently used products in last_products, capped at 30 rows by deleting
 * the lowest _id. addLastProduct removes an earlier row for the product before inserting, so using
 * a product again moves it to the newest _id. getLastProducts resolves each row through ProductDao
 * or OwnProductDao according to is_own_product.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.utils.LastProductComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class saves last used products.
 *
 * If you add product which is exists in database. Then product is deleted and than inserted again.
 *
 */

public class LastProductsDao {

    public static long addLastProduct(Context context, int product, boolean isOwn) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);

        // The existence check matches product_id only, while removeLastProduct also matches
        // is_own_product, so a row stored with the other ownership flag stays.
        if(existsLastProduct(context, product))
            removeLastProduct(context, product, isOwn);

        Cursor cursor = database.rawQuery("SELECT Count(*) FROM last_products" , null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // Example: with 30 rows the smallest _id is deleted and the insert below brings the count
        // back to 30; with 29 rows nothing is deleted. At most one row goes per call, so the table
        // stays at 30 or fewer only if it held 30 or fewer before.
        if(count >= 30) {
            database.delete("last_products", "_id = (SELECT MIN(_id) FROM last_products)", null);
        }

        ContentValues cv = new ContentValues();
        cv.put("product_id", product);
        // Stored as 1 or 0, the values that removeLastProduct and getLastProducts compare against.
        cv.put("is_own_product", isOwn);
        return database.insert("last_products", null, cv);
    }

    /**
     * Return last used products
     */
    public static List<Product> getLastProducts(Context context) {
        List<Product> list = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);

        // _id DESC returns the newest first, but the list is sorted again with
        // LastProductComparator afterwards, so that comparator decides the final order.
        Cursor cursor = database.query("last_products", new String[]{"_id", "product_id", "is_own_product"},
                null, null, null, null,"_id DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // 0 resolves through ProductDao; any other value resolves through
                    // OwnProductDao.
                    if(cursor.getInt(2) == 0) {
                        list.add(ProductDao.getProduct(context, cursor.getInt(1)));
                    } else {
                        list.add(OwnProductDao.getOwnProduct(context, cursor.getInt(1)));
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        Collections.sort(list, new LastProductComparator());
        return list;
    }

    public static boolean deleteLastProductById(Context context, int id) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        // Deletes by the history row's _id, not by product id.
        String where = "_id=" + id;
        return database.delete("last_products", where, null ) > 0;
    }

    public static boolean deleteLastProductByProduct(Context context, int product, int isOwn) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        // isOwn goes into the clause as given, so callers pass 1 or 0 to match stored values.
        String where = "product_id=" + product + " AND is_own_product=" + isOwn;
        return database.delete("last_products", where, null ) > 0;
    }

    public static boolean existsLastProduct(Context context, int product) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        Cursor cursor = database.query("last_products", new String[]{"_id", "product_id"},
                "product_id = " + product, null, null, null, null);
        boolean found = cursor != null;
        if(found) {
            found = cursor.moveToFirst();
        }
        cursor.close();

        return found;
    }

    private static boolean removeLastProduct(Context context, int product, boolean isOwnProduct) {
        SQLiteDatabase database = DatabaseHelper.getDatabase(context);
        String where = "product_id=" + product + " AND is_own_product=" + (isOwnProduct ? 1 : 0);
        return database.delete("last_products", where, null ) > 0;
    }

}

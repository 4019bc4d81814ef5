package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Usage counts for products. is_own_product says whether product_id refers to the catalog (0) or
 * to my_own_products.
 */
public class RecentProductDao {

    /**
     * Returns 1 when an existing row was incremented, otherwise the id from insert (-1 on
     * failure). The lookup matches on product_id and is_own_product, so a catalog product and an
     * own product with the same id keep a row each.
     */
    public static long addRecentProduct(Context context, int product, boolean my_own_product) {

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        long result;

        // SI LE PRODUIT EST DEJÀ UN PRODUIT RECENT
        if (isRecentProduct(context, product, my_own_product)) {
            incrementRecentProduct(context, product, my_own_product);
            result = 1;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("product_id", product);
            // The Boolean is stored as 1 or 0, and that value is what getRecentProducts compares
            // with 0.
            initialValues.put("is_own_product", my_own_product);
            result = db.insert("recent_products", null, initialValues);
        }
        return result;
    }

    /**
     * Takes the 20 rows with the highest count, then re-sorts them with LastProductComparator.
     * Count therefore decides which products appear, not their final order.
     */
    public static List<Product> getRecentProducts(Context context) {
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query("recent_products",
                new String[]{"_id",
                        "product_id",
                        "is_own_product",
                        "count"},
                null, null, null, null, "count" + " DESC", String.valueOf(20));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // 0 means the id belongs to the catalog; any other value sends the lookup to
                // OwnProductDao.
                if (cursor.getInt(2) == 0)
                    products.add(ProductDao.getProduct(context, cursor.getInt(1)));
                else
                    products.add(OwnProductDao.getOwnProduct(context, cursor.getInt(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Collections.sort(products, new com.brameria.diettraining.utils.LastProductComparator());
        return products;
    }

    /**
     * True if a row has this product_id and is_own_product value.
     */
    public static boolean isRecentProduct(Context context, int product, boolean my_own_product) {
        Cursor cursor;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        cursor = db.query("recent_products",
                new String[]{"_id",
                        "product_id"},
                "product_id" + " = " + product + " AND is_own_product = ?",
                new String[]{my_own_product ? "1" : "0"}, null, null, null);
        boolean result;
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            result = true;
        } else {
            cursor.close();
            result = false;
        }
        return result;
    }

    public static boolean removeRecentProduct(Context context, int product, int my_own_product) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        return db.delete("recent_products",
                "product_id" + "=" + product + " AND "
                        + "is_own_product" + "=" + my_own_product, null) > 0;
    }

    /**
     * Reads count, adds one and writes it back to the row with this product_id and is_own_product.
     * If no row matches, nothing is updated and the method returns false.
     */
    public static boolean incrementRecentProduct(Context context, int product, boolean my_own_product) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor;
        String where = "product_id" + "=" + product + " AND is_own_product=?";
        String[] ownArg = {my_own_product ? "1" : "0"};
        cursor = db.query("recent_products",
                new String[]{"_id", "product_id",
                        "is_own_product"
                        , "count"},
                where, ownArg, null, null, null);
        // Stays 0 when no row is found.
        int newCount = 0;
        if (cursor != null && cursor.moveToFirst()) {
            newCount = cursor.getInt(3) + 1;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("count", newCount);
        values.put("is_own_product", my_own_product);
        return db.update("recent_products", values, where, ownArg) > 0;
    }
}

/*
 * Stores products the user enters in the my_own_products table of the DatabaseHelper database and
 * reads them back as Product objects. Each has no category and true as the last constructor
 * argument. Insert, lookup by id, full listing, name search and delete all use the column order
 * _id, name, kcal, B, W, T. Insert fills B, W and T from protein, fat and carbs, and the readers
 * pass them back in that same order.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Product;

import java.util.ArrayList;
import java.util.List;

public class OwnProductDao {

    /**
     * The readers use fixed cursor indexes 0 to 5, which depend on this order.
     */
    private static final String[] columns = {"_id", "name",
            "kcal", "B",
            "W", "T"};

    public static long insertOwnProduct(Context context, Product product) {

        // A product with a nonzero id is refused with -1, the same value SQLiteDatabase.insert
        // returns on failure. Only products with id 0 are inserted, and the table assigns their
        // id.
        if (product.getId() != 0) return -1;
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", product.getName());
        initialValues.put("kcal", product.getKcal());
        initialValues.put("B", product.getProtein());
        initialValues.put("W", product.getFat());
        initialValues.put("T", product.getCarbs());
        // Returns the new row id.
        return db.insert("my_own_products", null, initialValues);

    }

    public static Product getOwnProduct(Context context, int productId) {

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        String selection = "_id" + " = " + productId;
        Cursor cursor = db.query("my_own_products",
                columns, selection, null, null, null, null);
        Product item = null;
        // Null is returned when no row has that id.
        if (cursor != null && cursor.moveToFirst()) {
            item = new Product(cursor.getInt(0), null, cursor.getString(1),
                    cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), true);
        }
        cursor.close();
        return item;

    }

    public static List<Product> getOwnProducts(Context context) {

        Cursor cursor;
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        cursor = db.query("my_own_products",
                columns, null, null, null, null, null);
        cursor.moveToFirst();
        // An empty table gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Product item = new Product(cursor.getInt(0), null, cursor.getString(1),
                        cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), true);
                products.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return products;

    }

    public static List<Product> searchOwnProducts(Context context, String product) {

        List<Product> products = new ArrayList<Product>();
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query("my_own_products", new String[]{"_id",
                        "name", "kcal", "B",
                        "W", "T"},
                "name" + " LIKE ?", new String[]{"%" + product + "%"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Product item = new Product(cursor.getInt(0), null, cursor.getString(1),
                        cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), true);
                products.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return products;

    }

    public static boolean deleteOwnProduct(Context context, Product product) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // True only when at least one row with the product's id was deleted.
        return db.delete("my_own_products", "_id" +
                "=" + product.getId(), null) > 0;
    }
}

/*
 * Stores the products of each meal scheme in "meals_products", one row per product with its weight
 * and an is_own flag telling which product table the product id refers to. Reading resolves each
 * row through ProductDao or OwnProductDao according to that flag. A read also deletes rows whose
 * own product can no longer be found, so getSchemeProducts can change the table. Writes take the
 * product id and the flag from the product object itself.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.MealScheme;
import com.brameria.diettraining.database.models.MealSchemeProduct;
import com.brameria.diettraining.database.models.Product;

import java.util.ArrayList;
import java.util.List;

public class MealSchemeProductDao {
    /**
     * getSchemeProducts reads by these positions: 0 _id, 1 scheme_id, 2 product_id, 3 weight, 4
     * is_own.
     */
    static String[] columns = {"_id", "scheme_id", "product_id", "weight", "is_own"};

    public static long addProduct(Context context, MealScheme mealScheme, MealSchemeProduct mealSchemeProduct) {

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues values = new ContentValues();
        values.put("product_id", mealSchemeProduct.getProduct().getId());
        values.put("scheme_id", mealScheme.getId());
        values.put("weight", mealSchemeProduct.getWeight());
        // SQLite stores the boolean as 1 or 0, and getSchemeProducts tests for 1.
        values.put("is_own", mealSchemeProduct.getProduct().isOwn());

        // Returns the new row id, or -1 if the insert fails; cloneScheme treats any negative value
        // as failure.
        return db.insert("meals_products",
                null,
                values);
    }

    public static List<MealSchemeProduct> getSchemeProducts(Context context, MealScheme mealScheme) {
        List<MealSchemeProduct> productsList = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Selects by scheme id only, so the scheme object must already carry its database id.
        String selection = "scheme_id = " + mealScheme.getId();
        Cursor cursor = db.query(
                "meals_products",
                columns,
                selection,
                null,
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Any stored value other than 1 counts as not own, and that row's product is read
                // through ProductDao.
                boolean is_own = cursor.getInt(4) == 1;
                MealSchemeProduct addedProduct;
                if (!is_own) {
                    addedProduct = new MealSchemeProduct(cursor.getInt(0), ProductDao.getProduct(context, cursor.getInt(2)), cursor.getInt(3));
                    productsList.add(addedProduct);
                } else {
                    Product p = OwnProductDao.getOwnProduct(context, cursor.getInt(2));
                    if (p == null) {
                        // own product no longer exists: drop its stale scheme entry
                        deleteProduct(context, new MealSchemeProduct(cursor.getInt(0), null, 0));
                    } else {
                        addedProduct = new MealSchemeProduct(cursor.getInt(0), p, cursor.getInt(3));
                        productsList.add(addedProduct);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productsList;
    }

    public static boolean deleteProduct(Context context, MealSchemeProduct mealSchemeProduct) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // Deletes by row id only, which is why the stale-entry cleanup in getSchemeProducts can
        // pass an object that holds just the id.
        String whereClause = "_id=" + mealSchemeProduct.getId();

        int count = db.delete(
                "meals_products",
                whereClause,
                null);
        return count > 0;
    }

    /**
     * Rewrites product, scheme, weight and is_own by id.
     */
    public static boolean updateProduct(Context context, MealScheme scheme, MealSchemeProduct productToUpdate) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // scheme_id is taken from the scheme argument, so an update can also move the row to
        // another scheme.
        String where = "_id=" + productToUpdate.getId();
        ContentValues values = new ContentValues();
        values.put("product_id", productToUpdate.getProduct().getId());
        values.put("scheme_id", scheme.getId());
        values.put("weight", productToUpdate.getWeight());
        values.put("is_own", productToUpdate.getProduct().isOwn());
        int count = db.update(
                "meals_products",
                values,
                where,
                null);

        // False when no row has that id.
        return count > 0;
    }
}

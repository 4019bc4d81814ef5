/*
 * Reads catalog products from the product database by joining products to product_names on rowid:
 * the name comes from product_names and the numbers from products. Lookup by rowid, full-text name
 * search and listing by category all build the same seven-column select. Each maps rows to Product
 * objects with false as the own-product flag and loads the category chain through
 * ProductCategoryDao. The two list methods sort their results with LastProductComparator.
 */
package com.brameria.diettraining.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brameria.diettraining.database.models.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductDao {

    /**
     * The id is compared with pr.rowid, not the _id column; null is returned when no row matches.
     */
    public static Product getProduct(Context context, int id) {
        SQLiteDatabase db = ProductDatabase.getDatabase(context);
        // The column order sets the cursor indexes read below: 0 _id, 1 category_id, 2 name, 3
        // kcal, 4 B, 5 W, 6 T.
        String sql = new StringBuilder()
                .append("SELECT ").append("pr.").append("_id").append(",")
                .append("pr.").append("category_id").append(",")
                .append("nm.").append("name").append(",")
                .append("pr.").append("kcal").append(",")
                .append("pr.").append("B").append(",")
                .append("pr.").append("W").append(",")
                .append("pr.").append("T")
                .append(" FROM ").append("products").append(" pr, ")
                .append("product_names").append(" nm")
                .append(" WHERE ").append("pr.").append("rowid").append("=? AND ")
                .append("pr.").append("rowid").append("=nm.").append("rowid")
                .toString();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        Product product = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Loading the category adds one query per level of its parent chain.
            product = new Product(cursor.getInt(0),
                    ProductCategoryDao.getProductCategory(context, cursor.getInt(1)), cursor.getString(2),
                    cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6), false);
        }
        cursor.close();
        return product;
    }

    /**
     * Turns each space-separated word into a full-text prefix term, so "green app" becomes "green*
     * app*" after trim removes the trailing space. Null or empty input is returned unchanged.
     */
    private static String buildMatchQuery(String item) {
        if (!TextUtils.isEmpty(item)) {
            StringBuilder query = new StringBuilder();
            String[] words = TextUtils.split(item, " ");
            for (String word : words) {
                query.append(word).append("*").append(" ");
            }
            return query.toString().trim();
        } else {
            return item;
        }
    }

    public static List<Product> searchProducts(Context context, String product) {
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = ProductDatabase.getDatabase(context);
        String sql = new StringBuilder()
                .append("SELECT ").append("pr.").append("_id").append(",")
                .append("pr.").append("category_id").append(",")
                .append("nm.").append("name").append(",")
                .append("pr.").append("kcal").append(",")
                .append("pr.").append("B").append(",")
                .append("pr.").append("W").append(",")
                .append("pr.").append("T")
                .append(" FROM ").append("products").append(" pr, ")
                .append("product_names").append(" nm")
                .append(" WHERE ").append("product_names")
                .append(" MATCH ").append("? AND pr.rowid=nm.rowid")
                .toString();
        Cursor cursor = db.rawQuery(sql,
                new String[]{buildMatchQuery(product)});
        // When nothing matches, the list stays empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Product item = new Product(cursor.getInt(0),
                        ProductCategoryDao.getProductCategory(context, cursor.getInt(1)), cursor.getString(2),
                        cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6), false);
                products.add(item);
            } while (cursor.moveToNext());
        }
        // The query has no ORDER BY, so callers see the order set by LastProductComparator.
        Collections.sort(products, new com.brameria.diettraining.utils.LastProductComparator());
        cursor.close();
        return products;
    }

    public static List<Product> getProductsByCategory(Context context, int id) {
        List<Product> products = new ArrayList<>();
        SQLiteDatabase db = ProductDatabase.getDatabase(context);
        String sql = new StringBuilder()
                .append("SELECT ").append("pr.").append("_id").append(",")
                .append("pr.").append("category_id").append(",")
                .append("nm.").append("name").append(",")
                .append("pr.").append("kcal").append(",")
                .append("pr.").append("B").append(",")
                .append("pr.").append("W").append(",")
                .append("pr.").append("T")
                .append(" FROM ").append("products")
                .append(" pr INDEXED BY ").append("category_id_index_on_products")
                .append(" , ").append("product_names").append(" nm")
                .append(" WHERE ").append("pr.").append("category_id")
                .append("=? AND pr.").append("rowid").append("=nm.").append("rowid")
                .toString();
        // Only products whose category_id equals id are returned; products in its subcategories
        // are not included.
        Cursor cursor = db.rawQuery(sql,
                new String[]{String.valueOf(id)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Product item = new Product(cursor.getInt(0),
                        ProductCategoryDao.getProductCategory(context, cursor.getInt(1)), cursor.getString(2),
                        cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getFloat(6), false);
                products.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Collections.sort(products, new com.brameria.diettraining.utils.LastProductComparator());
        return products;
    }
}

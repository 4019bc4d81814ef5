/*
 * Orders ProductCategory objects by their names, for sorting category lists.
 */
package com.brameria.diettraining.utils;

import com.brameria.diettraining.database.models.ProductCategory;

import java.util.Comparator;

public class ProductCategoryComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {

        // Raw Comparator: both arguments must be ProductCategory, or the cast throws a
        // ClassCastException.
        return compareCategories((ProductCategory) arg0, (ProductCategory) arg1);
    }

    public int compareCategories(ProductCategory a, ProductCategory b) {
        return a.getName().compareTo(b.getName());
    }
}

/*
 * Orders products by name with String.compareTo, which is case-sensitive; it casts each raw
 * argument to Product before comparing.
 */
package com.brameria.diettraining.utils;

import com.brameria.diettraining.database.models.Product;

import java.util.Comparator;

public class LastProductComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareProducts((Product) arg0, (Product) arg1);
    }

    public int compareProducts(Product a, Product b) {
        return a.getName().compareTo(b.getName());
    }
}

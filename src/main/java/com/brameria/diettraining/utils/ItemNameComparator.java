/*
 * Orders SportCategory objects by name, for sorting lists.
 */
package com.brameria.diettraining.utils;

import com.brameria.diettraining.database.models.SportCategory;

import java.util.Comparator;

public class ItemNameComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        // Uses the raw Comparator type, so any other element type fails the cast with a
        // ClassCastException.
        return compareItems((SportCategory) arg0, (SportCategory) arg1);
    }

    public int compareItems(SportCategory a, SportCategory b) {
        return a.getName().compareTo(b.getName());
    }
}

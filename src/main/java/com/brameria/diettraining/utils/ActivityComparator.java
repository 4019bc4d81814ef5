package com.brameria.diettraining.utils;

import com.brameria.diettraining.database.models.Activity2;

import java.util.Comparator;

public class ActivityComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareActivities((Activity2) arg0, (Activity2) arg1);
    }

    public int compareActivities(Activity2 a, Activity2 b) {
        return a.getName().compareTo(b.getName());
    }
}

package com.brameria.diettraining.utils;

import com.brameria.diettraining.database.models.SportActivity;

import java.util.Comparator;

public class ActivityComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareActivities((SportActivity) arg0, (SportActivity) arg1);
    }

    public int compareActivities(SportActivity a, SportActivity b) {
        return a.getName().compareTo(b.getName());
    }
}

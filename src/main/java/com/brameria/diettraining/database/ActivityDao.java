/*
 * Reads sport activities from the activity database by joining the activity table (alias ac) with
 * the full-text activities_names table (alias nm) on rowid. Each row gives id, category id, name
 * and met, and becomes a SportActivity. The category for each row is loaded with its own
 * CategoryDao lookup, which also loads that category's parent chain. The two list methods sort
 * their result with ActivityComparator, and the single lookup returns null when no row matches.
 */
package com.brameria.diettraining.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.brameria.diettraining.database.models.SportActivity;
import com.brameria.diettraining.utils.ActivityComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityDao
{
    /**
     * Column prefixes that must match the table aliases ac and nm used in every FROM clause below,
     * or the column names will not resolve.
     */
    private static String activityPrefix = "ac.";
    private static String namePrefix = "nm.";

    // Turns every word of the query into a prefix term for the full-text MATCH.
    private static String toMatchQuery(String query)
    {
        // A null or empty query is returned unchanged rather than turned into a term.
        if (!TextUtils.isEmpty(query))
        {
            StringBuilder output = new StringBuilder();
            for (String s : TextUtils.split(query, " "))
            {
                // Example: "run fast" becomes "run* fast* " here, and the trim below leaves "run*
                // fast".
                output.append(s).append("*").append(" ");
            }
            query = output.toString().trim();
        }
        return query;
    }

    /**
     * Returns only activities whose category_id equals the given id; activities in subcategories
     * are not included.
     */
    public static List<SportActivity> getActivitiesByCategory(Context context, int category_id)
    {
        List<SportActivity> activities = new ArrayList<>();

        SQLiteDatabase db = SportActivityDatabase.getDatabase(context);
        // INDEXED BY makes SQLite use category_id_index_on_activities; the statement fails with an
        // error if that index does not exist.
        Cursor query = db.rawQuery("SELECT " +
                activityPrefix+"_id,"+
                activityPrefix+"category_id,"+
                namePrefix+"name,"+
                activityPrefix+"met"+
                " FROM activity ac INDEXED BY category_id_index_on_activities,activities_names nm WHERE "+
                "category_id=? AND "+
                activityPrefix+"rowid"+"="+namePrefix+"rowid",
                new String[]{String.valueOf(category_id)});

        // An empty result skips the loop, so the method returns an empty list.
        if (query != null && query.moveToFirst())
        {
            do
            {
                int id = query.getInt(0);
                int category = query.getInt(1);
                String name = query.getString(2);
                float met = query.getFloat(3);
                // Runs one category query per row, plus one more for each ancestor of that
                // category.
                activities.add(new SportActivity(id, CategoryDao.getCategory(context,category),name,met));
            }
            while (query.moveToNext());
        }
        query.close();

        Collections.sort(activities,new ActivityComparator());

        return activities;
    }

    /**
     * Full-text search over activity names, with each word of the query matched as a prefix.
     */
    public static List<SportActivity> searchActivities(Context context, String query)
    {
        List<SportActivity> activities = new ArrayList<>();

        SQLiteDatabase db = SportActivityDatabase.getDatabase(context);

        String sql = ("SELECT " +
                        activityPrefix + "_id," +
                        activityPrefix + "category_id," +
                        namePrefix + "name," +
                        activityPrefix + "met" +
                        " FROM activity ac," +
                        " activities_names nm WHERE " +
                        "activities_names MATCH ? AND " +
                        activityPrefix+"rowid" + "=" + namePrefix+"rowid");
        Log.e("query",sql);
        // The search term is passed as a bind argument to MATCH, after toMatchQuery has rewritten
        // it.
        Cursor cursor = db.rawQuery(sql,
                new String[]{toMatchQuery(query)});

        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                int id = cursor.getInt(0);
                int category = cursor.getInt(1);
                String name = cursor.getString(2);
                float met = cursor.getFloat(3);
                activities.add(new SportActivity(id, CategoryDao.getCategory(context, category), name, met));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        Collections.sort(activities,new ActivityComparator());
        return activities;
    }

    /**
     * Filters on the activity rowid, not on the _id column, and returns null when nothing matches.
     */
    public static SportActivity getActivity(Context context, int activityID)
    {
        SportActivity activity = null;

        SQLiteDatabase db = SportActivityDatabase.getDatabase(context);

        Cursor query = db.rawQuery("SELECT " +
                        activityPrefix+"_id,"+
                        activityPrefix+"category_id,"+
                        namePrefix+"name,"+
                        activityPrefix+"met"+
                        " FROM activity ac,"+
                        " activities_names nm WHERE "+
                        activityPrefix+"rowid"+"=?"+" AND "+
                        activityPrefix+"rowid"+"="+namePrefix+"rowid",
                new String[]{String.valueOf(activityID)});

        if (query != null && query.moveToFirst())
        {
            int id = query.getInt(0);
            int category = query.getInt(1);
            String name = query.getString(2);
            float met = query.getFloat(3);

            activity = new SportActivity(id, CategoryDao.getCategory(context,category),name,met);
        }

        query.close();
        return activity;
    }
}

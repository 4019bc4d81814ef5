/*
 * Keeps one row per day in the "makro" table, holding the b, w and t gram values, with the date
 * stored as epoch milliseconds cut to the start of its day by CurrentDateStore.truncateToDay.
 * saveMacro first checks whether that day already has a row and updates it instead of inserting,
 * so repeated saves through it leave one row per day. Reads load the whole table and sort it by
 * date ascending. getLastMacro and findMacroUpTo both pick from that sorted list, so they depend
 * on getAllMacros' ordering.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Macros;
import com.brameria.diettraining.utils.CurrentDateStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MacroDao {
    /**
     * The order matters: getAllMacros reads the cursor by index, 0 for _id through 4 for t.
     */
    private final static String[] columns = {"_id", "date", "b", "w", "t"};

    /**
     * Returns -2 when that day already had a row and it was updated instead, whatever updateMacro
     * reports. Otherwise it returns the row id from insert, which is -1 if the insert fails.
     */
    public static long saveMacro(Context context, Macros macros) {
        // an entry for that day already exists: update it and signal with -2
        if (hasMacroOnDate(context, macros.getDate())) {
            updateMacro(context, macros);
            return -2;
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues values = new ContentValues();
        // This truncation must match the one in hasMacroOnDate and updateMacro, since those find
        // the row by exact equality on this value. A save at 08:00 and another at 20:00 on the
        // same day both store the same day-start value.
        values.put("date", CurrentDateStore.truncateToDay(macros.getDate()).getTime());
        values.put("b", macros.getBGrams());
        values.put("w", macros.getWGrams());
        values.put("t", macros.getTGrams());

        return db.insert("makro",
                null,
                values);
    }

    public static Macros findMacroUpTo(Context context, Date up2date) {
        List<Macros> macros = getAllMacros(context);
        if (macros.isEmpty())
            return null;
        // Starts from the earliest entry, so if every entry is after up2date the earliest one is
        // returned; null comes only from an empty table.
        Macros lastMacro = macros.get(0);
        // Truncating the bound lets an entry dated on that same day match, since stored dates are
        // day starts.
        up2date = CurrentDateStore.truncateToDay(up2date);
        // The list is ascending, so the last entry not after up2date wins. With entries on the
        // 1st, 5th and 9th of a month and up2date on the 7th, the loop ends holding the 5th.
        for (Macros macro : macros) {
            if (macro.getDate().compareTo(up2date) <= 0) {
                lastMacro = macro;
            }
        }
        return lastMacro;
    }

    public static List<Macros> getAllMacros(Context context) {

        List<Macros> macros = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        Cursor cursor = db.query(
                "makro",
                columns,
                null,
                null,
                null,
                null,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Macros macro =
                        Macros
                                .builder()
                                .id(cursor.getInt(0))
                                .date(new Date(cursor.getLong(1)))
                                .bGrams(cursor.getInt(2))
                                .wGrams(cursor.getInt(3))
                                .tGrams(cursor.getInt(4))
                                .build();

                macros.add(macro);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The query has no ORDER BY, so sorting here is what gives callers ascending date order.
        Collections.sort(macros, new Comparator<Macros>() {

            public int compareByDate(Macros m1, Macros m2) {
                return m1.getDate().compareTo(m2.getDate());
            }

            @Override
            public int compare(Macros o1, Macros o2) {
                return compareByDate(o1, o2);
            }
        });
        return macros;
    }

    public static Macros getLastMacro(Context context) {
        List<Macros> macrosList = getAllMacros(context);
        if (macrosList.isEmpty())
            return null;
        // The last element holds the latest date because of the sort in getAllMacros.
        return macrosList.get(macrosList.size() - 1);
    }

    public static boolean updateMacro(Context context, Macros macro) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        // Matches by the truncated day value rather than _id, so macro's id plays no part. The
        // date column itself is not rewritten.
        String where = "date=" + CurrentDateStore.truncateToDay(macro.getDate()).getTime();
        ContentValues values = new ContentValues();
        values.put("b", macro.getBGrams());
        values.put("w", macro.getWGrams());
        values.put("t", macro.getTGrams());
        int count = db.update(
                "makro",
                values,
                where,
                null);

        // False when no row exists for that day.
        return count > 0;
    }

    private static boolean hasMacroOnDate(Context context, Date date) {
        date = CurrentDateStore.truncateToDay(date);

        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        String where = "date=" + date.getTime();
        Cursor cursor = db.query(
                "makro",
                columns,
                where,
                null,
                null,
                null,
                null
        );
        // moveToFirst is true only when at least one row matched the day value.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }
}

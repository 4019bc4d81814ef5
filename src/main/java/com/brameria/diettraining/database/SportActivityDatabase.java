/*
 * Sets up sport_activities.db from the asset copy through a lazily created singleton. The first
 * getInstance call copies the asset over the file when it is missing or its saved preference
 * version is below DB_VERSION, then opens it and saves the version. The callbacks are empty, so
 * all data comes from the asset, and DAOs connect through getDatabase.
 */
package com.brameria.diettraining.database;

import android.app.SearchManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class SportActivityDatabase extends SQLiteOpenHelper {

    /**
     * A value above the one saved in preferences makes the next initialize overwrite the file,
     * losing anything written to it.
     */
    private final static int DB_VERSION = 3;
    private static SportActivityDatabase instance = null;
    /**
     * Holds the first Context passed to getInstance; the static helpers read it.
     */
    private static Context context;
    private static HashMap<String, String> projectionMap = new HashMap<>();

    private SportActivityDatabase(Context ctx) {
        super(ctx, "sport_activities.db", null, DB_VERSION);
        context = ctx;
        projectionMap.put("_ID", "_id as _id");
        projectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
                "name as " + SearchManager.SUGGEST_COLUMN_TEXT_1);
        projectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                "_id as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
    }

    public static SportActivityDatabase getInstance(Context ctx) {
        if (instance == null) {
            // Assigned before initialize, which opens the file through instance.
            instance = new SportActivityDatabase(ctx);
            try {
                initialize();
            } catch (IOException ioe) {
                // An I/O failure is only printed; callers still get the instance.
                ioe.printStackTrace();
            }
        }
        return instance;
    }

    public static void initialize() throws IOException {

        boolean dbExist = databaseExists();
        // The version is -1 when none was saved, so an existing file is still replaced once.
        int version =
                PreferenceManager.getDefaultSharedPreferences(context).getInt("sport_activities_db_version", -1);

        if (dbExist && version >= DB_VERSION) {

            Log.i("sport_activities_db", "OK");
        } else {
            Log.e("sport_activities_db", "upgrage" + " from " + version + " to " + DB_VERSION);
            copyDatabaseFromAssets();
            // Opening the copy lets the helper record DB_VERSION in the file after calling the
            // empty onCreate or onUpgrade when needed.
            instance.getWritableDatabase();
            // commit stores the version synchronously before initialize returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sport_activities_db_version", DB_VERSION).commit();
        }
    }

    public static SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase result;
        try {
            result = SportActivityDatabase.getInstance(context).getWritableDatabase();
        } catch (Exception e) {
            // Falls back to a read-only connection when opening for writing throws.
            result = SportActivityDatabase.getInstance(context).getReadableDatabase();
        }
        return result;
    }

    private static void copyDatabaseFromAssets() throws IOException {
        InputStream myInput = context.getAssets().open("sport_activities.db");
        String outFileName = context.getDatabasePath("sport_activities.db").getPath();
        // The databases folder does not exist yet on a first launch on older platforms.
        new File(outFileName).getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so the copy overwrites the old contents
        // without deleting it first.
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private static boolean databaseExists() {
        File file = context.getDatabasePath("sport_activities.db");
        return file.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}

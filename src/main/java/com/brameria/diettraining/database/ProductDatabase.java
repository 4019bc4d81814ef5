/*
 * Opens products.db, a database bundled in the app's assets, through a lazily created singleton.
 * The first getInstance call compares the version saved in default shared preferences with
 * DB_VERSION. If the file is missing or older, it replaces the file with the asset copy and saves
 * the version. The helper callbacks are empty, so schema and data come only from that copy. The
 * DAOs get the connection through getDatabase.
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

public class ProductDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes the next first getInstance in a process replace the file from the assets,
     * discarding anything written to it.
     */
    private final static int DB_VERSION = 4;
    private static ProductDatabase instance = null;
    /**
     * Set by the constructor to the first Context passed to getInstance, and read by the static
     * helpers.
     */
    private static Context context;
    private static HashMap<String, String> projectionMap = new HashMap<>();

    private ProductDatabase(Context ctx) {
        super(ctx, "products.db", null, DB_VERSION);
        context = ctx;
        projectionMap.put("_ID", "_id as _id");
        projectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
                "name as " + SearchManager.SUGGEST_COLUMN_TEXT_1);
        projectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                "_id as " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
    }

    public static ProductDatabase getInstance(Context ctx) {
        if (instance == null) {
            // Assigned before initialize because initialize opens the file through instance.
            instance = new ProductDatabase(ctx);
            try {

                Log.i("product_database", "create_instance");
                initialize();
            } catch (IOException ioe) {

                // A failed copy is only printed; the instance is still returned.
                ioe.printStackTrace();
            }
        }
        return instance;
    }

    public static void initialize() throws IOException {

        boolean dbExist = databaseExists();
        int version =
                PreferenceManager.getDefaultSharedPreferences(context).getInt("products_db_version", -1);

        // The version is -1 when none was saved, so an existing file with no saved version is also
        // replaced.
        if (dbExist && version >= DB_VERSION) {
            Log.i("products_database", "OK");
        } else {
            Log.e("products_database", "upgrage" + " from " + version + " to " + DB_VERSION);
            copyDatabaseFromAssets();
            // Opens the copied file once. If its stored version differs, the helper calls the
            // matching empty callback (onCreate when it is 0) and then records DB_VERSION.
            instance.getWritableDatabase();
            // commit writes synchronously, so the version is saved before initialize returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("products_db_version", DB_VERSION).commit();
        }
    }

    /*Renvoie la base de données*/
    public static SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase result;
        try {
            result = ProductDatabase.getInstance(context).getWritableDatabase();
        } catch (Exception e) {
            // Falls back to a read-only connection when opening for writing throws.
            result = ProductDatabase.getInstance(context).getReadableDatabase();
        }
        return result;
    }

    private static void copyDatabaseFromAssets() throws IOException {
        if (databaseExists()) {
            // deleteDatabase also removes the old file's journal files.
            context.deleteDatabase("products.db");
        }
        InputStream myInput = context.getAssets().open("products.db");
        String outFileName = context.getDatabasePath("products.db").getPath();
        // The databases folder does not exist yet on a first launch on older platforms.
        new File(outFileName).getParentFile().mkdirs();
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
        // loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /*Vérifie si le fichier de la base de données existe*/
    private static boolean databaseExists() {
        File file = context.getDatabasePath("products.db");
        return file.exists();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

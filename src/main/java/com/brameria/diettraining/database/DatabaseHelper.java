/*
 * Creates and migrates the app's SQLite schema and hands out one shared helper. getInstance lazily
 * builds a single helper whose context supplies the string arrays that seed the meals and
 * measurement_types tables. getDatabase is what the DAOs call to get a connection, preferring a
 * writable one. onCreate builds the whole version-4 schema at once and seeds static data.
 * onUpgrade applies cumulative steps from an older version, guarded by a static flag and a
 * semaphore so its body runs once until a new helper is constructed.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.MeasurementType;

import java.util.concurrent.Semaphore;

/**
 * This class is responsible for creating database schema and upgrading between versions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helper returned by getInstance; created on the first call and reused afterwards, so
     * the context from that first call is the one kept.
     */
    private static DatabaseHelper instance = null;
    /**
     * Used only to read string-array resources when seeding tables during onCreate.
     */
    private Context context;

    /**
     * To prevent method onUpgrade to be executed multiple times.
     */
    private static boolean upgraded = false;

    /**
     * Single permit, so only one thread at a time can test and set upgraded inside onUpgrade.
     */
    private static Semaphore upgradeLock = new Semaphore(1);

    /**
     * Opens database.db at schema version 4; a stored version lower than 4 makes the framework
     * call onUpgrade with it as oldVersion. Resetting upgraded here lets a newly built helper run
     * the upgrade body again.
     */
    private DatabaseHelper(Context context) {
        super(context, "database.db", null, 4);
        upgraded = false;
        this.context = context;
    }

    /**
     * synchronized so concurrent first calls cannot build two helpers; a context passed after the
     * first call is ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context){
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Names and units are paired by index, so entry i of each array forms one type and the units
     * array needs at least as many entries as names.
     */
    private void insertMeasurementTypes(SQLiteDatabase db) {
        Log.i("Database", "prepare weight type");
        String[] names = context.getResources().getStringArray(R.array.measurement_types_names);
        String[] units = context.getResources().getStringArray(R.array.measurement_types_units);

        for(int i = 0; i < names.length; i++) {
            MeasurementType type = new MeasurementType(0, names[i], units[i]);
            MeasurementTypeDao.saveMeasurementType(db, type);
        }
    }

    /**
     * Tries a writable connection first; if opening it throws, falls back to getReadableDatabase,
     * and writes through the returned handle may then fail.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        Log.i("Database", "get Database instance");
        SQLiteDatabase database;
        try {
            database = DatabaseHelper.getInstance(context).getWritableDatabase();
        } catch (Exception e) {
            database = DatabaseHelper.getInstance(context).getReadableDatabase();
            Log.e("Database", "cannot take Writable, took Readable");
        }

        return database;
    }

    /**
     * Inserts one meals row per entry of the meals array, in array order, so in a fresh table
     * their _id values run from 1 in that order.
     */
    private void insertMeals(SQLiteDatabase db) {
        Log.i("Database", "Prepare meals table");
        ContentValues cv = new ContentValues();
        final String[] mealTypes = context.getResources().getStringArray(R.array.meals);
        for(String mealName : mealTypes) {
            // The one ContentValues is reused, and clear() drops the previous name so each insert
            // carries only the current row.
            cv.clear();
            cv.put("name", mealName);
            db.insert("meals", null, cv);
        }
    }

    /**
     * Three strength tables linked through training_id and exercise_id columns without declared
     * foreign keys, plus an index on strenght_series.date. Called from both onCreate and the
     * version-1 upgrade step; the plain CREATE TABLE statements fail if the tables already exist.
     */
    private void createStrengthTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE strenght_trainings (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL);");
        db.execSQL("CREATE TABLE strenght_exercises (_id INTEGER PRIMARY KEY AUTOINCREMENT,training_id INTEGER NOT NULL,name TEXT NOT NULL);");
        db.execSQL("CREATE TABLE strenght_series (_id INTEGER PRIMARY KEY AUTOINCREMENT,exercise_id INTEGER NOT NULL,date DATE NOT NULL,number_of_series INTEGER NOT NULL,weight FLOAT NOT NULL,repeat INTEGER NOT NULL);");
        db.execSQL("CREATE INDEX date_index_on_strenght_series ON strenght_series(date)");
    }

    /**
     * Same definition as the makro table in onCreate; reached only when upgrading from version 2
     * or lower.
     */
    private void createMakroTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE makro (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL, b INTEGER NOT NULL, w INTEGER NOT NULL, t INTEGER NOT NULL);");
    }

    /**
     * Same definitions as the own_activity tables in onCreate, keyed by id rather than _id;
     * reached when upgrading from version 3 or lower.
     */
    private void createActivityTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE own_activity (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL);");
        db.execSQL("CREATE TABLE own_active_training (id INTEGER PRIMARY KEY AUTOINCREMENT, own_activity_id INTEGER NOT NULL, date INTEGER NOT NULL, time INTEGER NOT NULL, calories REAL NOT NULL);");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i("Database", "Creating fresh");

        // Builds the full version-4 schema directly, so a fresh install never runs onUpgrade's
        // steps.
        sqLiteDatabase.execSQL("CREATE TABLE measurement_reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, date DATE NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE measurement_types (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(100) NOT NULL, unit VARCHAR(40) NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE meals_schemas (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(100) NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE meals (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(50) NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE my_own_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(200) NOT NULL, kcal INTEGER NOT NULL, B FLOAT NOT NULL, W FLOAT NOT NULL, T FLOAT NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE active_training (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id INTEGER NOT NULL, date INTEGER NOT NULL, time INTEGER NOT NULL, FOREIGN KEY (activity_id) REFERENCES activity(_id));");
        sqLiteDatabase.execSQL("CREATE TABLE measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT, type_id INTEGER NOT NULL, date DATE NOT NULL, value TEXT NOT NULL, FOREIGN KEY (type_id) REFERENCES measurement_types(_id));");
        sqLiteDatabase.execSQL("CREATE TABLE meals_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, scheme_id INTEGER NOT NULL, product_id INTEGER NOT NULL, weight INTEGER NOT NULL, is_own INTEGER DEFAULT 0, FOREIGN KEY (scheme_id) REFERENCES meals_schemas(_id));");
        sqLiteDatabase.execSQL("CREATE TABLE diet_calendar (_id INTEGER PRIMARY KEY AUTOINCREMENT, meal_id INTEGER NOT NULL, product_id INTEGER NOT NULL, date INTEGER NOT NULL, weight INTEGER NOT NULL, is_own INTEGER DEFAULT 0, FOREIGN KEY (meal_id) REFERENCES meals(_id));");
        sqLiteDatabase.execSQL("CREATE TABLE last_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, is_own_product INTEGER DEFAULT 0);");
        sqLiteDatabase.execSQL("CREATE TABLE recent_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_id INTEGER, is_own_product INTEGER DEFAULT 0, count INTEGER DEFAULT 0);");
        sqLiteDatabase.execSQL("CREATE TABLE last_sport_activities (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id INTEGER);");
        sqLiteDatabase.execSQL("CREATE TABLE recent_sport_activities (_id INTEGER PRIMARY KEY AUTOINCREMENT, activity_id INTEGER, count INTEGER DEFAULT 0);");
        sqLiteDatabase.execSQL("CREATE TABLE gda_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, date DATE NOT NULL, gda INTEGER NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE weight_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, date DATE NOT NULL, weight REAL NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE makro (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL, b INTEGER NOT NULL, w INTEGER NOT NULL, t INTEGER NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE own_activity (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL);");
        sqLiteDatabase.execSQL("CREATE TABLE own_active_training (id INTEGER PRIMARY KEY AUTOINCREMENT, own_activity_id INTEGER NOT NULL, date INTEGER NOT NULL, time INTEGER NOT NULL, calories REAL NOT NULL);");
        // DietCalendarDao names date_index_on_diet with INDEXED BY, so its date queries fail if
        // this index is dropped or renamed.
        sqLiteDatabase.execSQL("CREATE INDEX date_index_on_diet ON diet_calendar(date)");
        sqLiteDatabase.execSQL("CREATE INDEX date_index_on_activities ON active_training(date)");

/*      init static data */
        insertMeals(sqLiteDatabase);
        // Seeding must come after the CREATE TABLE statements above because it inserts into meals
        // and measurement_types.
        insertMeasurementTypes(sqLiteDatabase);
        createStrengthTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Waits for the permit and ignores interrupts. The finally block releases it even if a
        // CREATE statement throws, and upgraded then stays false, so a later call tries again.
        upgradeLock.acquireUninterruptibly();
        try{
            if(!upgraded) {
                Log.e("Database", "Update from v." + oldVersion + " to v." + newVersion);
                // cases fall through so every later schema step is applied
                switch (oldVersion) {
                    // Example: from version 2 the switch enters at case 2, creating makro and then
                    // the activity tables; from 3 only the activity tables. An oldVersion outside
                    // 1–3 matches no case, yet upgraded is still set.
                    case 1:
                        createStrengthTables(db);
                    case 2:
                        createMakroTable(db);
                    case 3:
                        createActivityTables(db);
                }
                upgraded = true;
            }
        } finally {
            upgradeLock.release();
        }
    }

}

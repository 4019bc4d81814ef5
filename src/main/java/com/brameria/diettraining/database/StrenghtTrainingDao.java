/*
 * Manages named strength trainings in the strenght_trainings table. insertTrainingByName looks the
 * name up first and refuses to insert a duplicate. Deleting a training first removes each of its
 * exercises through StrengthExerciseDao and then deletes the training row.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Exercise;
import com.brameria.diettraining.database.models.Training;

import java.util.ArrayList;
import java.util.List;

public class StrenghtTrainingDao {
    /**
     * The column order fixes the cursor positions the lookups read: index 0 is the id and index 1
     * is the name.
     */
    public static String[] columns = {"_id", "name"};

    /**
     * Returns -1 when a training with this name already exists. Otherwise it returns the new row
     * id, or -1 if the insert fails.
     */
    public static long insertTrainingByName(Context context, String name) {
        long res = -1;
        if (getTrainingByName(context, name) != null) {
            return res;
        } else {
            SQLiteDatabase db = DatabaseHelper.getDatabase(context);
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            res = db.insert("strenght_trainings", null, cv);

            return res;
        }
    }

    /**
     * Returns every row in query order, or an empty list when the table is empty.
     */
    public static List<Training> getAllTrainings(Context context) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        List<Training> list = new ArrayList<>();

        Cursor cursor = db.query("strenght_trainings", columns, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()){
            do{
                list.add(new Training(cursor.getInt(0), cursor.getString(1)));
            }while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns true only when the training row itself was deleted. The results of the exercise
     * deletions are ignored, and the exercises are removed even when no training has this id.
     */
    public static boolean deleteTraining(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // Remove the training's exercises first
        List<Exercise> exerciseList = StrengthExerciseDao.getExercisesByTraining(context, id);
        for (Exercise e : exerciseList) {
            StrengthExerciseDao.deleteExercise(context, e.getId());
        }
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};
        int affectedRows = db.delete("strenght_trainings", where, whereArgs);
        if (affectedRows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the name column changes. Returns false when no row has the training's id.
     */
    public static boolean updateTraining(Context context, Training training) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("name", training.getName());
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(training.getId())};

        int affectedRows = db.update("strenght_trainings", cv, where, whereArgs);
        if (affectedRows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null when no row has the id.
     */
    public static Training getTrainingById(Context context, int id) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Training result = null;

        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};
        Cursor cursor = db.query("strenght_trainings", columns, where, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()){
            result = new Training(cursor.getInt(0), cursor.getString(1));
        }

        cursor.close();
        return result;
    }

    /**
     * Null when no row has the name. If several rows share it, the first row the cursor returns is
     * used.
     */
    public static Training getTrainingByName(Context context, String name) {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Training result = null;

        String where = "name=?";
        String[] whereArgs = {name};
        Cursor cursor = db.query("strenght_trainings", columns, where, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()){
            result = new Training(cursor.getInt(0), cursor.getString(1));
        }

        cursor.close();
        return result;
    }
}

/*
 * Creates, reads, updates and deletes strength exercises in the strenght_exercises table of the
 * DatabaseHelper database. Each exercise belongs to a training through training_id. The read
 * methods rebuild Exercise objects and load each one's training through StrenghtTrainingDao.
 * Deleting an exercise also deletes its rows in strenght_series.
 */
package com.brameria.diettraining.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brameria.diettraining.database.models.Exercise;

import java.util.ArrayList;
import java.util.List;

public class StrengthExerciseDao
{
    /**
     * Both read methods take values by position 0, 1 and 2, so this order must stay _id,
     * training_id, name.
     */
    public static String[] columns = new String[] {"_id","training_id","name"};

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public static long insertExercise(Context context, int trainingID, String name)
    {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("training_id",trainingID);
        contentValues.put("name",name);

        return db.insert("strenght_exercises", null, contentValues);
    }

    /**
     * The series delete runs even if no exercise has this id. The two deletes are separate
     * statements, and the result is true only when the exercise row itself was removed.
     */
    public static boolean deleteExercise(Context context, int exercise_id)
    {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        // Remove the exercise's series first
        db.delete("strenght_series","exercise_id=?",
                new String[]{String.valueOf(exercise_id)});
        return db.delete("strenght_exercises", "_id=?",
                new String[]{String.valueOf(exercise_id)}) > 0;
    }

    /**
     * Writes training_id and name for the row with the exercise's id; exercise.getTraining() must
     * not be null. Returns false when no row has that id.
     */
    public static boolean updateExercise(Context context, Exercise exercise)
    {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        ContentValues contentValues = new ContentValues();
        contentValues.put("training_id",exercise.getTraining().getId());
        contentValues.put("name",exercise.getName());

        return db.update("strenght_exercises",contentValues,"_id=?",
                new String[]{String.valueOf(exercise.getId())}) > 0;
    }

    /**
     * Rows come back in table order because no orderBy is given. Each row runs its own training
     * lookup, and no matching rows gives an empty list.
     */
    public static List<Exercise> getExercisesByTraining(Context context, int training_id)
    {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);

        List<Exercise> exercises = new ArrayList<>();
        Cursor cursor = db.query("strenght_exercises",columns,"training_id=?",
                new String[]{String.valueOf(training_id)},null,null,null);

        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                int exercise_id = cursor.getInt(0);
                int trainingId = cursor.getInt(1);
                String name = cursor.getString(2);

                exercises.add(new Exercise(exercise_id,name,StrenghtTrainingDao.getTrainingById(context,trainingId)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return exercises;
    }

    /**
     * Returns null when no exercise has this id.
     */
    public static Exercise getExercise(Context context, int exercise_id)
    {
        SQLiteDatabase db = DatabaseHelper.getDatabase(context);
        Cursor cursor = db.query("strenght_exercises",columns,"_id=?",
                new String[]{String.valueOf(exercise_id)},null,null,null);

        Exercise exercise = null;

        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(0);
            int trainingId = cursor.getInt(1);
            String name = cursor.getString(2);

            exercise = new Exercise(id,name,StrenghtTrainingDao.getTrainingById(context,trainingId));
        }

        cursor.close();
        return exercise;
    }
}

/*
 * Lists the exercises of one training, each with its max weight and max repeats, and lets the user
 * rename or delete an exercise by tapping it. onActivityCreated reads the training id and starts
 * LoadExercisesTask. That task swaps the container to a progress view, queries the DAOs on a
 * background thread into the exercises and training fields, then sets the adapter and swaps the
 * content view back. The fragment is retained, so a task can outlive a rotation; onDestroyView
 * drops the container and both child views. The rename dialog uses the last loaded exercises both
 * for the tapped item and for duplicate-name checks, and it reloads after a change.
 */
package com.brameria.diettraining.activity.strenghttraining;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.StrenghtSeriesDao;
import com.brameria.diettraining.database.StrenghtTrainingDao;
import com.brameria.diettraining.database.StrengthExerciseDao;
import com.brameria.diettraining.database.models.Exercise;
import com.brameria.diettraining.database.models.Training;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;
import com.brameria.diettraining.utils.OrientationLock;

import java.util.ArrayList;
import java.util.List;

public class StrenghtExercisesFragment extends Fragment
{
    /**
     * Read from the "training_id" argument in onActivityCreated, and 1 when there are no
     * arguments.
     */
    private int trainingId;
    View contentView;
    LinearLayout emptyView;
    ListView exerciseList;
    FrameLayout containerLayout;
    View loadingView;

    /**
     * Written on the task's background thread and read on the UI thread afterwards. Row positions
     * match its indices because exerciseItems is built in the same order.
     */
    List<Exercise> exercises;
    private Training training;

    /**
     * index is a row position in the list and picks the exercise at the same position in
     * exercises.
     */
    private void showRenameDialog(final int index)
    {
        final Exercise exercise = exercises.get(index);

        // Создание окна
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(exercise.getName());
        builder.setMessage(R.string.change_name_for_strenght_exercise);

        // Разметка поля ввода
        final EditText exerciseNameField = new EditText(getActivity());
        exerciseNameField.setPadding(10, 10, 10, 10);
        // Typed names are cut off at 50 characters.
        exerciseNameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        exerciseNameField.setHint(R.string.strenght_exercise_name);
        exerciseNameField.setMaxLines(1);
        exerciseNameField.setText(exercise.getName());
        exerciseNameField.setTextColor(getResources().getColor(R.color.text_primary));
        builder.setView(exerciseNameField);

        // Кнопки
        builder.setPositiveButton(R.string.change, null);
        builder.setNegativeButton(R.string.delete, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                // The listener is set on the Button itself, so invalid input shows a toast and the
                // dialog stays open.
                positiveButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if(exerciseNameField.length() == 0)
                        {
                            Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                        }
                        else if(hasExerciseNamed(exerciseNameField.getText().toString()))
                        {
                            // The match is exact and includes the exercise being edited, so
                            // submitting its unchanged name also lands here.
                            Toast.makeText(getActivity(), R.string.strenght_exercise_exist, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            exercise.setName(exerciseNameField.getText().toString());
                            // Saves the new name, then reloads so the list shows it.
                            StrengthExerciseDao.updateExercise(getActivity(), exercise);
                            dialog.dismiss();
                            loadExercises();
                        }
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Немного подстраховаться и спросить ещё раз
                        ConfirmDialog removingConfirm = new ConfirmDialog();
                        // Deletion, closing the rename dialog and the reload all run in the
                        // callback's onComplete.
                        removingConfirm.setCallback(new ActionCallback()
                        {
                            @Override
                            public void onComplete()
                            {
                                // Удаление
                                StrengthExerciseDao.deleteExercise(getActivity(), exercise.getId());
                                dialog.dismiss();
                                loadExercises();
                            }
                        });
                        removingConfirm.setMessage(getString(R.string.removing_question) + " " + getString(R.string.removing_strenght_warning));
                        removingConfirm.show(getFragmentManager(), "removingConfirmation");
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Each load creates a new task with its own exerciseItems, holding one entry per exercise.
     */
    private class LoadExercisesTask extends AsyncTask<Integer, Object, Void>
    {
        private List<ExerciseWithLastValues> exerciseItems = new ArrayList<ExerciseWithLastValues>();
        // Taken in onPreExecute: the retained fragment may be between activities while this runs.
        private Context context;

        @Override
        protected Void doInBackground(Integer... params)
        {
            // Both queries take the training id given to execute().
            exercises = StrengthExerciseDao.getExercisesByTraining(context, params[0]);
            training = StrenghtTrainingDao.getTrainingById(context, params[0]);

            for(Exercise exercise : exercises)
            {
                // Two more queries per exercise: with 10 exercises the task runs 22 queries in
                // total.
                exerciseItems.add(new ExerciseWithLastValues(exercise, StrenghtSeriesDao.getMaxWeight(context, exercise), StrenghtSeriesDao.getMaxRepeat(context, exercise)));
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            // Отключить ориентацию
            containerLayout.removeAllViews();
            // The progress view fills the container until onPostExecute puts the content back.
            containerLayout.addView(loadingView);
            context = getActivity();
            // Locks the current orientation until onPostExecute sets it back to unspecified, so no
            // rotation happens during the load.
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // With no activity attached there are no views to fill, so the result is dropped.
            if(getActivity() == null)
                return;
            ExerciseWithLastValuesAdapter adapter = null;
            // Установка вывода
            // Если список упражнений загружен
            if(exercises != null)
            {
                // When exercises is null the adapter stays null and the list is cleared.
                adapter = new ExerciseWithLastValuesAdapter(getActivity(), R.layout.layout_custom_strenght_item, exerciseItems);
                // Если данных нет - вывести текст с сообщением об этом
                if(exercises.isEmpty())
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
            }
            if(exerciseList != null)
            {
                exerciseList.setAdapter(adapter);
                exerciseList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        showRenameDialog(position);
                    }
                });
            }
            // containerLayout is null once onDestroyView has run.
            if(containerLayout != null)
            {
                containerLayout.removeAllViews();
                containerLayout.addView(contentView);
            }

            // Включение ориентации
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Uses an empty title when the training was not found.
            getActivity().setTitle(training != null ? training.getName() : "");

            super.onPostExecute(result);
        }
    };

    @Override
    public void onDestroyView()
    {
        // Drops view references so the retained fragment does not keep views of a destroyed
        // activity; onCreateView builds new ones.
        loadingView = null;
        contentView = null;
        containerLayout = null;
        super.onDestroyView();
    }

    public int getTrainingId()
    {
        return trainingId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returns an empty frame, and the task swaps the loading view and the content view into
        // it.
        containerLayout = (FrameLayout)inflater.inflate(R.layout.layout_clear_frame, null);

        contentView = inflater.inflate(R.layout.fragment_strenght, null);

        emptyView = (LinearLayout)contentView.findViewById(android.R.id.empty);
        ((TextView)emptyView.findViewById(R.id.empty)).setText(R.string.lack_of_strenght_exercises);
        exerciseList = (ListView)contentView.findViewById(android.R.id.list);
        // The list shows emptyView on its own whenever the adapter has no rows.
        exerciseList.setEmptyView(emptyView);

        loadingView = inflater.inflate(R.layout.layout_progress_indeterminate, null);

        return containerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Сохранять при изменении ориентации
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public void loadExercises()
    {
        // trainingId must be set before this runs, as onActivityCreated does.
        new LoadExercisesTask().execute(trainingId);

    }

    public boolean hasExerciseNamed(String name)
    {
        // Существует ли упражнение с таким именем
        for(Exercise exercise : exercises)
        {
            // The match is exact and case-sensitive, and it checks the list from the last load.
            if(exercise.getName().equals(name))
                return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Получение данных из аргументов
        if(getArguments() != null)
        {
            // Bundle.getInt yields 0 when the key is absent, so only a missing bundle falls back
            // to 1.
            trainingId = getArguments().getInt("training_id");
        }
        else
            trainingId = 1;

        // Загрузка данных для фрагментика
        loadExercises();
        // Runs on every activity creation, so a rotation triggers a fresh load.
        super.onActivityCreated(savedInstanceState);
    }
}

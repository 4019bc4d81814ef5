package com.brameria.diettraining.activity.strenghttraining;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.StrenghtSeriesDao;
import com.brameria.diettraining.database.StrengthExerciseDao;
import com.brameria.diettraining.database.StrenghtTrainingDao;
import com.brameria.diettraining.database.models.Exercise;
import com.brameria.diettraining.database.models.ExerciseSeries;
import com.brameria.diettraining.database.models.ExerciseSession;
import com.brameria.diettraining.database.models.Training;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The exercises of the training "training_id" with their series on the day "date". A tapped
 * exercise opens AddSeriesDialogFragment in add mode, which hands its series to saveSeries; they
 * are stored at once and the result carries the day as "added_date".
 */
public class StrenghtAddToCalendarActivity extends ProtectedActivity {

    Date date;
    final List<ExerciseSession> sessions = new ArrayList<>();
    SeriesExpandableAdapter adapter;
    ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strenght_add_to_calendar);
        setToolbarColor(getResources().getColor(R.color.action_bar_red));
        Bundle bundle = getIntent().getExtras();
        long dateMillis = bundle != null ? bundle.getLong("date") : 0;
        int trainingId = bundle != null ? bundle.getInt("training_id") : 0;
        date = new Date(dateMillis != 0 ? dateMillis : System.currentTimeMillis());
        Training training = StrenghtTrainingDao.getTrainingById(this, trainingId);
        if (training != null)
            setTitle(training.getName());

        // Each exercise starts with the series already stored for the day, if any.
        for (Exercise exercise : StrengthExerciseDao.getExercisesByTraining(this, trainingId)) {
            sessions.add(loadSession(exercise));
        }
        listView = (ExpandableListView) findViewById(R.id.exercises_list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new SeriesExpandableAdapter(this, sessions);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                // The dialog edits its own copy read from the database, so cancelling it leaves
                // the list as it is.
                AddSeriesDialogFragment dialog = new AddSeriesDialogFragment();
                dialog.setSeries(loadSession(sessions.get(position).getExercise()));
                dialog.show(getSupportFragmentManager(), AddSeriesDialogFragment.TAG);
                return true;
            }
        });
    }

    private ExerciseSession loadSession(Exercise exercise) {
        ExerciseSession session = StrenghtSeriesDao.getSession(this, exercise.getId(), date.getTime());
        return session != null ? session : new ExerciseSession(exercise, date, new ArrayList<ExerciseSeries>());
    }

    /**
     * Stores the series of the exercise for the day and shows them.
     */
    public void saveSeries(int exerciseId, List<ExerciseSeries> seriesList) {
        for (int i = 0; i < sessions.size(); i++) {
            ExerciseSession session = sessions.get(i);
            if (session.getExercise().getId() == exerciseId) {
                session.setSeries(seriesList);
                StrenghtSeriesDao.saveSession(this, session);
                adapter.notifyDataSetChanged();
                listView.expandGroup(i);
            }
        }
        Intent data = new Intent();
        data.putExtra("added_date", date.getTime());
        setResult(RESULT_OK, data);
    }
}

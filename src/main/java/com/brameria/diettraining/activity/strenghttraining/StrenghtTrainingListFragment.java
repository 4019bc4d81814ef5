/*
 * Shows the user's strength trainings in a list, loading each training and its exercises in a
 * background task while a progress view fills the frame that serves as the fragment's root. When
 * the load ends, the task puts the content view back in the frame, binds a fresh adapter and
 * stores the loaded trainings, so list positions and the trainings field always come from the same
 * load. A tap opens the training's exercises through the host activity. A long press opens a
 * dialog that renames or deletes the training through the DAO and then runs the load again. During
 * a load the task requests an orientation derived from the current one, and resets it to
 * unspecified when the load ends.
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
import android.widget.ListView;
import android.widget.Toast;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.StrenghtTrainingDao;
import com.brameria.diettraining.database.StrengthExerciseDao;
import com.brameria.diettraining.database.models.Exercise;
import com.brameria.diettraining.database.models.Training;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;
import com.brameria.diettraining.utils.OrientationLock;

import java.util.ArrayList;
import java.util.List;

public class StrenghtTrainingListFragment extends Fragment {

    /**
     * Replaced at the end of every load. List positions index into it, so it must come from the
     * same load that built the adapter. Null after the view is destroyed.
     */
    List<Training> trainings;

    ListView listView;
    /**
     * Root view returned by onCreateView; it holds either progressView or contentView, never both,
     * and the load task swaps between them.
     */
    FrameLayout container;
    /**
     * Holds listView and its empty view. It is not attached to the container until the first load
     * finishes.
     */
    View contentView;
    View progressView;

    /**
     * The position comes from a list click and indexes trainings, which matches the adapter built
     * in the same load. The cast requires the host activity to be a StrenghtActivity.
     */
    private void openTraining(int position) {
        Training training = trainings.get(position);
        ((StrenghtActivity) getActivity()).openExercises(training.getId());
    }

    /**
     * Builds the rename and delete dialog for the training at the list position, with its name
     * field prefilled. The dialog closes only after a successful rename or a confirmed delete, so
     * invalid input leaves it open for another try.
     */
    private void showEditDialog(int position) {
        final Training training = trainings.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(training.getName());
        builder.setMessage(R.string.change_name_of_strenght_training);

        final EditText nameField = new EditText(getActivity());
        nameField.setPadding(10, 10, 10, 10);
        // Names are capped at 50 characters as they are typed.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        nameField.setHint(R.string.strenght_training_name);
        nameField.setMaxLines(1);
        nameField.setText(training.getName());
        nameField.setTextColor(getResources().getColor(R.color.text_primary));
        builder.setView(nameField);

        // Both buttons get null listeners here; the real ones are set in onShow, so a click does
        // not close the dialog on its own and validation can keep it open.
        builder.setPositiveButton(R.string.change, null);
        builder.setNegativeButton(R.string.delete, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons are fetched in onShow, once the dialog has built them.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name only shows a toast; the dialog stays open.
                        if (nameField.length() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.not_all_fields_are_filled), Toast.LENGTH_SHORT).show();
                        } else {
                            // The check covers every loaded name, including this training's own,
                            // so saving the name unchanged shows the exists message.
                            if (trainingExists(nameField.getText().toString())) {
                                Toast.makeText(getActivity(), R.string.strenght_training_exist, Toast.LENGTH_SHORT).show();
                            } else {
                                training.setName(nameField.getText().toString());
                                // The update is written first, then the dialog is closed, and the
                                // reload rebuilds the list so it shows the new name.
                                StrenghtTrainingDao.updateTraining(getActivity(), training);
                                dialog.dismiss();
                                reloadTrainings();
                            }
                        }
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting goes through a confirmation dialog; only its onComplete
                        // callback removes the training.
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setCallback(new ActionCallback() {

                            @Override
                            public void onComplete() {
                                // The training is removed by id, then the edit dialog is closed as
                                // well, and the list is reloaded without it.
                                StrenghtTrainingDao.deleteTraining(getActivity(), training.getId());
                                dialog.dismiss();
                                reloadTrainings();
                            }
                        });
                        confirmDialog.setMessage(getString(R.string.removing_question) + " " + getString(R.string.removing_strenght_warning));
                        confirmDialog.show(getFragmentManager(), "removingConfirmation");
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container and both swappable views are inflated without a parent, so the load task
        // can add either one to the container later.
        this.container = (FrameLayout) inflater.inflate(R.layout.layout_clear_frame, null);
        contentView = inflater.inflate(R.layout.fragment_strenght, null);
        listView = (ListView) contentView.findViewById(android.R.id.list);
        // The empty view is shown by the list whenever the adapter has no items, for example when
        // no training has been saved yet.
        listView.setEmptyView(contentView.findViewById(android.R.id.empty));
        progressView = inflater.inflate(R.layout.layout_progress_indeterminate, null);
        return this.container;
    }

    @Override
    public void onDestroyView() {
        progressView = null;
        contentView = null;
        container = null;
        // After this, trainings stays null, because a load that ends later only sets it while the
        // container still exists.
        trainings = null;
        super.onDestroyView();
    }

    /**
     * Starts a new task on each call. Each task first puts the progress view in the container and
     * then restores the content view when it finishes.
     */
    public void reloadTrainings() {
        LoadTrainingsTask task = new LoadTrainingsTask();
        task.execute();
    }

    /**
     * Exact, case-sensitive comparison against the names from the last finished load. For example,
     * with "Legs" and "Arms" loaded, "Legs" gives true and "legs" gives false. It needs trainings
     * to be non-null, that is, a load must have finished while the view existed.
     */
    public boolean trainingExists(String name) {
        boolean exists = false;
        for (Training training : trainings) {
            if (training.getName().equals(name)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load starts once the activity exists, because onPreExecute reads getActivity
        // and the views made in onCreateView.
        reloadTrainings();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onPreExecute runs on the main thread, shows the progress view, captures the context and
     * requests an orientation. doInBackground then reads the database, and onPostExecute, back on
     * the main thread, binds the list and shows the results.
     */
    private class LoadTrainingsTask extends AsyncTask<Void, Void, Void> {

        /**
         * One entry per loaded training, in the same order, so adapter position i matches
         * loaded.get(i) and therefore trainings.get(i).
         */
        List<TrainingWithExercises> items = new ArrayList<>();
        List<Training> loaded;
        Context context;

        @Override
        protected Void doInBackground(Void... voids) {
            // The fragment may leave its activity, or its view, while this runs; onPostExecute
            // hands the list over.
            loaded = StrenghtTrainingDao.getAllTrainings(context);
            for (Training training : loaded) {
                // One exercise query is made per training, in the same loop that fills items.
                List<Exercise> exercises = StrengthExerciseDao.getExercisesByTraining(context, training.getId());
                items.add(new TrainingWithExercises(training, exercises));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Requires the view to exist: container and progressView are null after onDestroyView.
            container.removeAllViews();
            container.addView(progressView);
            context = getActivity();
            // The requested orientation is derived from the current configuration's orientation.
            // onPostExecute resets it to unspecified when the fragment still has its activity.
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When the fragment has no activity any more, none of the steps below run, including
            // the orientation reset.
            if (getActivity() != null) {
                OwnTrainingAdapter adapter = new OwnTrainingAdapter(getActivity(), R.layout.layout_strenght_own_training_item, items);
                if (listView != null) {
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The position i reaches openTraining and indexes trainings, which is
                            // set from this same load below.
                            openTraining(i);
                        }
                    });
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                            // The long-pressed position is passed to the edit dialog, which reads
                            // the training from the same list.
                            showEditDialog(i);
                            // Consumed, so the press does not also open the training.
                            return true;
                        }
                    });
                }
                // trainings is set only while the view exists, so a load that finishes after
                // onDestroyView leaves it null.
                if (StrenghtTrainingListFragment.this.container != null) {
                    trainings = loaded;
                    StrenghtTrainingListFragment.this.container.removeAllViews();
                    StrenghtTrainingListFragment.this.container.addView(contentView);
                }
                // Releases the orientation requested in onPreExecute.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                super.onPostExecute(aVoid);
            }
        }
    }
}

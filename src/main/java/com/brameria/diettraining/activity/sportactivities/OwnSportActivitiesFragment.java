/*
 * Lists the user's own sport activities, loaded by a background task each time the view is created
 * or after a delete. A tap opens AddActivityToCalendarDialog for that activity, marked as own and
 * carrying the fragment's date when one was given. A long press asks for confirmation, then
 * deletes the activity and its trainings before reloading. While loading, the progress view shows
 * and the screen orientation is held; the result fills a new adapter and shows either the list or
 * the empty message.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.OwnActivityTrainingDao;
import com.brameria.diettraining.database.models.OwnSportActivity;
import com.brameria.diettraining.database.OwnActivityDao;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;
import com.brameria.diettraining.utils.OrientationLock;

import java.util.List;

public class OwnSportActivitiesFragment extends Fragment implements OwnActivitiesAdapter.OnItemActionListener {

    private Unbinder unbinder;
    /**
     * Day taken from the "date" argument and used for the calendar dialog; it is 0 when the
     * argument is missing, and then it is left out of the dialog's arguments.
     */
    private long date;

    @BindView(R.id.activities_recycler)
    RecyclerView mActivitiesList;

    @BindView(R.id.progress)
    View mProgress;

    @BindView(R.id.empty_message)
    View mEmptyView;

    private class LoadActivitiesTask extends AsyncTask<Void, Void, List<OwnSportActivity>> {

        /**
         * Context captured when loadActivities starts the task; the DAO query runs with it off the
         * main thread.
         */
        private final Context context;

        public LoadActivitiesTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<OwnSportActivity> doInBackground(Void... voids) {
            return OwnActivityDao.getOwnActivities(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the progress view is visible while the query runs; onPostExecute decides
            // between the list and the empty message.
            mProgress.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mActivitiesList.setVisibility(View.GONE);
            // Lock the orientation while loading
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));
        }

        @Override
        protected void onPostExecute(List<OwnSportActivity> activities) {
            super.onPostExecute(activities);
            // onDestroyView unbinds the views before a late result; the lock is lifted all the same.
            if (mActivitiesList == null) {
                if (getActivity() != null)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                return;
            }

            // Each load builds a new adapter that replaces the old one, so a reload after a delete
            // shows the fresh list.
            final OwnActivitiesAdapter adapter = new OwnActivitiesAdapter(
                    activities,
                    OwnSportActivitiesFragment.this);
            mActivitiesList.setAdapter(adapter);

            mProgress.setVisibility(View.GONE);
            if (!activities.isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
                mActivitiesList.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mActivitiesList.setVisibility(View.GONE);
            }
            // Releases the hold set in onPreExecute, so the screen follows the device again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_own_sport_ativities, container, false);
    }

    /**
     * Each call starts a new task; the delete callback calls it again to refresh the list.
     */
    public void loadActivities() {
        new LoadActivitiesTask(getContext()).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, or getArguments() returns null
        // here.
        date = getArguments().getLong("date");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here and released in onDestroyView. The load starts only after binding
        // because the task touches these views.
        unbinder = ButterKnife.bind(this, view);

        mActivitiesList.setLayoutManager(new LinearLayoutManager(getContext()));
        mActivitiesList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        loadActivities();
    }

    @Override
    public void onItemClick(final OwnSportActivity item) {
        final Bundle args = new Bundle();
        args.putInt("activityId", item.getId());
        args.putBoolean("isOwn", true);
        if (date != 0)
            args.putLong("date", date);

        final AddActivityToCalendarDialog dialog = new AddActivityToCalendarDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "add_to_calendar_dialog");
    }

    @Override
    public void onItemLongClick(final OwnSportActivity item) {
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setCallback(new ActionCallback() {

            @Override
            public void onComplete() {
                // The activity is deleted first, then its trainings, and the list is reloaded only
                // after both.
                OwnActivityDao.deleteOwnActivity(
                        getContext(),
                        item.getId());
                OwnActivityTrainingDao.deleteTrainingsOfActivity(
                        getContext(),
                        item.getId());
                OwnSportActivitiesFragment.this.loadActivities();
            }
        });
        confirmDialog.show(getFragmentManager(), "removeOwnSportActivity");
    }

    @Override
    public void onDestroyView() {
        // After this the bound fields are null, and a task still running sees that in
        // onPostExecute.
        unbinder.unbind();
        super.onDestroyView();
    }
}

package com.brameria.diettraining.activity.sportactivities;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.ActivityDao;
import com.brameria.diettraining.database.LastSportActivitiesDao;
import com.brameria.diettraining.database.RecentActivityDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.SportActivity;
import com.brameria.diettraining.utils.OrientationLock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists sport activities chosen by the "type" argument: 1 last used, 2 most used, 3 the activities
 * of the category "category_id". A tap opens the add-to-calendar dialog for the "date" argument.
 */
public class SportActivitiesFragment extends Fragment implements AdapterView.OnItemClickListener {
    final List<ActivityItem> items = new ArrayList<>();
    ListView listView;
    int type = 0;
    int categoryId = 0;
    long date = 0;
    private FrameLayout rootFrame;
    private View progressView;
    private View contentView;

    public int getType() {
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            categoryId = args.getInt("category_id");
            date = args.getLong("date");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootFrame = (FrameLayout) inflater.inflate(R.layout.layout_clear_frame, null);
        progressView = inflater.inflate(R.layout.layout_progress_indeterminate, null);
        contentView = inflater.inflate(R.layout.layout_layout_with_list_view, null);
        listView = (ListView) contentView.findViewById(android.R.id.list);
        return rootFrame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(this);
        new LoadActivitiesTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putInt("activityId", items.get(position).getId());
        if (date != 0)
            args.putLong("date", date);
        AddActivityToCalendarDialog dialog = new AddActivityToCalendarDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "add_to_calendar_dialog");
    }

    private class LoadActivitiesTask extends AsyncTask<Void, Void, List<SportActivity>> {
        @Override
        protected void onPreExecute() {
            rootFrame.removeAllViews();
            rootFrame.addView(progressView);
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));
        }

        @Override
        protected List<SportActivity> doInBackground(Void... params) {
            switch (type) {
                case 1:
                    return LastSportActivitiesDao.getLastSportActivities(getActivity());
                case 2:
                    return RecentActivityDao.getRecentActivities(getActivity());
                default:
                    return ActivityDao.getActivitiesByCategory(getActivity(), categoryId);
            }
        }

        @Override
        protected void onPostExecute(List<SportActivity> activities) {
            if (getActivity() != null) {
                items.clear();
                for (SportActivity activity : activities) {
                    items.add(new ActivityItem(activity.getId(), activity.getName(), activity.getMet()));
                }
                Date weightDate = date != 0 ? new Date(date) : new Date(System.currentTimeMillis());
                listView.setAdapter(new SportActivityAdapter(getActivity(),
                        R.layout.layout_training_activity_list_item, items,
                        WeightDao.getLatestWeightBefore(getActivity(), weightDate)));
                rootFrame.removeAllViews();
                rootFrame.addView(contentView);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
}

/*
 * Lists the child categories of one sport category, identified by the sub_id argument, which
 * defaults to 0. They are loaded on a background thread. onCreateView inflates an empty frame and
 * keeps separate progress and content views, which LoadCategoriesTask swaps in and out. The task
 * holds the screen orientation while it queries CategoryDao, then fills the list and releases the
 * orientation. A tap asks the hosting TrainingActivitiesActivity to show either another category
 * level or the category's activities, depending on whether the tapped category has children. The
 * instance is retained across configuration changes.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.CategoryDao;
import com.brameria.diettraining.database.models.SportCategory;
import com.brameria.diettraining.utils.OrientationLock;

import java.util.ArrayList;
import java.util.List;

public class SubcategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Names shown by the adapter, kept in the same order as categories so that a list position
     * indexes both.
     */
    final List<String> categoryNames = new ArrayList<>();
    ListView listView;
    /**
     * Parent category whose children are listed; TrainingActivitiesActivity uses 0 when a category
     * has no parent.
     */
    int subId = 0;
    List<SportCategory> categories;
    private FrameLayout rootFrame;
    private View progressView;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame starts empty; the progress and content views are inflated once and moved into
        // it in turn by the load task.
        rootFrame = (FrameLayout) inflater.inflate(R.layout.layout_clear_frame, null);
        progressView = inflater.inflate(R.layout.layout_progress_indeterminate, null);
        contentView = inflater.inflate(R.layout.layout_layout_with_list_view, null);
        listView = (ListView) contentView.findViewById(android.R.id.list);
        return rootFrame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps subId and categories across rotation, but onCreateView
        // still builds new views each time.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            subId = args.getInt("sub_id");
        }
        // Loading restarts every time the host activity is created, which refreshes the list after
        // recreation.
        new LoadCategoriesTask().execute();
        listView.setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing unless the fragment is hosted by TrainingActivitiesActivity.
        if (getActivity() != null && getActivity() instanceof TrainingActivitiesActivity) {
            // The position maps straight into categories because categoryNames was built in the
            // same order.
            int subcategoryId = categories.get(position).getId();
            List<SportCategory> subcategories = CategoryDao.getSubCategories(getActivity(), subcategoryId);
            // A category without children leads to its activity list (false); one with children
            // opens another level of this fragment (true).
            if (subcategories.isEmpty()) {
                ((TrainingActivitiesActivity) getActivity()).selectSubcategory(subcategoryId, false);
            } else {
                ((TrainingActivitiesActivity) getActivity()).selectSubcategory(subcategoryId, true);
            }
        }
    }

    /**
     * Shows each name in android.R.id.text1 of simple_list_view_item1, reusing convertView when
     * the list supplies one.
     */
    private class CategoryNameAdapter extends ArrayAdapter<String> {
        private final List<String> names;

        public CategoryNameAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.names = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.simple_list_view_item1, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(android.R.id.text1);
            name.setText(names.get(position));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            rootFrame.removeAllViews();
            rootFrame.addView(progressView);
            // Pins the requested orientation to the one derived from the current configuration;
            // onPostExecute sets it back to unspecified.
            int currentOrientation = OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation);
            getActivity().setRequestedOrientation(currentOrientation);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and stores the result in the categories field, which
            // onPostExecute reads.
            categories = CategoryDao.getSubCategories(getActivity(), subId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If getActivity() returns null by the time loading ends, the results are dropped.
            if (getActivity() != null) {
                // Cleared first so that a repeated load does not append the same names twice.
                categoryNames.clear();
                for (SportCategory category : categories) {
                    categoryNames.add(category.getName());
                }
                CategoryNameAdapter adapter =
                        new CategoryNameAdapter(getActivity(), R.layout.simple_list_view_item1, categoryNames);
                listView.setAdapter(adapter);
                rootFrame.removeAllViews();
                rootFrame.addView(contentView);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                super.onPostExecute(aVoid);
            }
        }
    }
}

/*
 * Searches the sport activity database by text and lists the matches with SportActivityAdapter,
 * which gets the latest weight recorded before the chosen day (or now). A submitted term of three
 * or more characters starts a SearchTask, which queries off the main thread behind a progress
 * dialog and then refills the shared results list. Tapping a match opens
 * AddActivityToCalendarDialog with its id and the date. The query and date are saved across
 * recreation, and onCreate runs the saved query again. The banner ad is loaded in onCreate and
 * follows pause, resume and destroy.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.ads.AdRequestFactory;
import com.brameria.diettraining.database.ActivityDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.SportActivity;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchTrainingActivitiesActivity extends ProtectedActivity implements SearchView.OnQueryTextListener {

    private class SearchTask extends AsyncTask<String, Void, Void> {

        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        /**
         * Filled on the worker thread and copied to results only in onPostExecute, so the list the
         * adapter reads changes only on the UI thread.
         */
        final List<ActivityItem> found = new ArrayList<>();

        public SearchTask() {
        }

        @Override
        protected Void doInBackground(String... strings) {
            List<SportActivity> results = ActivityDao.searchActivities(
                    getApplicationContext(),
                    strings[0]);

            // Collected here; onPostExecute refills the adapter's list on the UI thread.
            for (SportActivity activity : results) {
                // Each row is labelled "name (category)" and keeps the id and MET value; e.g. an
                // activity "Running" in category "Sport" shows as "Running (Sport)".
                found.add(new ActivityItem(activity.getId(), activity.getName() + " (" + activity.getCategory().getName() + ")", activity.getMet()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The list is refilled in place because the adapter holds this same list.
            SearchTrainingActivitiesActivity.this.results.clear();
            SearchTrainingActivitiesActivity.this.results.addAll(found);
            if (SearchTrainingActivitiesActivity.this.results != null && SearchTrainingActivitiesActivity.this.results.isEmpty())
                SearchTrainingActivitiesActivity.this.emptyText.setText(SearchTrainingActivitiesActivity.this.getString(R.string.no_products));
            if (SearchTrainingActivitiesActivity.this.adapter != null) {
                SearchTrainingActivitiesActivity.this.adapter.notifyDataSetChanged();
            }

            // The screen may be stopped with its state saved by now (a plain dismiss throws then).
            if (progressDialog != null)
                progressDialog.dismissAllowingStateLoss();
            super.onPostExecute(v);
        }

        @Override
        protected void onPreExecute() {
            // Tagged "search_dialog" so onCreate can find a dialog left over from a recreated
            // screen.
            progressDialog.show(getSupportFragmentManager(), "search_dialog");
            super.onPreExecute();
        }
    }

    AdView adView;
    SportActivityAdapter adapter;
    /**
     * The adapter is built on this same list, so the list is changed in place and never replaced.
     */
    final List<ActivityItem> results = new ArrayList<>();
    ListView resultsList;
    TextView emptyText;
    SearchView searchView;
    /**
     * Last submitted term, saved in onSaveInstanceState; it is null until the first search, and
     * while it is null no search re-runs on recreation.
     */
    String query = null;
    /**
     * Day in milliseconds the activity would be added to. 0 means none: the weight lookup then
     * uses now, and the dialog gets no date.
     */
    long date;
    /**
     * The running or last search. onDestroy cancels it: the recreated screen searches again.
     */
    SearchTask task;

    private void search(String query) {
        this.query = query;

        task = new SearchTask();
        task.execute(query);
    }

    @Override
    public boolean onQueryTextSubmit(String searchTerm) {
        // Terms of two characters or fewer don't search: the list is emptied and the
        // empty_list_search text is shown. E.g. "ru" clears, "run" searches.
        if (searchTerm.length() > 2) {
            search(searchTerm);
        } else {
            results.clear();
            emptyText.setText(getString(R.string.empty_list_search));
            adapter.notifyDataSetChanged();
        }
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves typing to the SearchView's default handling; only a submit
        // searches.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_active_training);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_red)));

        if (savedInstanceState != null) {
            date = savedInstanceState.getLong("date");
            query = savedInstanceState.getString("search_query");
            // The spinner of a search cut off by recreation comes back with the screen; the
            // search runs again below with a spinner of its own.
            ProgressDialogFragment restored = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("search_dialog");
            if (restored != null)
                restored.dismiss();
        }

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Intent extras are read after the saved state, so a date in the extras wins over the
            // saved one.
            date = bundle.getLong("date");
        }

        resultsList = (ListView) findViewById(android.R.id.list);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes results directly, which matches the adapter's rows because both
                // share the list.
                final int activityId = results.get(position).getId();
                final Bundle bundle = new Bundle();
                bundle.putInt("activityId", activityId);
                if (date != 0)
                    bundle.putLong("date", date);

                final AddActivityToCalendarDialog dialog = new AddActivityToCalendarDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "add_to_calendar_dialog");
            }
        });

        emptyText = (TextView) findViewById(android.R.id.empty);
        emptyText.setText(R.string.empty_list_search);
        resultsList.setEmptyView(emptyText);

        // Weight is fetched once, for the chosen day or for now when date is 0, and passed to
        // every row the adapter draws.
        final Date searchDate = date != 0 ? new Date(date) : new Date(System.currentTimeMillis());
        final WeightRecord weight = WeightDao.getLatestWeightBefore(getApplicationContext(), searchDate);
        adapter = new SportActivityAdapter(
                getApplicationContext(),
                R.layout.layout_training_activity_list_item,
                results,
                weight);
        resultsList.setAdapter(adapter);

        // A saved query means the screen was recreated, so its search runs again before the menu
        // is built; search does not need the SearchView.
        if (query != null) {
            search(query);
        }

        adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequestFactory(this).buildAdRequest());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.search_training_activities, menu);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        // Opened expanded with no submit button, so a search starts from the keyboard's search
        // action.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));

        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);

        searchText.setHintTextColor(Color.WHITE);
        searchText.setTextColor(Color.WHITE);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_view_background);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running query finish but skips onPostExecute, so no result reaches
        // the destroyed screen.
        if (task != null)
            task.cancel(false);
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // date and query are all onCreate needs to rebuild the screen and repeat the search.
        outState.putLong("date", date);
        outState.putString("search_query", query);
        super.onSaveInstanceState(outState);
    }
}

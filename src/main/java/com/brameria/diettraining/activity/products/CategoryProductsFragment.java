/*
 * Shows the subcategories of one product category as a list and passes the tapped one to
 * ProductsActivity. onCreateView inflates a bare frame plus a progress view and a list layout, and
 * returns the frame. onActivityCreated reads the parent id and starts LoadCategoriesTask. The task
 * puts the progress view in the frame, queries the subcategories on a worker thread, then fills
 * categoryNames, binds a CategoryAdapter and puts the list layout in the frame. The screen
 * orientation is pinned while the task runs and released when it finishes.
 */
package com.brameria.diettraining.activity.products;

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
import com.brameria.diettraining.database.ProductCategoryDao;
import com.brameria.diettraining.database.models.ProductCategory;
import com.brameria.diettraining.utils.OrientationLock;

import java.util.ArrayList;
import java.util.List;

public class CategoryProductsFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Holds either progressView or listLayout as its only child; the task callbacks swap between
     * them.
     */
    private FrameLayout container;
    private View listLayout;
    private View progressView;
    ListView listView;
    /**
     * Filled on the worker thread by LoadCategoriesTask; its order matches categoryNames and the
     * list rows, which onItemClick relies on.
     */
    List<ProductCategory> categories;
    final List<String> categoryNames = new ArrayList<String>();
    /**
     * Id of the parent category whose children are listed; stays 0 unless saved state or arguments
     * supply "sub_id".
     */
    int subId = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The frame is inflated without a parent and returned as the fragment's view; the progress
        // and list views are added into it later.
        this.container = (FrameLayout)inflater.inflate(R.layout.layout_clear_frame,null);

        progressView = inflater.inflate(R.layout.layout_progress_indeterminate,null);
        listLayout = inflater.inflate(R.layout.layout_layout_with_list_view,null);
        listView = (ListView)listLayout.findViewById(android.R.id.list);

        return this.container;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read after saved state, so a "sub_id" argument overrides a saved one.
        if (savedInstanceState != null)
            subId = savedInstanceState.getInt("sub_id");
        Bundle bundle = getArguments();
        if (bundle != null)
            subId = bundle.getInt("sub_id");

        // Each call starts a fresh load, and the list stays hidden behind the progress view until
        // onPostExecute runs.
        new LoadCategoriesTask().execute();
        listView.setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (getActivity() != null && getActivity() instanceof ProductsActivity) {
            // Position i indexes categories directly, because categoryNames was built from it in
            // the same order.
            int id = categories.get(i).getId();
            // the last argument tells whether the chosen category has subcategories
            if (ProductCategoryDao.getSubCategories(getActivity(), id).isEmpty()) {
                ((ProductsActivity) getActivity()).openCategory(1, id, false);
            } else
                ((ProductsActivity) getActivity()).openCategory(1, id, true);

        }
    }

    /**
     * Each row shows one category name in text1 of simple_list_view_item1, reusing the recycled
     * row when the ListView passes one.
     */
    private class CategoryAdapter extends ArrayAdapter<String> {
        private final List<String> items;

        public CategoryAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            // Keeps the list the adapter was given, so getView reads the same names the super
            // class counts.
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.simple_list_view_item1, parent, false);

            }
            TextView text = (TextView)convertView.findViewById(android.R.id.text1);
            text.setText(items.get(position));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * One load per execute call: onPreExecute and onPostExecute run on the main thread,
     * doInBackground on a worker.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
        // Taken on the main thread: getActivity() is null on the worker once the fragment detaches.
        final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            // Clears whatever the frame shows and puts the spinner in its place.
            container.removeAllViews();
            container.addView(progressView);
            // keep the orientation fixed while loading
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The result replaces categories wholesale; the names list is rebuilt from it only in
            // onPostExecute.
            categories = ProductCategoryDao.getSubCategories(context, subId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the fragment has detached meanwhile, the result is kept in categories but no view
            // is touched.
            if (getActivity() != null) {
                // Cleared first so that a repeated load does not append to the earlier names.
                categoryNames.clear();
                for (ProductCategory category : categories)
                    categoryNames.add(category.getName());
                CategoryAdapter adapter = new CategoryAdapter(getActivity(), R.layout.simple_list_view_item1, categoryNames);
                listView.setAdapter(adapter);
                container.removeAllViews();
                container.addView(listLayout);
                // Releases the orientation lock set in onPreExecute.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                super.onPostExecute(aVoid);
            }
        }


    }
}

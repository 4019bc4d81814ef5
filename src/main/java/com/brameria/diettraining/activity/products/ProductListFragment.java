/*
 * Lists one kind of product, chosen by listType through LastProductsDao, RecentProductDao,
 * OwnProductDao or ProductDao by category, and opens an add dialog for the tapped product.
 * onActivityCreated reads the arguments and calls loadProducts. Its LoadProductsTask shows a
 * progress view, fetches products on a worker thread, then rebuilds items, binds or notifies the
 * ProductAdapter and puts the list layout in the frame. The instance is retained across rotations,
 * and the adapter is reset whenever a new view is built. Long-pressing an own product deletes it
 * after confirmation.
 */
package com.brameria.diettraining.activity.products;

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
import com.brameria.diettraining.database.LastProductsDao;
import com.brameria.diettraining.database.OwnProductDao;
import com.brameria.diettraining.database.ProductDao;
import com.brameria.diettraining.database.RecentProductDao;
import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;
import com.brameria.diettraining.utils.OrientationLock;

import java.util.ArrayList;
import java.util.List;

public class ProductListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private FrameLayout container;
    private View tabView;
    private View progressView;
    private ListView listView;
    private View emptyView;
    private View emptyLayout;
    private View emptyNotOwnView;
    long date = 0;
    /**
     * date and mealId are only passed on to the calendar dialog when activityType is 2.
     */
    int mealId = 0;
    int listType = 0;
    int activityType = 0;
    private String ownCategoryName;
    private int categoryId = 0;
    /**
     * Keeps 1 only when there are no arguments; bundle.getInt returns 0 when "scheme_id" is
     * absent.
     */
    private int schemeId = 1;
    /**
     * Fetched rows in the same order as items and the list rows, so one position indexes all
     * three.
     */
    List<Product> products;
    /**
     * Null means the next load must create an adapter and attach it to the current ListView.
     */
    ProductAdapter adapter = null;

    final List<ProductItem> items = new ArrayList<ProductItem>();

    /**
     * The arguments are read in onActivityCreated under date, meal_id, scheme_id,
     * type_of_activity, type and category_id.
     */
    public static ProductListFragment newInstance(Bundle arguments) {
        ProductListFragment f = new ProductListFragment();
        f.setArguments(arguments);
        return f;
    }
    /**
     * An empty list is replaced by the empty view; own-product lists (type 3) show emptyLayout,
     * and every other type shows empty_not_own.
     */
    private void updateEmptyState() {
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (listType == 3)  {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyNotOwnView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                emptyNotOwnView.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
    public int getListType() {
        return listType;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The frame is returned as the fragment's view; the progress view and the tab view are
        // swapped into it later.
        this.container = (FrameLayout)inflater.inflate(R.layout.layout_clear_frame,null);
        progressView = inflater.inflate(R.layout.layout_progress_indeterminate,null);
        tabView = inflater.inflate(R.layout.layout_products_tab,null);
        listView = (ListView)tabView.findViewById(android.R.id.list);
        emptyView = tabView.findViewById(R.id.empty);
        emptyLayout = emptyView.findViewById(R.id.emptyLayout);
        emptyNotOwnView = emptyView.findViewById(R.id.empty_not_own);
        // A new ListView, also after a rotation, gets its adapter on the next load.
        adapter = null;

        return this.container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance survives rotation, so products and items are reused.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);
    }

    /**
     * Can be called again to reload. The adapter of the current view is then reused.
     */
    public void loadProducts() {
        new LoadProductsTask().execute();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            date = bundle.getLong("date");
            mealId = bundle.getInt("meal_id");
            schemeId = bundle.getInt("scheme_id");
            activityType = bundle.getInt("type_of_activity");
            // Selects which DAO LoadProductsTask queries.
            listType = bundle.getInt("type");
            categoryId = bundle.getInt("category_id");
        }
        // Label used for products that have no category.
        ownCategoryName = getString(R.string.own_products_category_name);
        loadProducts();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // only own products can be removed
                if (listType == 3) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.setCallback(new ActionCallback() {
                        @Override
                        public void onComplete() {
                            // ArrayAdapter.remove also removes the row from items, the list the
                            // adapter wraps; then the product is deleted along with its last and
                            // recent product entries.
                            adapter.remove(items.get(position));
                            OwnProductDao.deleteOwnProduct(getActivity(), products.get(position));
                            LastProductsDao.deleteLastProductByProduct(getActivity(), products.get(position).getId(), 1);
                            RecentProductDao.removeRecentProduct(getActivity(), products.get(position).getId(), 1);
                            updateEmptyState();
                            ((ProductsActivity) getActivity()).refreshProducts();
                        }
                    });
                    confirmDialog.show(getChildFragmentManager(), "confirm_removing");
                }
                // Returning true consumes the long press so no click follows, also for list types
                // that cannot be deleted.
                return true;
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Type 2 opens the calendar dialog for date and mealId; type 1 opens the scheme dialog
        // with a starting weight of 100.
        if (activityType == 2) {
            Bundle bundle = new Bundle();
            bundle.putLong("date", date);
            bundle.putInt("meal_id", mealId);
            bundle.putInt("productId", products.get(i).getId());
            bundle.putBoolean("isOwnProduct", products.get(i).isOwn());
            AddProductToCalendarDialog dialog = new AddProductToCalendarDialog();
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "add_to_calendar_dialog");
        } else if (activityType == 1) {
            AddProductToSchemeDialog dialog = new AddProductToSchemeDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOwnProduct", products.get(i).isOwn());
            bundle.putInt("productId", products.get(i).getId());
            bundle.putInt("weight", 100);
            bundle.putInt("scheme_id", schemeId);
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "scheme_add");
        }
    }

    /**
     * One load per loadProducts call; onPreExecute and onPostExecute run on the main thread,
     * doInBackground on a worker.
     */
    private class LoadProductsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            container.removeAllViews();
            container.addView(progressView);
            getActivity().setRequestedOrientation(OrientationLock.screenOrientationFor(getResources().getConfiguration().orientation));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Nothing is fetched if the fragment has detached, and an unknown listType leaves
            // products as it was.
            if (getActivity() != null) {
                switch (listType) {
                    case 1:
                        products = LastProductsDao.getLastProducts(getActivity());
                        break;
                    case 2:
                        products = RecentProductDao.getRecentProducts(getActivity());
                        break;
                    case 3:
                        products = OwnProductDao.getOwnProducts(getActivity());
                        break;
                    case 4:
                        products = ProductDao.getProductsByCategory(getActivity(), categoryId);
                        break;

                }
            }
            return null;
        }

        protected void showProducts(Void v) {
            if (getActivity() != null) {
                // Items is rebuilt from products so that both lists keep the same order.
                items.clear();
                String categoryName;
                for (Product p : products) {
                    if (p.getProductCategory() != null)
                        categoryName = p.getProductCategory().getName();
                    else
                        categoryName = ownCategoryName;
                    // Example: a product "Rice" in category "Grains" shows as "Rice (Grains)"; one
                    // without a category gets ownCategoryName.
                    items.add(new ProductItem(p.getId(), p.getName() + " (" + categoryName + ")",
                            p.getKcal(), p.getProtein(), p.getFat(), p.getCarbs()));
                }
                // The adapter is created on the first load after onCreateView only. Later loads just
                // notify it that items changed.
                if (adapter == null) {
                    adapter = new ProductAdapter(getActivity(), R.layout.layout_product_item, items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
                container.removeAllViews();
                container.addView(tabView);
                // Releases the orientation lock set in onPreExecute.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // The base onPostExecute is called from here, because onPostExecute delegates all
                // its work to showProducts.
                super.onPostExecute(v);
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            showProducts(v);
        }

    }
}

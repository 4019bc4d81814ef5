package com.brameria.diettraining.activity.products;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.OwnProductDao;
import com.brameria.diettraining.database.ProductCategoryDao;
import com.brameria.diettraining.database.ProductDao;
import com.brameria.diettraining.database.models.Product;
import com.brameria.diettraining.database.models.ProductCategory;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-page pager of products: own, categories, last and recent. A tapped product is added to the
 * meal "meal_id" of the day "date" ("type_of_activity" 2) or to the scheme "scheme_id" (1). Page 1
 * walks down the category tree; categoryId is its current level, with 0 as the top.
 */
public class ProductsActivity extends ProtectedActivity implements SearchView.OnQueryTextListener {

    long date;
    int mealId;
    int activityType;
    int schemeId;
    private int categoryId = 0;
    /**
     * True when page 1 shows the products of categoryId rather than its subcategories.
     */
    private boolean categoryProducts = false;
    ProductsPagerAdapter pagerAdapter;
    ViewPager pager;
    PageIndicator indicator;
    ListView searchList;
    TextView searchEmpty;
    final List<Product> searchResults = new ArrayList<>();
    final List<ProductItem> searchItems = new ArrayList<>();
    ProductAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        setToolbarColor(getResources().getColor(R.color.action_bar_default));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            date = bundle.getLong("date");
            mealId = bundle.getInt("meal_id");
            activityType = bundle.getInt("type_of_activity");
            schemeId = bundle.getInt("scheme_id");
        }
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("category_id");
            categoryProducts = savedInstanceState.getBoolean("category_products");
        }
        pagerAdapter = new ProductsPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(3);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        searchList = (ListView) findViewById(R.id.search_list);
        searchEmpty = (TextView) findViewById(R.id.search_empty);
        searchList.setEmptyView(searchEmpty);
        searchAdapter = new ProductAdapter(this, R.layout.layout_product_item, searchItems);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addProduct(searchResults.get(i));
            }
        });
        if (savedInstanceState == null) {
            // Opens on the last used products.
            indicator.setCurrentItem(2);
        }
    }

    /**
     * Opens the add dialog for the day's meal or for the scheme, as ProductListFragment does.
     */
    private void addProduct(Product product) {
        Bundle bundle = new Bundle();
        bundle.putInt("productId", product.getId());
        bundle.putBoolean("isOwnProduct", product.isOwn());
        if (activityType == 2) {
            bundle.putLong("date", date);
            bundle.putInt("meal_id", mealId);
            AddProductToCalendarDialog dialog = new AddProductToCalendarDialog();
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "add_to_calendar_dialog");
        } else if (activityType == 1) {
            bundle.putInt("weight", 100);
            bundle.putInt("scheme_id", schemeId);
            AddProductToSchemeDialog dialog = new AddProductToSchemeDialog();
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "scheme_add");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.products, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showSearch(false);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_own) {
            new AddOwnProductDialog().show(getSupportFragmentManager(), "add_own_product");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Terms need at least 3 characters, as in the activity search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.length() > 2) {
            new SearchTask().execute(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    private void showSearch(boolean show) {
        searchList.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show)
            searchEmpty.setVisibility(View.GONE);
        pager.setVisibility(show ? View.GONE : View.VISIBLE);
        ((View) indicator).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Searches the catalogue (full text) and the own products (by name).
     */
    private class SearchTask extends AsyncTask<String, Void, List<Product>> {
        @Override
        protected List<Product> doInBackground(String... strings) {
            List<Product> results = new ArrayList<>(ProductDao.searchProducts(getApplicationContext(), strings[0]));
            results.addAll(OwnProductDao.searchOwnProducts(getApplicationContext(), strings[0]));
            return results;
        }

        @Override
        protected void onPostExecute(List<Product> results) {
            searchResults.clear();
            searchResults.addAll(results);
            searchItems.clear();
            String ownCategoryName = getString(R.string.own_products_category_name);
            for (Product p : results) {
                String categoryName = p.getProductCategory() != null ? p.getProductCategory().getName() : ownCategoryName;
                searchItems.add(new ProductItem(p.getId(), p.getName() + " (" + categoryName + ")",
                        p.getKcal(), p.getProtein(), p.getFat(), p.getCarbs()));
            }
            searchAdapter.notifyDataSetChanged();
            showSearch(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("category_id", categoryId);
        outState.putBoolean("category_products", categoryProducts);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // On page 1 below the top level, back climbs one category up instead of leaving.
        if (pager.getCurrentItem() == 1 && categoryId != 0) {
            ProductCategory parent = ProductCategoryDao.getProductCategory(this, categoryId).getParent();
            openCategory(1, parent == null ? 0 : parent.getId(), true);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Shows on page position the subcategories of category id, or its products when
     * hasSubcategories is false.
     */
    public void openCategory(int position, int id, boolean hasSubcategories) {
        categoryId = id;
        categoryProducts = !hasSubcategories;
        pagerAdapter.categoryFragment = null;
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(position);
    }

    public void selectTab(int position) {
        refreshProducts();
        pager.setCurrentItem(position);
    }

    /**
     * Reloads every product list on the pages, e.g. after an own product was added or removed.
     */
    public void refreshProducts() {
        for (Fragment fragment : new Fragment[]{pagerAdapter.ownFragment, pagerAdapter.categoryFragment,
                pagerAdapter.lastFragment, pagerAdapter.recentFragment}) {
            if (fragment instanceof ProductListFragment && fragment.getView() != null)
                ((ProductListFragment) fragment).loadProducts();
        }
    }

    /**
     * Page 1 gets an item id of its own for each category level, so the fragment manager keeps one
     * fragment per visited level and a new level builds a new fragment.
     */
    private class ProductsPagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles;
        Fragment ownFragment;
        Fragment categoryFragment;
        Fragment lastFragment;
        Fragment recentFragment;

        public ProductsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            tabTitles = getResources().getStringArray(R.array.products_tabs);
        }

        @Override
        public long getItemId(int position) {
            return position == 1 ? 4 + 2L * categoryId + (categoryProducts ? 1 : 0) : position;
        }

        @Override
        public int getItemPosition(Object object) {
            return object == ownFragment || object == categoryFragment || object == lastFragment
                    || object == recentFragment ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putLong("date", date);
            args.putInt("meal_id", mealId);
            args.putInt("scheme_id", schemeId);
            args.putInt("type_of_activity", activityType);
            switch (position) {
                case 0:
                    args.putInt("type", 3);
                    break;
                case 1:
                    if (!categoryProducts) {
                        args.putInt("sub_id", categoryId);
                        CategoryProductsFragment fragment = new CategoryProductsFragment();
                        fragment.setArguments(args);
                        return fragment;
                    }
                    args.putInt("type", 4);
                    args.putInt("category_id", categoryId);
                    break;
                case 2:
                    args.putInt("type", 1);
                    break;
                case 3:
                    args.putInt("type", 2);
                    break;
            }
            return ProductListFragment.newInstance(args);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // A revisited page builds a new ListView, which needs an adapter of its own.
            if (fragment instanceof ProductListFragment)
                ((ProductListFragment) fragment).adapter = null;
            switch (position) {
                case 0:
                    ownFragment = fragment;
                    break;
                case 1:
                    categoryFragment = fragment;
                    break;
                case 2:
                    lastFragment = fragment;
                    break;
                case 3:
                    recentFragment = fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}

/*
 * Hosts a four-page pager for picking a sport activity, plus a search screen. The pages are own
 * activities, a category tree that can be walked down, and two typed activity lists. The date from
 * the intent is passed to every page and to search. subcategoryId records which category page 1
 * shows and survives recreation. selectSubcategory, called from SubcategoryFragment, and back
 * presses, through refreshSubcategory, both replace the adapter's page-1 fragment and call
 * notifyDataSetChanged. getItemPosition then decides which pages are rebuilt. When search returns
 * RESULT_OK, that result is passed on and this screen finishes.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.CategoryDao;
import com.brameria.diettraining.database.OwnActivityDao;
import com.brameria.diettraining.database.models.SportCategory;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class TrainingActivitiesActivity extends ProtectedActivity {

    /**
     * Epoch milliseconds of the target day, or 0 when none was given; in that case no "date" extra
     * is passed on.
     */
    long date;
    TrainingPagerAdapter pagerAdapter;
    ViewPager pager;
    PageIndicator indicator;
    /**
     * Category currently shown on page 1; 0 is the top level.
     */
    private int subcategoryId = 0;
    /**
     * Null until the options menu is created; the item is shown only while page 0 is selected.
     */
    private MenuItem addOwnItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_activities);
        setToolbarColor(getResources().getColor(R.color.action_bar_red));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            date = bundle.getLong("date");
        }
        if (savedInstanceState != null) {
            date = savedInstanceState.getLong("date");
            subcategoryId = savedInstanceState.getInt("last_categories_id");
        }
        setupViews();
        // Starts on the category page, which is why onCreateOptionsMenu hides the add-own item at
        // first.
        indicator.setCurrentItem(1);
    }

    private void setupViews() {
        pagerAdapter = new TrainingPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Keeps pages up to two away from the current one alive rather than recreating them on
        // each swipe.
        pager.setOffscreenPageLimit(2);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page changes can arrive before the menu exists, hence the null check.
                if (addOwnItem != null) {
                    addOwnItem.setVisible(position == 0);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.training_activities, menu);
        addOwnItem = menu.findItem(R.id.action_add_own);
        addOwnItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        int id = item.getItemId();
        // Search gets the same date; request code 1 is matched in onActivityResult.
        if (id == R.id.action_search) {
            Intent intent = new Intent(getApplicationContext(), SearchTrainingActivitiesActivity.class);
            if (date != 0) {
                intent.putExtra("date", date);
            }
            this.setBackPressed(true);
            startActivityForResult(intent, 1);
        } else {
            // Add-own opens its dialog and still falls through to super, whose result is returned.
            if (id == R.id.action_add_own) {
                showAddOwnActivityDialog();
            }
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    private void showAddOwnActivityDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_own_sport_activity, null);
        final EditText nameField = (EditText) dialogView.findViewById(R.id.dialog_add_own_activity_name_field);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_own_training)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString();
                        // A blank name inserts nothing. Otherwise the own-activities page reloads,
                        // but only if its fragment has been created.
                        if (!name.isEmpty()) {
                            OwnActivityDao.insertOwnActivity(getApplicationContext(), name);
                            if (pagerAdapter.ownActivitiesFragment != null) {
                                pagerAdapter.ownActivitiesFragment.loadActivities();
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A successful search result is passed back unchanged to whoever started this
                // screen, and the screen closes.
                if (resultCode == RESULT_OK) {
                    setResult(resultCode, data);
                    this.setBackPressed(true);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("date", date);
        outState.putInt("last_categories_id", subcategoryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // On page 1 inside a category, back climbs one level instead of leaving. At the top level,
        // or on any other page, the screen closes with RESULT_CANCELED.
        if (pager.getCurrentItem() == 1 && subcategoryId != 0) {
            pagerAdapter.refreshSubcategory();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Called by SubcategoryFragment when a category is tapped.
     */
    public void selectSubcategory(int id, boolean isSubcategory) {
        pagerAdapter.showFragmentFor(id, isSubcategory);
    }

    private class TrainingPagerAdapter extends FragmentStatePagerAdapter {
        private int pageCount = 4;
        String[] tabTitles = null;
        Fragment subcategoryFragment;
        Fragment typeOneFragment;
        Fragment typeTwoFragment;
        FragmentManager fragmentManager;
        OwnSportActivitiesFragment ownActivitiesFragment;

        public TrainingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            tabTitles = getResources().getStringArray(R.array.activitiesTabs);
        }

        /**
         * Type-1 and type-2 lists always stay in place. On page 1, an old SubcategoryFragment is
         * always reported gone, and a type-3 list is reported gone once a SubcategoryFragment has
         * replaced it. Other cases get the default answer. A gone page is destroyed and rebuilt
         * from getItem(1), which returns the new subcategoryFragment.
         */
        @Override
        public int getItemPosition(Object object) {
            int position;
            if (object instanceof SportActivitiesFragment && ((SportActivitiesFragment) object).getType() != 3) {
                position = POSITION_UNCHANGED;
            } else if (object instanceof SubcategoryFragment && subcategoryFragment instanceof SportActivitiesFragment) {
                position = POSITION_NONE;
            } else if (object instanceof SportActivitiesFragment && subcategoryFragment instanceof SubcategoryFragment) {
                position = POSITION_NONE;
            } else if (object instanceof SubcategoryFragment && subcategoryFragment instanceof SubcategoryFragment) {
                //Refresh subcategory
                position = POSITION_NONE;
            } else {
                position = super.getItemPosition(object);
            }
            return position;
        }

        /**
         * Creates each page lazily and caches it, adding "date" only when it is non-zero. Page 1
         * opens at subcategoryId, so a restored level persists; pages 2 and 3 get types 1 and 2.
         * Any other position yields null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            if (date != 0) {
                args.putLong("date", date);
            }
            switch (position) {
                case 0:
                    if (ownActivitiesFragment == null) {
                        ownActivitiesFragment = new OwnSportActivitiesFragment();
                        ownActivitiesFragment.setArguments(args);
                    }
                    return ownActivitiesFragment;
                case 1:
                    if (subcategoryFragment == null) {
                        args.putInt("sub_id", subcategoryId);
                        subcategoryFragment = new SubcategoryFragment();
                        subcategoryFragment.setArguments(args);
                    }
                    return subcategoryFragment;
                case 2:
                    if (typeOneFragment == null) {
                        args.putInt("type", 1);
                        typeOneFragment = new SportActivitiesFragment();
                        typeOneFragment.setArguments(args);
                    }
                    return typeOneFragment;
                case 3:
                    if (typeTwoFragment == null) {
                        args.putInt("type", 2);
                        typeTwoFragment = new SportActivitiesFragment();
                        typeTwoFragment.setArguments(args);
                    }
                    return typeTwoFragment;
            }
            return fragment;
        }

        /**
         * FragmentStatePagerAdapter can hand back fragments restored from saved state without
         * calling getItem. The cached fields are therefore reassigned here so that later swaps and
         * reloads act on the live instances.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    ownActivitiesFragment = (OwnSportActivitiesFragment) createdFragment;
                    break;
                case 1:
                    subcategoryFragment = createdFragment;
                    break;
                case 2:
                    typeOneFragment = createdFragment;
                    break;
                case 3:
                    typeTwoFragment = createdFragment;
                    break;
            }
            return createdFragment;
        }

        /**
         * Removes the current page-1 fragment and records id. It builds either a
         * SubcategoryFragment listing that id's children or a type-3 activity list for category_id
         * id. notifyDataSetChanged then lets getItemPosition drop the old page.
         */
        public void showFragmentFor(int id, boolean isSubcategory) {
            fragmentManager.beginTransaction().remove(subcategoryFragment).commit();
            subcategoryId = id;
            Bundle args = new Bundle();
            if (date != 0) {
                args.putLong("date", date);
            }
            if (isSubcategory) {
                args.putInt("sub_id", id);
                subcategoryFragment = new SubcategoryFragment();
                subcategoryFragment.setArguments(args);
            } else {
                args.putInt("type", 3);
                args.putInt("category_id", id);
                subcategoryFragment = new SportActivitiesFragment();
                subcategoryFragment.setArguments(args);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each position indexes the activitiesTabs string array.
            return tabTitles[position];
        }

        /**
         * Replaces page 1 with the parent of the current category, or level 0 if it has none.
         * Example: if subcategoryId is 12 and its parent is 5, the page then lists the children of
         * 5 and subcategoryId becomes 5.
         */
        public void refreshSubcategory() {
            fragmentManager.beginTransaction().remove(subcategoryFragment).commit();

            SportCategory category = CategoryDao.getCategory(getApplicationContext(), subcategoryId);
            int parentId = category.getParent() == null ? 0 : category.getParent().getId();
            subcategoryId = parentId;
            Bundle args = new Bundle();
            if (date != 0) {
                args.putLong("date", date);
            }
            args.putInt("sub_id", parentId);
            subcategoryFragment = new SubcategoryFragment();
            subcategoryFragment.setArguments(args);
            notifyDataSetChanged();
        }
    }
}

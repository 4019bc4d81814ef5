/*
 * Wraps each subclass layout in a shared navigation drawer with a custom action-bar title, and
 * turns drawer-row taps into screen launches. setContentView inflates the drawer shell, puts the
 * subclass layout into its content frame, then calls setupDrawer to wire the list adapter, click
 * listener and drawer toggle. The title view exists only after that, so setTitle needs
 * setContentView to have run first. The drawerHidden flag is shared by the toggle callbacks,
 * setTitle and the options menu, and it survives recreation through the saved-state bundle. Taps
 * go through navigateTo, which starts the chosen screen on top of MainActivity.
 */
package com.brameria.diettraining;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.diettraining.activity.mealscheme.MealSchemasActivity;
import com.brameria.diettraining.activity.measurements.MeasurementActivity;
import com.brameria.diettraining.activity.products.ProductsActivity;
import com.brameria.diettraining.activity.sportactivities.TrainingActivitiesActivity;
import com.brameria.diettraining.activity.strenghttraining.StrenghtActivity;
import com.brameria.diettraining.settings.SettingsActivity;
import com.brameria.diettraining.utils.CurrentDateStore;

public abstract class BaseActivity extends ProtectedActivity {
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private String[] fragmentTitles;
    private ActionBarDrawerToggle drawerToggle;

    protected LinearLayout drawerContainer;
    protected FrameLayout contentFrame;
    protected LayoutInflater inflater;

    /**
     * Starts at -1 and nothing in this class changes it, so the check in the click listener passes
     * for every row, since row positions are 0 or higher.
     */
    private int selectedPosition = -1;

    /**
     * Starts true so the first title shows the date and menu items are visible before any drawer
     * callback fires.
     */
    private boolean drawerHidden = true;
    TextView titleView;

    /**
     * Maps a drawer row index to a destination. Rows 0 and 2 to 4 pass the current date in millis
     * under "date", and row 0 also passes "type_of_activity" 2. Row 5 opens a mail chooser with a
     * preset address and subject and returns early, so no stack is built for it. The indices must
     * match the order of fragments_array, which labels the rows.
     */
    private void navigateTo(int position) {
        Intent navigationIntent = null;
        switch (position) {
            case 0:
                navigationIntent = new Intent(getApplicationContext(), ProductsActivity.class);
                navigationIntent.putExtra("type_of_activity", 2);
                navigationIntent.putExtra("date", CurrentDateStore.getCurrentDateMillis(this));
                break;
            case 1:
                navigationIntent = new Intent(getApplicationContext(), MealSchemasActivity.class);
                break;
            case 2:
                navigationIntent = new Intent(getApplicationContext(), TrainingActivitiesActivity.class);
                navigationIntent.putExtra("date", CurrentDateStore.getCurrentDateMillis(getApplicationContext()));
                break;
           case 3:
               navigationIntent = new Intent(getApplicationContext(), StrenghtActivity.class);
               navigationIntent.putExtra("date", CurrentDateStore.getCurrentDateMillis(getApplicationContext()));
               break;
            case 4:
                navigationIntent = new Intent(getApplicationContext(), MeasurementActivity.class);
                navigationIntent.putExtra("date", CurrentDateStore.getCurrentDateMillis(getApplicationContext()));
                break;
            case 5:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_adress)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_subject));
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, getString(R.string.help_by_mail)));
                return;
            case 6:
                navigationIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                break;
            default:
                break;
        }
        // CLEAR_TOP brings forward an instance of the destination already in the task and closes
        // the activities above it.
        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // MainActivity goes under the destination in the new stack, so Back from the destination
        // leads to the main screen.
        Intent mainIntent = new Intent(this.getApplicationContext(), MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(mainIntent);
        stackBuilder.addNextIntent(navigationIntent);
        setBackPressed(true);
        stackBuilder.startActivities();

    }

    /**
     * Supplies the title shown whenever the drawer is closed. It is read once at setup and again
     * on every drawer close.
     */
    protected abstract String getDateTitle();

    /**
     * Must run after the drawer shell is the content view, because it looks up drawer_layout and
     * left_drawer there. It replaces the built-in title with an inflated custom view, and that
     * view's TextView is what setTitle writes to. fragmentTitles is loaded before the adapter is
     * created, because the adapter indexes it by row position.
     */
    protected void setupDrawer() {

        setToolbarColor(getResources().getColor(R.color.action_bar_default));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inflater = getLayoutInflater();
        View titleBarView = inflater.inflate(R.layout.scroll_title_actionbar, null);
        titleView = (TextView) titleBarView.findViewById(R.id.title);
        getSupportActionBar().setCustomView(titleBarView);
        fragmentTitles = getResources().getStringArray(R.array.fragments_array);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
        drawerList.setAdapter(new DrawerMenuAdapter(this, R.layout.drawer_list_item, fragmentTitles));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // In both callbacks the flag is changed before setTitle is called, because setTitle picks
        // the text from the flag. supportInvalidateOptionsMenu then rebuilds the menu, which hides
        // or shows its items by the same flag.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View view) {
                drawerHidden = false;
                setTitle(getString(R.string.app_name));
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerHidden = true;
                setTitle(getDateTitle());
                supportInvalidateOptionsMenu();
            }

        };

        // Routes slide, open and close events to the toggle so it animates its indicator and fires
        // the callbacks above.
        drawerLayout.setDrawerListener(drawerToggle);

        setTitle(getDateTitle());

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only reaches the parent handling when the drawer is
        // already shut.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Lets the toggle re-read the configuration so its indicator matches the new one.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restores the flag stored under the same key in onSaveInstanceState, so title and menu
        // follow the state held before recreation.
        if (savedInstanceState != null)
            drawerHidden = savedInstanceState.getBoolean("drawer_hidden");
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only items already in the menu when this runs are affected, so subclasses must add their
        // items before calling up to here.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(drawerHidden);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home tap to open or close the drawer, and every other item
        // passes on.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after restoration so the indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("drawer_hidden", drawerHidden);
        super.onSaveInstanceState(outState);
    }

    /**
     * The subclass layout is inflated straight into content_frame of the activity_drawer shell,
     * and the shell becomes the real content view. setupDrawer then runs, so each call rebuilds
     * the drawer and the title bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        drawerContainer = (LinearLayout) this.getLayoutInflater().inflate(R.layout.activity_drawer, null);
        contentFrame = (FrameLayout) drawerContainer.findViewById(R.id.content_frame);
        this.getLayoutInflater().inflate(layoutResID, contentFrame, true);
        super.setContentView(drawerContainer);
        setupDrawer();

    }

    @Override
    public void setTitle(CharSequence title) {
        // Marks the title selected, which a TextView needs before any marquee scrolling set in its
        // layout can run.
        titleView.setSelected(true);
        // While the drawer is open the passed title is ignored. A date title set then shows as
        // app_name until onDrawerClosed sets getDateTitle().
        if (drawerHidden) {
            titleView.setText(title);
        } else {
            titleView.setText(getString(R.string.app_name));
        }

    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position != selectedPosition) {
                navigateTo(position);
            }

        }
    }

    /**
     * Rows 0 to 4 are restyled as plain entries: icon removed, list-item background, 18sp black
     * text and extra padding. Row 5 keeps its icon with the help image, and row 6 keeps the
     * inflated look unchanged.
     */
    private class DrawerMenuAdapter extends ArrayAdapter<String> {

        public DrawerMenuAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep earlier changes: a row that had its icon removed comes back
            // without one, so rows 5 and 6, which keep the inflated look, are always inflated anew.
            LinearLayout view = convertView == null || position >= 5 ? (LinearLayout) getLayoutInflater().inflate(R.layout.drawer_list_item, null)
                    : (LinearLayout) convertView;

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            switch (position) {
                case 5:
                    // setBackground exists only from Jelly Bean on, so older devices take the
                    // deprecated setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        if (icon != null)
                            icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_action_help));
                    } else {
                        if (icon != null)
                            icon.setBackground(getResources().getDrawable(R.drawable.ic_action_help));
                    }
                    break;
                case 6:
                    break;
                default:
                    view.removeView(icon);
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        if (view != null)
                            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawer_list_item));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.drawer_list_item));
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    // Converts dp to pixels, rounded to the nearest pixel. At density 2.0 this
                    // gives 36 px top and bottom and 20 px left; at 1.5 it gives 27 px and 15 px.
                    // Right padding stays 0.
                    int dps = 18;
                    final float scale = getResources().getDisplayMetrics().density;
                    int padding_18dp = (int) (dps * scale + 0.5f);
                    int padding_10dp = (int) (10 * scale + 0.5f);
                    view.setPadding(padding_10dp, padding_18dp, 0, padding_18dp);
                    tv.setTextColor(getResources().getColor(android.R.color.black));

                    break;
            }
            // The adapter count is the array length, so each position has a title.
            tv.setText(fragmentTitles[position]);
            return view;
        }
    }
}

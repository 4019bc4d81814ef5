/*
 * Hosts the measurement list fragment under a yellow toolbar with a banner ad, and offers menu
 * actions to add a measurement through a dialog or open the chart screen. When the dialog reports
 * a new measurement, the hosted fragment reloads its list. After recreation the fragment is found
 * again by tag rather than added a second time. The ad view is paused, resumed and destroyed along
 * with the activity.
 */
package com.brameria.diettraining.activity.measurements;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;
import com.brameria.diettraining.ads.AdRequestFactory;

import java.util.Date;

public class MeasurementActivity extends ProtectedActivity implements AddMeasurementDialog.OnAddMeasurementListener{

    Date createdAt;

    MenuItem newItemMenu;
    AdView adView;

    String title;
    Fragment fragment;

    public MeasurementActivity() {
        createdAt = new Date(System.currentTimeMillis());
    }

    /**
     * Called by AddMeasurementDialog; relies on onCreate having set fragment, and the cast throws
     * unless it is a MeasurementListFragment.
     */
    @Override
    public void onAddMeasurement() {
        ((MeasurementListFragment) fragment).reloadList();
    }

    protected void setActivityTitle(String title) {
        this.title = title;
        setTitle(title);
    }

    protected void setNewItemVisible(boolean isVisible) {
        if (newItemMenu != null) newItemMenu.setVisible(isVisible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        title = getString(R.string.title_activity_measurement);

        int color = getResources().getColor(R.color.action_bar_yellow);
        setToolbarColor(color);

        // On recreation the fragment manager restores the fragment itself, so adding a new one
        // would stack a second list in the container; it is looked up by the same tag used when it
        // was first added.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentByTag("measurement_fragment");
        } else {
            fragment = new MeasurementListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "measurement_fragment").commit();
        }

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequestFactory(this).buildAdRequest());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.measurement, menu);
        // Kept so setNewItemVisible can show or hide the add item; until the menu is created the
        // field is null and that call does nothing.
        this.newItemMenu = menu.findItem(R.id.action_new);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isHandledLocaly = true;
        int id = item.getItemId();

        // Items not handled here are passed to the superclass, and its result is returned.
        switch(id) {
            case R.id.action_new:
                new AddMeasurementDialog()
                        .show(getSupportFragmentManager(), "add_measurement_dialog");
                break;
            case R.id.action_show_chart:
                startActivity(new Intent(this, MeasurmentsChartActivity.class));
                break;
            default:
                isHandledLocaly = super.onOptionsItemSelected(item);
        }

        return isHandledLocaly;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}

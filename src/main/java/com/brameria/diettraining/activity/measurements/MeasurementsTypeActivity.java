/*
 * Hosts the measurement type list fragment and reloads it whenever the add, change or delete
 * dialog for a type is dismissed. The fragment is created once and found by tag after recreation,
 * so the dialog callbacks reach the fragment that is in the container. The menu's new item opens
 * the add dialog; other items go to the superclass.
 */
package com.brameria.diettraining.activity.measurements;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import com.brameria.diettraining.ProtectedActivity;
import com.brameria.diettraining.R;

public class MeasurementsTypeActivity extends ProtectedActivity implements AddMeasurementTypeDialog.OnAddMeasurementTypeDismissedListener, ChangeMeasurementTypeDialog.OnChangeMeasurementTypeDismissedListener, ChangeMeasurementTypeDialog.OnDeleteMeasurementTypeDismissedListener {

    LayoutInflater inflater;
    FragmentManager fragmentManager;

    MeasurementTypeFragment typeFragment;

    @Override
    public void onAddMeasurementTypeDismissed() {
        typeFragment.reloadList();
    }

    @Override
    public void onChangeMeasurementTypeDismissed() {
        typeFragment.reloadList();
    }

    /**
     * Like the other two dialog callbacks, reloads the list after the dialog closes.
     */
    @Override
    public void onDismissed() {
        typeFragment.reloadList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurements_type);
        fragmentManager = getSupportFragmentManager();
        inflater = getLayoutInflater();

        // On recreation the fragment manager restores the fragment, so it is fetched by tag
        // instead of added again; the callbacks above need typeFragment set either way.
        if (savedInstanceState != null) {
            typeFragment = (MeasurementTypeFragment)getSupportFragmentManager().findFragmentByTag("measurement_type_fragment");
        } else {
            typeFragment = new MeasurementTypeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, typeFragment, "measurement_type_fragment").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.measurements_type, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandledLocaly = false;
        int id = item.getItemId();

        // Only the new item is handled here; every other item falls through to the superclass
        // below.
        if (id == R.id.action_new) {
            new AddMeasurementTypeDialog()
                    .show(fragmentManager, "add_measurement_type_dialog");
            isHandledLocaly = true;
        }

        if (!isHandledLocaly) isHandledLocaly = super.onOptionsItemSelected(item);
        return isHandledLocaly;
    }
}

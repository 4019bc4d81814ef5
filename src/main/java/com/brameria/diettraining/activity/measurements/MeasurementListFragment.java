/*
 * Lists every date that has measurements and offers, per date, either deleting that date's data or
 * opening its details. The dates are loaded in onCreate, and because the instance is retained,
 * onActivityCreated rebuilds the labels from the same list after recreation. Deleting removes the
 * weight record and the measurements, reloads the list and resets the "weight" preference to the
 * newest remaining weight. Details replace this list with a MeasurementDetailDialog on the back
 * stack. onResume expects a MeasurementActivity host.
 */
package com.brameria.diettraining.activity.measurements;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.MeasurementDao;
import com.brameria.diettraining.database.WeightDao;
import com.brameria.diettraining.database.models.WeightRecord;
import com.brameria.diettraining.utils.ActionCallback;
import com.brameria.diettraining.utils.ConfirmDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasurementListFragment extends ListFragment {
    /**
     * Index i matches dateLabels[i] and the list row at position i, which is how a click finds its
     * date.
     */
    List<Date> dates;
    ArrayAdapter<String> adapter;
    DecimalFormat decimalFormat = new DecimalFormat();
    List<String> dateLabels = new ArrayList<String>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy");

    public MeasurementListFragment() {
        // The preference weight is written with at most one fraction digit. For example, 72.46
        // becomes 72.5 in the default locale's format.
        decimalFormat.setMaximumFractionDigits(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_list_with_empty_plus_view, null);
        return rootView;
    }

    /**
     * Re-reads the dates and refills the labels. A new adapter is set so the list shows the
     * result.
     */
    public void reloadList() {
        dates = MeasurementDao.getAllMeasurementDates(getActivity());
        dateLabels.clear();
        for (Date date : dates) {
            dateLabels.add(dateFormat.format(date));
        }
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, dateLabels);
        setListAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retained across recreation, so dates loaded here survive and onActivityCreated only
        // rebuilds the labels.
        setRetainInstance(true);
        dates = MeasurementDao.getAllMeasurementDates(getActivity());
        super.onCreate(savedInstanceState);
    }


    // Offers removing the measurements of the date or showing their details
    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.chose_option);
        builder.setItems(R.array.chose_measurement_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // which is the index in chose_measurement_options: 0 deletes the date's data and 1
                // opens its details.
                switch (which) {
                    case 0:
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setCallback(new ActionCallback() {
                            @Override
                            public void onComplete() {
                                // The date's weight record is found with getLatestWeightBefore and
                                // deleted, then the measurements on that date are deleted.
                                WeightRecord weightRecord = WeightDao.getLatestWeightBefore(getActivity(), dates.get(position));
                                WeightDao.deleteWeight(getActivity(), weightRecord);
                                MeasurementDao.deleteMeasurementsOnDate(getActivity(), dates.get(position));
                                reloadList();
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                // After deleting, the preference is set to the weight of the
                                // newest record that remains.
                                sharedPreferences.edit().putString("weight", decimalFormat.format(WeightDao.getLatestWeight(getActivity()).getWeight())).commit();
                                dialog.dismiss();
                            }
                        });
                        confirmDialog.show(getFragmentManager(), "removing confrimation");
                        break;
                    case 1:
                        // The detail fragment gets the date as milliseconds under "date", the key
                        // it reads in onActivityCreated.
                        Fragment detailFragment = new MeasurementDetailDialog();
                        Bundle args = new Bundle();
                        args.putLong("date", dates.get(position).getTime());
                        detailFragment.setArguments(args);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // The first fragment the manager lists is removed and the detail fragment
                        // is added to the container. With the back stack entry, Back undoes both
                        // steps.
                        transaction.remove(getFragmentManager().getFragments().get(0));
                        transaction.add(R.id.container, detailFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;
                }
            }
        });
        AlertDialog alertMeasurement = builder.create();
        alertMeasurement.show();
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Rebuilds the labels from the retained dates.
        dateLabels.clear();
        for (Date date : dates) {
            dateLabels.add(dateFormat.format(date));
        }
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_view_item1, dateLabels);
        setListAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    // Updates the activity's title and shows its add action
    @Override
    public void onResume() {
        ((MeasurementActivity)getActivity()).setNewItemVisible(true);
        ((MeasurementActivity)getActivity()).setActivityTitle(getString(R.string.title_activity_measurement));
        super.onResume();
    }
}

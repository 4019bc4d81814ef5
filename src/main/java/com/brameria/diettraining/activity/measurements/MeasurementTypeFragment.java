package com.brameria.diettraining.activity.measurements;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.MeasurementTypeDao;
import com.brameria.diettraining.database.models.MeasurementType;
import com.brameria.diettraining.utils.TwoLineItem;
import com.brameria.diettraining.utils.TwoLineListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the measurement types with their units. Tapping one opens ChangeMeasurementTypeDialog for
 * it; the host reloads the list when that dialog reports a change.
 */
public class MeasurementTypeFragment extends ListFragment {
    List<MeasurementType> measurementTypes;

    /**
     * Re-reads the types. measurementTypes and the rows share indices, so a list position maps to
     * its type.
     */
    public void reloadList() {
        measurementTypes = MeasurementTypeDao.getAllMeasurementTypes(getActivity());
        List<TwoLineItem> items = new ArrayList<TwoLineItem>();
        for (MeasurementType type : measurementTypes) {
            items.add(new TwoLineItem(type.getName(), type.getUnit()));
        }
        setListAdapter(new TwoLineListAdapter(getActivity(), R.layout.layout_item_listview_2, items));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        args.putInt("measurement_type_id", measurementTypes.get(position).getId());
        ChangeMeasurementTypeDialog dialog = new ChangeMeasurementTypeDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "change_measurement_type_dialog");
    }
}

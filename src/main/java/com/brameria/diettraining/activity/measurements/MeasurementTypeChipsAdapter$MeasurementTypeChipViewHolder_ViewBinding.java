package com.brameria.diettraining.activity.measurements;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.brameria.diettraining.R;

/**
 * Binds the chip's text view into mChipText and clears it again. A second unbind throws because
 * target is already null.
 */
public class MeasurementTypeChipsAdapter$MeasurementTypeChipViewHolder_ViewBinding<T extends MeasurementTypeChipsAdapter.MeasurementTypeChipViewHolder> implements Unbinder {
    protected T target;

    public MeasurementTypeChipsAdapter$MeasurementTypeChipViewHolder_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.mChipText = finder.findRequiredViewAsType(source, R.id.cmn_chip_item_text, "field 'mChipText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mChipText = null;

        this.target = null;
    }
}

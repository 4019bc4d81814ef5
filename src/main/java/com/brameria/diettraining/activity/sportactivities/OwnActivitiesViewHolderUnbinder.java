/*
 * Binds the mName TextView of an OwnActivitiesAdapter.ViewHolder to android.R.id.text1 found in
 * the source. unbind clears that field and the held target, so a second unbind throws
 * IllegalStateException.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class OwnActivitiesViewHolderUnbinder<T extends OwnActivitiesAdapter.ViewHolder> implements Unbinder {
    protected T target;

    public OwnActivitiesViewHolderUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        target.mName = finder.findRequiredViewAsType(source, android.R.id.text1, "field 'mName'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mName = null;

        this.target = null;
    }
}

/*
 * Assigns the recycler, empty-message and progress views of an OwnSportActivitiesFragment from the
 * given source through the finder's required-view lookups. unbind sets all three fields back to
 * null and drops its own target reference. Because the target is dropped, calling unbind twice
 * throws IllegalStateException.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.brameria.diettraining.R;

public class OwnSportActivitiesFragmentUnbinder<T extends OwnSportActivitiesFragment> implements Unbinder {
    protected T target;

    public OwnSportActivitiesFragmentUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        target.mActivitiesList = finder.findRequiredViewAsType(source, R.id.activities_recycler, "field 'mActivitiesList'", RecyclerView.class);
        target.mEmptyView = finder.findRequiredView(source, R.id.empty_message, "field 'mEmptyView'");
        target.mProgress = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mActivitiesList = null;
        target.mEmptyView = null;
        target.mProgress = null;

        this.target = null;
    }
}

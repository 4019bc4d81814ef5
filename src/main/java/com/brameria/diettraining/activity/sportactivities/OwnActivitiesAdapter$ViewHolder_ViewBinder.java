/*
 * ButterKnife binder for the adapter's row holder: bind casts the untyped target to
 * OwnActivitiesAdapter.ViewHolder and returns the OwnActivitiesViewHolderUnbinder built from the
 * holder, finder and source.
 */
package com.brameria.diettraining.activity.sportactivities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OwnActivitiesAdapter$ViewHolder_ViewBinder implements ViewBinder {
  public Unbinder bindViewHolder(Finder finder, OwnActivitiesAdapter.ViewHolder viewHolder, Object source) {
    return new OwnActivitiesViewHolderUnbinder<>(viewHolder, finder, source);
  }

  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return bindViewHolder(finder, (OwnActivitiesAdapter.ViewHolder)target, source);
  }
}

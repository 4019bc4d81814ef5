/*
 * ButterKnife binder for the fragment: bind casts the untyped target to OwnSportActivitiesFragment
 * and returns the OwnSportActivitiesFragmentUnbinder built from the fragment, finder and source.
 */
package com.brameria.diettraining.activity.sportactivities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OwnSportActivitiesFragment_ViewBinder implements ViewBinder {
  public Unbinder bindFragment(Finder finder, OwnSportActivitiesFragment fragment, Object source) {
    return new OwnSportActivitiesFragmentUnbinder<>(fragment, finder, source);
  }

  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    return bindFragment(finder, (OwnSportActivitiesFragment)target, source);
  }
}

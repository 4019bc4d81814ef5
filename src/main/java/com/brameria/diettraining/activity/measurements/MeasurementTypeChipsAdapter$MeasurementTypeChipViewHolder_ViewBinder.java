/*
 * Binds a MeasurementTypeChipViewHolder for ButterKnife by creating the matching ViewBinding for
 * the holder, which is returned as the Unbinder that later releases the bound views.
 */
package com.brameria.diettraining.activity.measurements;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MeasurementTypeChipsAdapter$MeasurementTypeChipViewHolder_ViewBinder implements ViewBinder<MeasurementTypeChipsAdapter.MeasurementTypeChipViewHolder> {
  @Override
  public Unbinder bind(Finder finder, MeasurementTypeChipsAdapter.MeasurementTypeChipViewHolder target, Object source) {
    return new MeasurementTypeChipsAdapter$MeasurementTypeChipViewHolder_ViewBinding<>(target, finder, source);
  }
}

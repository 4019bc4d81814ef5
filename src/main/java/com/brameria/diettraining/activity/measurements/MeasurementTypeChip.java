package com.brameria.diettraining.activity.measurements;

import com.brameria.diettraining.database.models.MeasurementType;

/**
 * One chip of the chart screen: a measurement type, the colour of its line and whether the line is
 * shown.
 */
@lombok.Getter
@lombok.Builder
public class MeasurementTypeChip
{
    private final MeasurementType measurementType;
    @lombok.Setter
    private boolean selected;
    private final ChartColor color;
}

/*
 * Immutable measurement type with a name and a unit. Equality and hash code use only the id, so
 * two types with the same id count as equal even if their names or units differ.
 */
package com.brameria.diettraining.database.models;

@lombok.Value
@lombok.EqualsAndHashCode(of = "id")
public class MeasurementType
{
    private int id;
    private String name;
    private String unit;

    public MeasurementType(int id, String name, String unit)
    {
        this.id = id;
        this.name = name;
        this.unit = unit;
    }

    @Override
    public String toString()
    {
        return "MeasurementType(mId=" + id + ", mName=" + name + ", mUnit=" + unit + ")";
    }
}

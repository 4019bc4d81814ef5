/*
 * Immutable macro record made with Lombok: @Value makes the fields final and adds getters, equals
 * and hashCode, and @Builder adds MacrosBuilder. hasValues is true when the three gram counts sum
 * above zero, for example 0, 0 and 5 gives true. Both toString methods are written by hand.
 */
package com.brameria.diettraining.database.models;

import java.util.Date;

@lombok.Value
@lombok.Builder
public class Macros
{
    private int id;
    private Date date;
    private int bGrams;
    private int wGrams;
    private int tGrams;

    public boolean hasValues()
    {
        return bGrams+wGrams+tGrams > 0;
    }

    @Override
    public String toString()
    {
        return "Makro(mId=" + id + ", mDate=" + date + ", mBGrams=" + bGrams + ", mWGrams=" + wGrams
                + ", mTGrams=" + tGrams + ")";
    }

    public static class MacrosBuilder
    {
        @Override
        public String toString()
        {
            return "Makro.MakroBuilder(id=" + id + ", date=" + date + ", bGrams=" + bGrams + ", wGrams=" + wGrams
                    + ", tGrams=" + tGrams + ")";
        }
    }
}

/*
 * Holds two energy formulas. One gives the calories burned by an activity from its MET value, its
 * duration and the body weight. The other estimates daily energy from weight, height, age, sex and
 * an activity level.
 */
package com.brameria.diettraining.utils;

import android.content.Context;

import com.brameria.diettraining.database.models.WeightRecord;

public class CalorieCalculator {
    /**
     * Calculate calories.
     *
     * @param time    duration in minutes
     * @param met     metabolic equivalent task
     * @return kcal
     */
    @SuppressWarnings("SameParameterValue")
    public static double calculateCalories(Context context, int time, float met, WeightRecord record) {
        int hours = time / 60;
        // Splits the minutes into whole hours plus a fraction, so 90 minutes gives 1 + 0.5 = 1.5
        // hours. With met 8 and weight 70 that is 1.5 * 8 * 70 = 840.
        float rest = time - (hours * 60);
        rest = rest / 60;
        float all = (hours + rest) * met;
        double val = 0;
        try {
            val = NumberUtils.roundToOneDecimal(all * record.getWeight());
        } catch (Exception e) {
            val = 0;
        }
        return val;
    }

    public static int calculateEnergy(double weight, int height, int age, int activityLevel, boolean isMale) {
        // The cast to int truncates. For 80 kg, 180 cm and 30 years the sum is 799.2 + 1125 -
        // 147.6 = 1776.6, so 1776; a man then gets 1781.
        int energy = (int) (9.99F * weight + 6.25F * height - 4.92F * age);
        if (isMale) {
            energy += 5;
        }
        else {
            energy -= 161;
        }

        // Each compound multiply truncates back to int, so level 0 turns 1781 into 2493. Levels
        // outside 0 to 6 leave the value unscaled.
        switch (activityLevel) {
            case 0:
                energy *= 1.4F;
                break;
            case 1:
                energy *= 1.5F;
                break;
            case 2:
                energy *= 1.6F;
                break;
            case 3:
                energy *= 1.7F;
                break;
            case 4:
                energy *= 1.8F;
                break;
            case 5:
                energy *= 1.9;
                break;
            case 6:
                energy *= 2.0;
                break;
        }

        return energy;
    }
}

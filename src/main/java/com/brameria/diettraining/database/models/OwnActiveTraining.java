/*
 * Immutable record of one training session of an own activity: calories, minutes and date. Its
 * toBuilder makes changed copies.
 */
package com.brameria.diettraining.database.models;

import java.util.Date;

@lombok.Value
@lombok.Builder(toBuilder = true)
public class OwnActiveTraining
{
    private int id;
    private OwnSportActivity ownSportActivity;
    private float lostCalories;
    private int timeMinutes;
    private Date date;
}

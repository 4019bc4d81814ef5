/*
 * Immutable id and name, built through Lombok's builder.
 */
package com.brameria.diettraining.database.models;

@lombok.Builder
@lombok.Value
public class OwnSportActivity
{
    private int id;
    private String name;
}

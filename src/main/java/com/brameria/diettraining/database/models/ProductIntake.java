/*
 * One amount of a product eaten on a date within a MealType. Only the weight can change after
 * construction; the product, date and meal type are fixed, and the id is read through getId.
 */
package com.brameria.diettraining.database.models;

import java.util.Date;

public class ProductIntake
{
    private int id;
    private Product product;
    private int weight;
    private Date date;

    private MealType mealType;

    public ProductIntake(int id, Product product, int weight, Date date, MealType mealType)
    {
        this.id = id;
        this.product = product;
        this.weight = weight;
        this.date = date;
        this.mealType = mealType;
    }

    public int getId() {
        return id;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public Product getProduct() {
        return product;
    }

    public int getWeight() {
        return weight;
    }

    public Date getDate() {
        return date;
    }

    public MealType getMealType() {
        return mealType;
    }
}

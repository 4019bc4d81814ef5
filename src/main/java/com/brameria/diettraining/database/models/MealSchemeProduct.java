/*
 * One product in a meal scheme, with its weight. Only the weight can change after construction. It
 * is Serializable so it can be serialized along with its MealScheme.
 */
package com.brameria.diettraining.database.models;

import java.io.Serializable;

public class MealSchemeProduct implements Serializable
{
    private int id;
    private Product product;
    private int weight;

    public MealSchemeProduct(int id, Product product, int weight)
    {
        this.id = id;
        this.product = product;
        this.weight = weight;
    }

    public int getId()
    {
        return id;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    public Product getProduct() {
        return product;
    }

    public int getWeight() {
        return weight;
    }
}

/*
 * A food product with a category, a name, a kcal value, protein, fat and carbohydrate values, and
 * a flag saying whether it is own. None of these fields can change after construction. It is
 * Serializable, so its ProductCategory is serialized with it.
 */
package com.brameria.diettraining.database.models;

import java.io.Serializable;

public class Product implements Serializable
{
    private int id;
    private ProductCategory productCategory;
    private String name;
    private boolean isOwn;
    private float kcal;
    /**
     * The constructor stores protein, fat and carbs into B, W and T in that order, and getProtein,
     * getFat and getCarbs read them back the same way; these mappings must stay aligned.
     */
    private float B;
    private float W;
    private float T;

    /**
     * The isOwn flag comes last here, even though it sits before kcal among the fields.
     */
    public Product(int id, ProductCategory productCategory, String name, float kcal, float protein, float fat, float carbs, boolean isOwn) {
        this.id = id;
        this.productCategory = productCategory;
        this.name = name;
        this.isOwn = isOwn;
        this.kcal = kcal;
        B = protein;
        W = fat;
        T = carbs;
    }

    public boolean isOwn() {
        return isOwn;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public float getKcal() {
        return kcal;
    }

    public float getProtein() {
        return B;
    }

    public float getFat() {
        return W;
    }

    public float getCarbs() {
        return T;
    }
}

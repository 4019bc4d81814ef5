package com.brameria.diettraining.activity.products;

/**
 * One row of a product list: the product id, the shown title and the values per 100 g.
 */
public class ProductItem {
    private int id;
    private String title;
    private float kcal;
    private float protein;
    private float fat;
    private float carbs;

    public ProductItem(int id, String title, float kcal, float protein, float fat, float carbs) {
        this.id = id;
        this.title = title;
        this.kcal = kcal;
        this.protein = protein;
        this.fat = fat;
        this.carbs = carbs;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public float getKcal() {
        return kcal;
    }

    public float getProtein() {
        return protein;
    }

    public float getFat() {
        return fat;
    }

    public float getCarbs() {
        return carbs;
    }
}

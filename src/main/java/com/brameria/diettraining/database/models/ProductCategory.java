/*
 * A product category that can point to a parent category. Only the parent can be changed after
 * construction, through setParent, so a chain can be linked up after the objects exist.
 */
package com.brameria.diettraining.database.models;

import java.io.Serializable;

public class ProductCategory implements Serializable
{
    private int id;
    private ProductCategory parent;
    private String name;

    public ProductCategory(int id, ProductCategory parent, String name) {
        this.id = id;
        this.parent = parent;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setParent(ProductCategory parent) {
        this.parent = parent;
    }

    public ProductCategory getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }
}

/*
 * A named meal scheme made of products with weights, held as a list of MealSchemeProduct. It
 * implements Serializable, which works because MealSchemeProduct, Product and ProductCategory do
 * too. The name and the list can be replaced, while the id cannot.
 */
package com.brameria.diettraining.database.models;

import java.io.Serializable;
import java.util.List;

public class MealScheme implements Serializable
{
    private int id;
    private String name;

    private List<MealSchemeProduct> schemeProductList;

    public MealScheme(int id, String name, List<MealSchemeProduct> schemeProductList)
    {
        this.id = id;
        this.name = name;
        this.schemeProductList = schemeProductList;
    }

    public int getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSchemeProductList(List<MealSchemeProduct> schemeProductList)
    {
        this.schemeProductList = schemeProductList;
    }

    public String getName() {
        return name;
    }

    public List<MealSchemeProduct> getSchemeProductList() {
        return schemeProductList;
    }
}

/*
 * Lists the products of one meal scheme; each row shows the product name with its category, the
 * calories, protein, fat and carbs for the weight used in the scheme, and that weight. The adapter
 * keeps the same list object it hands to ArrayAdapter, and setProducts refills that object in
 * place so both stay in step. Nutrient amounts are computed in getView on every bind rather than
 * cached.
 */
package com.brameria.diettraining.activity.mealscheme;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.MealSchemeProduct;

import java.text.DecimalFormat;
import java.util.List;

public class MealSchemeProductAdapter extends ArrayAdapter<MealSchemeProduct> {

    private final Context context;
    private List<MealSchemeProduct> products;

    DecimalFormat formatter = new DecimalFormat();

    public MealSchemeProductAdapter(Context context, int resource, List<MealSchemeProduct> products) {
        super(context, resource, products);
        this.context = context;
        // Same list object as the superclass holds, so clearing and refilling it in setProducts
        // also changes what ArrayAdapter counts.
        this.products = products;
        formatter.setMaximumFractionDigits(1);
        // Logs each product's name at debug level, using its id as the log tag.
        for(MealSchemeProduct product : this.products)
            Log.d(""+product.getId(), product.getProduct().getName());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The argument must be a different list object than the one held: the held list is cleared
     * first, so passing that same list would leave it empty and nothing would be copied back.
     */
    public void setProducts(List<MealSchemeProduct> products) {
        this.products.clear();
        for(MealSchemeProduct p : products)
            this.products.add(p);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_product_item, parent, false);
        }

        // Products without a category are labeled with the own-products category string, so the
        // title reads "name (category)".
        String catName = (products.get(position).getProduct().getProductCategory() == null) ? getContext().getString(R.string.own_products_category_name) : products.get(position).getProduct().getProductCategory().getName();
        ((TextView)view.findViewById(R.id.title)).setText(products.get(position).getProduct().getName() + " (" +  catName + ")" );

        TextView calories = (TextView)view.findViewById(R.id.kcal_value);
        TextView protein = (TextView)view.findViewById(R.id.b_value);
        TextView fat = (TextView)view.findViewById(R.id.w_value);
        TextView carbs = (TextView)view.findViewById(R.id.t_value);
        TextView weight = (TextView)view.findViewById(R.id.kcal_title_in_field);
        String weightUnitShort = " " + context.getString(R.string.weight_unit_short);

        // nutrient values are per 100 g of product
        calories.setText(formatter.format(products.get(position).getProduct().getKcal() * products.get(position).getWeight() / 100.0f));
        // Same per-100 g scaling as the line above; e.g. 9 g protein per 100 g at 200 g shows 18,
        // with at most one decimal kept by the formatter.
        protein.setText(formatter.format(products.get(position).getProduct().getProtein() * products.get(position).getWeight() / 100.0f));
        fat.setText(formatter.format(products.get(position).getProduct().getFat() * products.get(position).getWeight() / 100.0f));
        carbs.setText(formatter.format(products.get(position).getProduct().getCarbs() * products.get(position).getWeight() / 100.0f));
        // The weight goes through the same one-decimal formatter, so a whole number shows with no
        // decimals, followed by a space and the short weight unit.
        weight.setText(formatter.format(products.get(position).getWeight()) + weightUnitShort);


        return view;
    }

}

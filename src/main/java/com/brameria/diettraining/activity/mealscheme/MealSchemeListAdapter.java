/*
 * Shows one row per meal scheme with its summed calories, protein, fat, carbs and total weight,
 * and lets callers rename or delete schemes, writing each change through MealSchemeDao. setSchemes
 * builds one NutritionTotals entry per scheme, kept at the same index as its scheme so getView can
 * read both by position. renameScheme, removeScheme and remove change the in-memory list and the
 * database, then refresh the list view. Totals are computed only in setSchemes, so a change to the
 * products inside a scheme shows only after setSchemes is called again.
 */
package com.brameria.diettraining.activity.mealscheme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.MealSchemeDao;
import com.brameria.diettraining.database.models.MealScheme;
import com.brameria.diettraining.database.models.MealSchemeProduct;
import com.brameria.diettraining.utils.NumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MealSchemeListAdapter extends ArrayAdapter {

    private final Context context;
    private List<MealScheme>  schemes;
    /**
     * Parallel to schemes: totals.get(i) belongs to schemes.get(i), so any add or remove on one
     * list must be mirrored on the other, or getView shows another scheme's totals or runs past
     * the end.
     */
    private List<NutritionTotals>  totals = new ArrayList<>();
    private DecimalFormat formatter = new DecimalFormat();


    /**
     * The same list is handed to ArrayAdapter, but rows are counted from the list setSchemes was
     * last given. The formatter keeps at most one fractional digit, so 12.34 is shown as "12.3".
     */
    public MealSchemeListAdapter(Context context, int resource, List schemes) {
        super(context, resource, schemes);
        this.context = context;
        formatter.setMaximumFractionDigits(1);
        setSchemes(schemes);
    }

    /**
     * position indexes the list last given to setSchemes. The name is set in memory first and that
     * same object is then written to the database; totals are left alone since a rename does not
     * change them.
     */
    public void renameScheme(int position, String name) {
        MealScheme scheme = schemes.get(position);
        scheme.setName(name);
        MealSchemeDao.updateScheme(getContext(), scheme);
        notifyDataSetChanged();
    }

    public void removeScheme(MealScheme scheme) {
        // The index is read before removal so the totals entry at the same position can be dropped
        // afterwards. The scheme must be in the list: for an absent scheme indexOf gives -1 and
        // totals.remove(-1) throws before the database is touched.
        int index = schemes.indexOf(scheme);
        schemes.remove(scheme);
        totals.remove(index);
        MealSchemeDao.deleteScheme(getContext(), scheme);
        notifyDataSetChanged();
    }


    public void setSchemes(List<MealScheme> schemes) {
        this.schemes = schemes;
        totals.clear();
        // Each product's nutrient times its weight in grams is rounded to one decimal before
        // summing, and the sum is divided by 100 only at the end; e.g. 52 kcal per 100 g at 150 g
        // adds 7800.0, shown as 78.
        for (MealScheme scheme : this.schemes) {
            // nutrient values are per 100 g of product, so sums are divided by 100
            double calories = 0, protein = 0, fat = 0, carbs = 0; int totalWeight = 0;
            for (MealSchemeProduct p : scheme.getSchemeProductList()) {
                calories += NumberUtils.roundToOneDecimal(p.getProduct().getKcal() * p.getWeight());
                protein += NumberUtils.roundToOneDecimal(p.getProduct().getProtein() * p.getWeight());
                fat += NumberUtils.roundToOneDecimal(p.getProduct().getFat() * p.getWeight());
                carbs += NumberUtils.roundToOneDecimal(p.getProduct().getCarbs() * p.getWeight());
                totalWeight += p.getWeight();
            }
            totals.add(new NutritionTotals(calories/100.0, protein/100.0, fat/100.0, carbs/100.0, totalWeight));
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Counts from the list setSchemes last stored, not from ArrayAdapter's own list, so rows
        // follow setSchemes even when it is given a different list object than the constructor.
        return schemes.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the scheme's database id, which together with hasStableIds lets the list view
        // track a scheme's row across refreshes.
        return schemes.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a null view is inflated; a recycled row is reused, and every field below is set on
        // each bind so no text from an earlier scheme remains.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_product_item, parent, false);
        }

        ((TextView)view.findViewById(R.id.title)).setText(schemes.get(position).getName());

        TextView calories = (TextView)view.findViewById(R.id.kcal_value);
        TextView protein = (TextView)view.findViewById(R.id.b_value);
        TextView fat = (TextView)view.findViewById(R.id.w_value);
        TextView carbs = (TextView)view.findViewById(R.id.t_value);
        // In the shared row layout the kcal_title_in_field view holds the scheme's total weight,
        // written as the whole number, a space and the short weight unit.
        TextView totalWeight = (TextView)view.findViewById(R.id.kcal_title_in_field);
        String weightUnitShort = " " + context.getString(R.string.weight_unit_short);

        calories.setText(formatter.format(totals.get(position).getCalories()));
        protein.setText(formatter.format(totals.get(position).getProtein()));
        fat.setText(formatter.format(totals.get(position).getFat()));
        carbs.setText(formatter.format(totals.get(position).getCarbs()));
        totalWeight.setText(String.valueOf(totals.get(position).getWeight()) + weightUnitShort);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void remove(Object object) {
        removeScheme((MealScheme)object);
    }

    /**
     * Sums for one scheme. weight holds the total weight in grams.
     */
    private class NutritionTotals {
        /**
         * The values are already divided by 100, so each is the amount for the whole scheme rather
         * than per 100 g.
         */
        double calories, protein, fat, carbs; int weight;

        public NutritionTotals(double calories, double protein, double fat, double carbs, int weight) {
            this.calories = calories;
            this.protein = protein;
            this.fat = fat;
            this.carbs = carbs;
            this.weight = weight;
        }

        public double getCalories() {
            return calories;
        }

        public double getProtein() {
            return protein;
        }

        public double getFat() {
            return fat;
        }

        public double getCarbs() {
            return carbs;
        }

        public int getWeight() {
            return weight;
        }
    }
}

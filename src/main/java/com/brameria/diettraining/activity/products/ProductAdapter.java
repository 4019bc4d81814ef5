/*
 * Binds ProductItem rows to layout_product_item, showing each item's title and its kcal, protein,
 * fat and carb values with at most one fractional digit. Row ids are list positions and are
 * reported as unstable.
 */
package com.brameria.diettraining.activity.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brameria.diettraining.R;

import java.text.DecimalFormat;
import java.util.List;

public class ProductAdapter extends ArrayAdapter<ProductItem>{
    private final List<ProductItem> items;
    Context context;
    /**
     * Shared by every row; with the fraction limit set in the constructor, 12.345 shows as 12.3
     * and 5.0 as 5.
     */
    DecimalFormat format = new DecimalFormat();
    public ProductAdapter(Context context, int resource, List<ProductItem> objects) {
        super(context, resource, objects);
        items = objects;
        this.context = context;
        format.setMaximumFractionDigits(1);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position itself, so the third row has id 2.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when the ListView has no recycled one to pass in.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_product_item, parent, false);

        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(items.get(position).getTitle());
        TextView B_field = (TextView) convertView.findViewById(R.id.b_value);
        TextView W_field = (TextView) convertView.findViewById(R.id.w_value);
        TextView T_field = (TextView) convertView.findViewById(R.id.t_value);
        TextView K_field = (TextView) convertView.findViewById(R.id.kcal_value);

        // All four values are set on every call, because a recycled row still holds the previous
        // item's numbers.
        K_field.setText(format.format(items.get(position).getKcal()));
        B_field.setText(format.format(items.get(position).getProtein()));
        W_field.setText(format.format(items.get(position).getFat()));
        T_field.setText(format.format(items.get(position).getCarbs()));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Position ids move when a row is added or removed.
        return false;
    }
}

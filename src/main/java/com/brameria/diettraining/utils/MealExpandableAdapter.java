/*
 * Adapts meal groups and their product intakes to an ExpandableListView. Groups are looked up by
 * position in groups, and their children by group id in childrenByGroup. A group with no intakes
 * is expected to hold one placeholder intake whose id is -1, which renders as a footer row instead
 * of product data. Group rows show the title and the total kcal from getGroupKcal; child rows show
 * the product name, its kcal and its weight.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.ProductIntake;

import java.text.DecimalFormat;
import java.util.List;

public class MealExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<MealGroup> groups;
	/**
	 * Keyed by MealGroup.getId(), not by position. Every group id must map to a non-empty list,
	 * since counts and kcal totals read it directly.
	 */
	private SparseArray<List<ProductIntake>> childrenByGroup;
	/**
	 * Used for each product's kcal, which shows at most one decimal, such as 16.5.
	 */
	private DecimalFormat oneDecimalFormat = new DecimalFormat();
	/**
	 * Used for group totals. DecimalFormat rounds half-even by default, so 316.5 shows as 316.
	 */
	private DecimalFormat wholeNumberFormat = new DecimalFormat();

	public MealExpandableAdapter(Context context, List<MealGroup> groups, SparseArray<List<ProductIntake>> childrenByGroup) {
		this.context = context;
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
        oneDecimalFormat.setMaximumFractionDigits(1);
        wholeNumberFormat.setMaximumFractionDigits(0);
	}

    /**
     * Kcal values are per 100 units of weight: the method sums weight times kcal, divides by 100,
     * then rounds up to one decimal. Example: 150 at 200 kcal plus 50 at 33 kcal gives (30000 +
     * 1650) / 100 = 316.5. A placeholder-only group yields 0.
     */
    public double getGroupKcal(int groupPosition) {
        double kcal = 0;
        List<ProductIntake> productIntakes = childrenByGroup.get(((MealGroup) getGroup(groupPosition)).getId());
        //check if placeholder is inserted for empty group
        if (productIntakes.get(0).getId() == -1)
                productIntakes = null;
        if (productIntakes != null) {
                float kcalSum = 0;
                for (ProductIntake productIntake : productIntakes) {
                    float weight = productIntake.getWeight();
                    kcalSum += (weight * productIntake.getProduct().getKcal());
                }
                kcal = kcalSum / 100f;
            kcal = NumberUtils.roundToOneDecimal(kcal);
        }
        return kcal;
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenByGroup.get(groups.get(groupPosition).getId())
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ProductIntake productIntake = (ProductIntake) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.layout_diet_child_item, null);
		}
		LinearLayout footer = (LinearLayout) convertView.findViewById(R.id.diet_child_footer);
		LinearLayout filled = (LinearLayout) convertView.findViewById(R.id.filledLayout);

        // Both layouts are set on every call, because a recycled view may come from a placeholder
        // row or from a product row.
        if (productIntake.getId() == -1) {
            filled.setVisibility(View.GONE);
            footer.setVisibility(View.VISIBLE);
        } else {
            filled.setVisibility(View.VISIBLE);
            footer.setVisibility(View.GONE);

            TextView name = (TextView) filled
                    .findViewById(R.id.product_title_item);

            if (name != null) {
                name.setText(productIntake.getProduct().getName());
            }

            TextView kcal = (TextView) filled
                    .findViewById(R.id.kcal_field);

            if (kcal != null) {
                // A weight of 50 for a product with 33 kcal shows 16.5.
                kcal.setText(oneDecimalFormat.format((productIntake.getWeight() * productIntake.getProduct().getKcal())/100f));
            }

            TextView weight = (TextView) filled
                    .findViewById(R.id.weight_field);
            if (weight != null) {
                weight.setText(productIntake.getWeight() + " "
                        + context.getResources().getString(R.string.weight_unit_short));
            }
        }
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A placeholder-only group counts 1, so it still expands to show its footer row.
		return childrenByGroup.get(groups.get(groupPosition).getId()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.layout_diet_group_item, null);
		}

		TextView mealLabel = (TextView) convertView.findViewById(R.id.meal_label);

        mealLabel.setText(((MealGroup) getGroup(groupPosition)).getTitle());

        //set kcal
        TextView kcalLabel = (TextView) convertView.findViewById(R.id.kcal_value);
        // Recomputed on every bind from the current children, so it stays in step after setData.
        kcalLabel.setText(wholeNumberFormat.format(getGroupKcal(groupPosition)));

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * Replaces both collections together, since lookups pair group ids with the map, and then
	 * redraws the list.
	 */
	public void setData(List<MealGroup> groups, SparseArray<List<ProductIntake>> childrenByGroup) {
		this.groups = groups;
		this.childrenByGroup = childrenByGroup;
		notifyDataSetChanged();
	}

}

/*
 * Array adapter that shows each TwoLineItem as a row, with its title above its description, and
 * reuses recycled rows. Item ids are list positions.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brameria.diettraining.R;

import java.util.List;

public class TwoLineListAdapter extends ArrayAdapter<TwoLineItem> {

	private final Context context;
	/**
	 * The same list passed to the ArrayAdapter superclass; getView reads rows from it directly.
	 */
	private List<TwoLineItem> items;

	public TwoLineListAdapter(Context context, int resourceId, 
			List<TwoLineItem> items){
		super(context, resourceId, items);
		this.items = items;
		this.context = context;
	}
	
	 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;

		if(convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent but without attaching gives the row the parent's layout
			// parameters; the list view attaches the row itself.
			view = inflater.inflate(R.layout.layout_item_listview_2, parent, false);
		}

		TextView titleView = (TextView)  view.findViewById(R.id.listView2Title);
		TextView descView = (TextView)  view.findViewById(R.id.listView2Desc);

		titleView.setText(items.get(position).getTitle());
		descView.setText(items.get(position).getDescription());
		return view;
	}

    @Override
    public boolean hasStableIds() {
        return true;
    }
}

/*
 * Shows the user's own sport activities as one-line rows holding each name, and passes a tap or
 * long press on a row to the listener with the item under it. The adapter keeps the list it is
 * given and indexes it by position both when binding and when handling clicks. So the list must
 * not change without the adapter being told.
 */
package com.brameria.diettraining.activity.sportactivities;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.OwnSportActivity;

import java.util.List;

public class OwnActivitiesAdapter extends RecyclerView.Adapter {

    private final List<OwnSportActivity> items;
    private final OnItemActionListener listener;

    public interface OnItemActionListener {

        void onItemClick(OwnSportActivity activity);

        void onItemLongClick(OwnSportActivity activity);
    }

    public OwnActivitiesAdapter(List<OwnSportActivity> items, OnItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_recycler_view_item1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Receives the cast holder from onBindViewHolder; the name goes into the row layout's text1
     * view, which ButterKnife binds.
     */
    public void bindViewHolder(ViewHolder holder, int position) {
        final OwnSportActivity item = items.get(position);
        holder.getTextView().setText(item.getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so its listeners read the enclosing adapter's items and listener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(android.R.id.text1)
        TextView mName;

        public ViewHolder(View view) {
            super(view);
            // Binds mName before the listeners are set, so getTextView returns the row's text view
            // once construction ends.
            ButterKnife.bind(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when getAdapterPosition() returns NO_POSITION, so items is
                    // only indexed with a valid value.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        OwnActivitiesAdapter.this.listener.onItemClick(items.get(getAdapterPosition()));
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when the item was passed on, so a press on a row with no
                    // adapter position is not consumed.
                    boolean handled = false;
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        OwnActivitiesAdapter.this.listener.onItemLongClick(items.get(getAdapterPosition()));
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        public TextView getTextView() {
            return mName;
        }
    }
}

/*
 * Shows one selectable chip per measurement type in a RecyclerView, each labeled with the type's
 * name and unit and colored by its position. The adapter holds the selection state in its chips
 * list; a click is only reported to the listener, which decides whether to call setChipSelected.
 * getSelectedChips lets the caller read the current selection, for example to build a chart.
 */
package com.brameria.diettraining.activity.measurements;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.brameria.diettraining.R;
import com.brameria.diettraining.database.models.MeasurementType;

import java.util.ArrayList;
import java.util.List;

public class MeasurementTypeChipsAdapter extends RecyclerView.Adapter {

    private final List<MeasurementTypeChip> chips;
    private final OnChipClickListener listener;


    public MeasurementTypeChipsAdapter(List<MeasurementType> measurementTypes, OnChipClickListener listener) {
        // Chip i gets ChartColor.forPosition(i), so colors follow the input order and the tenth
        // type reuses the first color; every chip starts unselected.
        chips = new ArrayList<>(measurementTypes.size());
        for (int i = 0; i < measurementTypes.size(); i++) {
            chips.add(
                    MeasurementTypeChip.builder()
                            .measurementType(measurementTypes.get(i))
                            .selected(false)
                            .color(ChartColor.forPosition(i))
                            .build()
            );
        }
        this.listener = listener;
    }

    public MeasurementTypeChipViewHolder createChipViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_chip_item, parent, false);
        return new MeasurementTypeChipViewHolder(itemView, listener);
    }

    /**
     * Keeps list order, so the selected chips come out in the same order as the types given to the
     * constructor.
     */
    public List<MeasurementTypeChip> getSelectedChips() {
        return FluentIterable.from(chips).filter(new Predicate<MeasurementTypeChip>() {
            @Override
            public boolean apply(MeasurementTypeChip chip) {
                return chip.isSelected();
            }
        }).toList();
    }

    public void setChipSelected(int index, boolean isSelected) {
        // Out-of-range indexes are ignored, so selecting index 0 of an empty list does nothing.
        if (index >= 0 && index < chips.size()) {
            chips.get(index).setSelected(isSelected);
            notifyItemChanged(index);
        }
    }

    public void bindChip(MeasurementTypeChipViewHolder holder, int position) {
        final MeasurementTypeChip chip = chips.get(position);
        // Text, background and selected state are all set on every bind, so a recycled holder
        // carries nothing over from its previous chip.
        holder.mChipText.setText(chip.getMeasurementType().getName() + " [" + chip.getMeasurementType().getUnit() + "]");
        holder.mChipText.setBackgroundResource(chip.getColor().getChipDrawableRes());
        holder.mChipText.setSelected(chip.isSelected());
    }

    @Override
    public int getItemCount() {
        return chips.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChip((MeasurementTypeChipViewHolder)holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChipViewHolder(parent, viewType);
    }

    /**
     * An inner class so its click handler can read the adapter's chips list at the holder's
     * current position.
     */
    public class MeasurementTypeChipViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cmn_chip_item_text)
        TextView mChipText;

        public MeasurementTypeChipViewHolder(View itemView, final OnChipClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder whose item was removed or is not yet laid out reports NO_POSITION;
                    // indexing chips with it would throw, so such clicks are dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        MeasurementTypeChip chip = chips.get(getAdapterPosition());
                        listener.onChipClick(chip, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnChipClickListener {
        void onChipClick(MeasurementTypeChip chip, int index);
    }
}

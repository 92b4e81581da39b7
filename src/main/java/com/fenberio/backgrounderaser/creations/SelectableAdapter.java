/*
 * Base adapter that answers whether a position is selected by checking the keys of a sparse array.
 */
package com.fenberio.backgrounderaser.creations;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = "SelectableAdapter";

    private SparseBooleanArray selected;

    public SelectableAdapter() {
        selected = new SparseBooleanArray();
    }

    public boolean isSelected(int i) {

        // The int is boxed to Integer, so contains compares values, not list indexes.
        return getSelectedPositions().contains(i);
    }

    public List<Integer> getSelectedPositions() {
        // Keys come out in ascending order, because SparseBooleanArray keeps them sorted.
        List<Integer> items = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            items.add(selected.keyAt(i));
        }
        return items;
    }
}

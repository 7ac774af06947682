/*
 * Shows a list of strings as checkboxes where a click leaves at most one box ticked. Binding ticks
 * only the row at selectedPosition. Each click clears checkedList, stores the clicked row's text
 * if its box is now ticked (or resets the position to -1 if it was unticked), then rebinds every
 * row so any earlier tick disappears. Callers read the choice from the public checkedList.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.company.qbucks.R;

import java.util.ArrayList;
import java.util.List;

public class SingleLanguageSelectionAdapter extends RecyclerView.Adapter<SingleLanguageSelectionAdapter.MyViewHolder> {
    public List<String> itemList;
    /**
     * Cleared on every click, so after any click it holds the one chosen text or nothing.
     */
    public ArrayList<String> checkedList = new ArrayList<String>();
    private Context context;
    /**
     * -1 means no row is ticked; the ticks shown on screen come only from this value, not from
     * checkedList.
     */
    private int selectedPosition = -1;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);

            checkBox = (CheckBox) view.findViewById(R.id.chBox);

        }

    }


    public SingleLanguageSelectionAdapter(Context context, List<String> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public SingleLanguageSelectionAdapter(Context context, List<String> itemList, ArrayList<String> checkedList) {
        this.context = context;
        this.itemList = itemList;
        // Kept by reference, so the caller's list is the one that clicks clear and refill.
        this.checkedList = checkedList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_selector_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.checkBox.setText(itemList.get(position));
        // Set on every bind because a recycled holder still carries the tick state of the row it
        // showed before.
        if (position == selectedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedList.clear();
                // The checkbox has already toggled before onClick runs, so this reads the new
                // state: clicking the ticked row unticks it and sets the position back to -1.
                if (holder.checkBox.isChecked()) {
                    selectedPosition = position;
                    checkedList.add(itemList.get(selectedPosition));
                } else {
                    selectedPosition = -1;
                }
                // Rebinding all rows clears the tick on the previously selected row and refreshes
                // the positions captured by each listener.
                notifyDataSetChanged();
            }

        });

    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }
}

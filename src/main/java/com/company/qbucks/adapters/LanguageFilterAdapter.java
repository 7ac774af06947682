/*
 * Shows each string in a list as a labelled checkbox and records the ticked strings in
 * checkedList, which callers can read directly as the selection. On each bind the checkbox is set
 * from checkedList and then given a listener that adds or removes that row's string.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.company.qbucks.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageFilterAdapter extends RecyclerView.Adapter<LanguageFilterAdapter.MyViewHolder> {

    public List<String>itemList;
    private Context context;
    /**
     * Starts empty for the two-argument constructor, so every row first binds unticked.
     */
    public ArrayList<String> checkedList = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder{

        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            checkBox=(CheckBox)view.findViewById(R.id.chBox);
        }
    }
    public LanguageFilterAdapter(Context context, List<String> itemList) {
        this.context = context;
        this.itemList = itemList;

    }
    /**
     * The selection list is kept by reference, so ticking a box changes the caller's list too.
     * With null, check states are not restored on bind until the first tick starts a new list.
     */
    public LanguageFilterAdapter(Context context, List<String> itemList, ArrayList<String> selectedList) {
        this.context = context;
        this.itemList = itemList;
        this.checkedList=selectedList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_selector_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.checkBox.setText(itemList.get(position));
        // The old listener must be removed before setChecked, or restoring state on a recycled
        // holder would fire the previous row's listener and add or remove the wrong string.
        holder.checkBox.setOnCheckedChangeListener(null);
        if(null!=checkedList)
        {
            // Matching is by string equality, so two rows with the same text share one check
            // state.
            if(checkedList.contains(itemList.get(position)))
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
        }
        CompoundButton.OnCheckedChangeListener chListener= new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(null==checkedList)
                    checkedList = new ArrayList<>();
                if(isChecked){
                    checkedList.add(itemList.get(position));
                }else{
                    // A listener fires only on a real change, so a string is added once per tick;
                    // remove takes out only the first equal entry.
                    checkedList.remove(itemList.get(position));
                }
            }
        };
        holder.checkBox.setOnCheckedChangeListener(chListener);
    }
    @Override
    public int getItemCount() {
        return itemList.size();
    }
}

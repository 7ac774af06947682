/*
 * Shows a fixed pair of campaign filter checkboxes, "Live" (type 1) and "Off live" (type 0), and
 * keeps the caller's checkedList of selected type codes in step with them. That list is shared by
 * reference: binding reads it to set each box, and toggling a box adds or removes that type code,
 * so the caller sees the selection without a separate callback.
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
import com.company.qbucks.models.CampaignsTypFilerModel;

import java.util.ArrayList;

public class CampaignFilterAdapter extends RecyclerView.Adapter<CampaignFilterAdapter.MyViewHolder> {
    private Context context;

    public ArrayList<CampaignsTypFilerModel> itemList;
    /**
     * This is the same instance the caller passed in, so edits made here are visible to the
     * caller.
     */
    public ArrayList<Integer> checkedList = null;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.chBox);
        }
    }

    public CampaignFilterAdapter(Context context, ArrayList<Integer> checkedList) {
        this.context = context;
        this.checkedList = checkedList;
        // itemList is built before any bind, so getItemCount returns 2 from construction on.
        createItems();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_selector_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.checkBox.setText(itemList.get(position).getCampaignText());
        // The old listener is detached before setChecked; otherwise restoring the state of a
        // recycled box would fire the previous row's listener and change the wrong type code.
        holder.checkBox.setOnCheckedChangeListener(null);

        // When checkedList is null, the box keeps whatever checked state the recycled view had.
        if (checkedList != null) {
            if (checkedList.contains(itemList.get(position).getCampaignType())) {
                holder.checkBox.setChecked(true);
            } else
                holder.checkBox.setChecked(false);
        }

        CompoundButton.OnCheckedChangeListener chListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Wrapping the code in an Integer makes remove(Object) remove by value; a bare int
                // would pick remove(int index), so unchecking type 1 would drop whatever element
                // sits at index 1.
                if (isChecked) {
                    checkedList.add(new Integer(itemList.get(position).getCampaignType()));
                } else checkedList.remove(new Integer(itemList.get(position).getCampaignType()));
            }
        };
        holder.checkBox.setOnCheckedChangeListener(chListener);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private void createItems() {


        itemList = new ArrayList<>();


        // Row order is Live at position 0, then Off live at position 1.
        CampaignsTypFilerModel model = new CampaignsTypFilerModel();
        model.setCampaignText("Live");
        model.setCampaignType(1);

        CampaignsTypFilerModel model1 = new CampaignsTypFilerModel();
        model1.setCampaignText("Off live");
        model1.setCampaignType(0);

        itemList.add(model);
        itemList.add(model1);

    }
}

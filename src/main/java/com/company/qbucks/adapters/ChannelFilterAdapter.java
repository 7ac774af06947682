/*
 * Lists channel names as checkboxes and tracks the ticked ones in checkedList, a list of names.
 * The two-argument constructor starts with an empty selection, while the three-argument one adopts
 * the caller's list, so toggles write straight into it. Each bind detaches the listener, sets the
 * box from the list, then attaches a fresh listener for that position.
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

public class ChannelFilterAdapter extends RecyclerView.Adapter<ChannelFilterAdapter.MyViewHolder> {
    private Context context;

    public List<String> itemList;
    /**
     * Names are compared with equals, so contains and remove treat equal strings as the same
     * channel, and remove drops only the first match.
     */
    public ArrayList<String> checkedList = new ArrayList<String>();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.chBox);
        }
    }

    public ChannelFilterAdapter(Context context, List<String> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public ChannelFilterAdapter(Context context, List<String> itemList, ArrayList<String> checkedList) {
        this.context = context;
        this.itemList = itemList;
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

        CompoundButton.OnCheckedChangeListener chListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    checkedList.add(itemList.get(position));
                } else checkedList.remove(itemList.get(position));
            }
        };
        // Detaching first keeps setChecked on a recycled holder from firing the listener left over
        // from the row it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        // When the caller passes null, the box keeps whatever state the recycled view had.
        if (checkedList != null) {

            if (checkedList.contains(itemList.get(position))) {
                holder.checkBox.setChecked(true);
            } else holder.checkBox.setChecked(false);


        }
        holder.checkBox.setOnCheckedChangeListener(chListener);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}

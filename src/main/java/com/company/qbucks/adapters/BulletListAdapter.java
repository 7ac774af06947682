/*
 * Shows each RewardDescription's content as one row of a bullet-style list in a RecyclerView, one
 * row per list element in list order. The list passed to the constructor is stored as given, so
 * getItemCount follows its current size.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.models.RewardDescription;

import java.util.List;

public class BulletListAdapter extends RecyclerView.Adapter<BulletListAdapter.MyViewHolder> {

    public Context mContex;
    private List<RewardDescription> bulletContentList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message;
        public LinearLayout rootLayout;

        public MyViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.bulletText);
        }
    }

    public BulletListAdapter(List<RewardDescription> userEnquiryDetailses, Context mContex) {
        this.bulletContentList = userEnquiryDetailses;
        this.mContex = mContex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bullet_new_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RewardDescription rewardObject = bulletContentList.get(position);
        // The text is set on every bind, so it overwrites whatever a recycled holder showed
        // before.
        holder.message.setText(rewardObject.getContent());
    }

    @Override
    public int getItemCount() {
        return bulletContentList.size();
    }
}

/*
 * Binds RewardsHistoryModel entries into rewards_history_item rows that show the reward name, its
 * status and the first reward image, loaded through the application's Volley ImageLoader. A tap on
 * the image serializes the whole model to JSON with Gson and hands it to
 * RewardRedeemHistoryDetailActivity as the "rewardsHistoryModel" extra.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.activity.RewardRedeemHistoryDetailActivity;
import com.company.qbucks.models.RewardsHistoryModel;
import com.google.gson.Gson;

import java.util.List;

public class RewardsHistoryActiveAdapter extends RecyclerView.Adapter<RewardsHistoryActiveAdapter.MyViewHolder> {
    Typeface exoMediumTypeface, exoRegularTypeface;
    private List<RewardsHistoryModel> itemList;
    private Context context;
    MyApplication application;

    /**
     * An inner, not static, class: its constructor reads exoMediumTypeface from the adapter, which
     * the adapter's constructor sets before any holder can be created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtRewardName, txtRewardNameValue, txtRewardStatus, txtRewardStatusValue;
        public NetworkImageView imgCompanyLogo;

        public MyViewHolder(View view) {
            super(view);
            imgCompanyLogo = (NetworkImageView) view.findViewById(R.id.imgCompanyLogo);
            txtRewardName = (TextView) view.findViewById(R.id.txtRewardName);
            txtRewardNameValue = (TextView) view.findViewById(R.id.txtRewardNameValue);
            txtRewardStatus = view.findViewById(R.id.txtRewardStatus);
            txtRewardStatusValue = view.findViewById(R.id.txtRewardStatusValue);

            // All four labels use the medium font; it is applied once per holder, not on each
            // bind.
            txtRewardNameValue.setTypeface(exoMediumTypeface);
            txtRewardName.setTypeface(exoMediumTypeface);
            txtRewardStatus.setTypeface(exoMediumTypeface);
            txtRewardStatusValue.setTypeface(exoMediumTypeface);
        }
    }

    public RewardsHistoryActiveAdapter(Context context, List<RewardsHistoryModel> rewardsList) {
        this.itemList = rewardsList;
        this.context = context;
        // Both font files must exist under assets/fonts, or createFromAsset throws while the
        // adapter is being built.
        exoMediumTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_medium.ttf");
        exoRegularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_regular.otf");
        this.application = (MyApplication) context.getApplicationContext();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rewards_history_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RewardsHistoryActiveAdapter.MyViewHolder holder, int position) {
        final RewardsHistoryModel rewardsDetails = itemList.get(position);
        holder.txtRewardNameValue.setText(rewardsDetails.getRewardName());
        holder.txtRewardStatusValue.setText(rewardsDetails.getRewardStatus());
        // getRewardImageList must hold at least one URL, or get(0) throws; only the first image is
        // shown.
        holder.imgCompanyLogo.setImageUrl(rewardsDetails.getRewardImageList().get(0), application.getImageLoader());
        holder.imgCompanyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole model travels in the Intent as a JSON string, so the receiving
                // activity must parse it back into the same model class.
                String rewardsHistoryModel = new Gson().toJson(rewardsDetails);
                Intent intent = new Intent(context, RewardRedeemHistoryDetailActivity.class);
                intent.putExtra("rewardsHistoryModel", rewardsHistoryModel);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }
}

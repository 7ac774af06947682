/*
 * Binds a list of RewardsDetails into cards inflated from new_reward_item, fetching each company
 * logo through the application's shared Volley ImageLoader. The reward type string decides which
 * labels and whether the reward icon are shown, and a tap on the logo opens
 * RewardBasedItemsActivity with that reward's id, type, company name, duration, email verification
 * status and required points as extras.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.activity.RewardBasedItemsActivity;
import com.company.qbucks.models.RewardsDetails;

import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.MyViewHolder> {
    /**
     * Both fonts are loaded from assets once per adapter, in the constructor.
     */
    Typeface exoRegularTypeface, exoMediumTypeface;
    /**
     * The caller's list itself, not a copy; one row per entry.
     */
    private List<RewardsDetails> itemList;
    private Context context;
    MyApplication application;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView  tv3, tv2;
        public TextView tv7,tv_minpoints, tv_validDate;
        public TextView  minPointsRequired, validDate;
        public TextView tv8;
        public TextView tv6;
        public TextView tv5;
        public TextView tv4;
        public NetworkImageView imgCompanyLogo;
        public ImageView rewardImageView;
        /**
         * Looks up the logo, the reward icon and tv2 to tv8 once, so binding only sets values.
         */
        public MyViewHolder(View view) {
            super(view);
            imgCompanyLogo = (NetworkImageView) view.findViewById(R.id.imgCompanyLogo);
            rewardImageView = view.findViewById(R.id.rewardIcon);

            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            tv5 = (TextView) view.findViewById(R.id.tv5);
            tv6 = (TextView) view.findViewById(R.id.tv6);
            tv7 = (TextView) view.findViewById(R.id.tv7);
            tv8 = (TextView) view.findViewById(R.id.tv8);
        }
    }


    public RewardsAdapter(Context context, List<RewardsDetails> rewardsList) {
        this.itemList = rewardsList;
        this.context = context;

        application = (MyApplication) context.getApplicationContext();

        // Both font files must exist under assets/fonts; createFromAsset throws if a file is
        // missing, and calling it here avoids doing so for every row.
        exoMediumTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_medium.ttf");
        exoRegularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_regular.otf");

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_reward_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RewardsAdapter.MyViewHolder holder, int position) {
        final RewardsDetails rewardsDetails = itemList.get(position);
        // tv2 gets the expiry text and tv4 the redeemed count; both are set on each bind because
        // the holder is reused.
        holder.tv2.setText(rewardsDetails.getExpiresIn());
        holder.tv4.setText(rewardsDetails.getTotalRedeemed());
        // getRewardType must not be null. Type "1" shows the reward icon and hides tv3, tv4, tv7
        // and tv8; "2" hides the icon and those four; any other type hides the icon and shows the
        // four. Each branch sets all five views, so a recycled row keeps nothing from its previous
        // reward.
        if(rewardsDetails.getRewardType().equalsIgnoreCase("1")){
            holder.rewardImageView.setVisibility(View.VISIBLE);
            holder.tv4.setVisibility(View.GONE);
            holder.tv8.setVisibility(View.GONE);
            holder.tv3.setVisibility(View.GONE);
            holder.tv7.setVisibility(View.GONE);
        }else if(rewardsDetails.getRewardType().equalsIgnoreCase("2")){
            holder.rewardImageView.setVisibility(View.GONE);
            holder.tv4.setVisibility(View.GONE);
            holder.tv8.setVisibility(View.GONE);
            holder.tv3.setVisibility(View.GONE);
            holder.tv7.setVisibility(View.GONE);
        }else {
            holder.rewardImageView.setVisibility(View.GONE);
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv8.setVisibility(View.VISIBLE);
            holder.tv3.setVisibility(View.VISIBLE);
            holder.tv7.setVisibility(View.VISIBLE);

        }
        holder.tv6.setText(rewardsDetails.getRedeemPointsRequired());
        holder.tv8.setText(rewardsDetails.getCouponsAvailable());
        // Second check of the same type: for "2", tv5 and tv6 become INVISIBLE, keeping their
        // space, though tv6 has already been given its text above.
        if(rewardsDetails.getRewardType().equalsIgnoreCase("2")) {
            holder.tv5.setVisibility(View.INVISIBLE);
            holder.tv6.setVisibility(View.INVISIBLE);
        } else {
            holder.tv5.setVisibility(View.VISIBLE);
            holder.tv6.setVisibility(View.VISIBLE);
        }
        // The logo URL goes through the shared ImageLoader, which fetches and caches the bitmap.
        holder.imgCompanyLogo.setImageUrl(rewardsDetails.getPhoto(), application.getImageLoader());
        holder.imgCompanyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read from the reward captured at bind time, so the activity gets
                // the reward of the tapped row.
                Intent intent = new Intent(context, RewardBasedItemsActivity.class);
                intent.putExtra("rewardId", rewardsDetails.getRewardId());
                intent.putExtra("duration", rewardsDetails.getExpiresIn());
                intent.putExtra("rewardType", rewardsDetails.getRewardType());
                intent.putExtra("rewardName", rewardsDetails.getRewardCompName());
                intent.putExtra("emailVerifyStatus", rewardsDetails.getIsUserEmailVerified());
                intent.putExtra("minRewardPointsReq", rewardsDetails.getRedeemPointsRequired());
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }
}

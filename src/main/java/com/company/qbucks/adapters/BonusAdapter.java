/*
 * Binds bonus entries to cards in a RecyclerView. Each card shows earned points with singular or
 * plural wording, a scratch image plus either a claim label or a time line chosen by bonus status,
 * and a redeem time whose format depends on whether the bonus type is hourly. Tapping a card
 * passes that entry to the owning BonusFragment, which shows the dialog. The constructor stores
 * the caller's list reference, so later changes to it appear once the adapter is notified.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.fragments.BonusFragment;
import com.company.qbucks.models.BonusData;
import com.company.qbucks.utils.Common;

import java.text.ParseException;
import java.util.List;

public class BonusAdapter extends RecyclerView.Adapter<BonusAdapter.MyViewHolder> {

    private Context context;
    private List<BonusData> itemList;
    MyApplication application;
    Typeface regularTypeface, mediumTypeface;
    private IProcessFilter mCallback;
    private BonusFragment bonusFragment;

    public BonusAdapter(Context context, List<BonusData> rewardsList, BonusFragment bonusFragment) {
        this.itemList = rewardsList;
        this.context = context;
        this.bonusFragment = bonusFragment;
        application = (MyApplication) context.getApplicationContext();
        mediumTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_regular.otf");
    }

    public interface IProcessFilter {
        void onProcessFilter(BonusData data);

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView tv_points, tv_time, tv_claim;
        public LinearLayout llroot;
        public CardView card_view;

        public MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            tv_points = view.findViewById(R.id.textPoints);
            tv_time = view.findViewById(R.id.textTime);
            tv_claim = view.findViewById(R.id.textClaim);
            llroot = view.findViewById(R.id.llRoot);
            card_view = view.findViewById(R.id.card_view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bonus_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final BonusData checkInData = itemList.get(position);

        // Points arrive as a string, and parseInt throws NumberFormatException on non-numeric
        // text. Values below 2 get "Point" and the rest get "Points", e.g. "0" gives "0 Point",
        // "1" gives "1 Point" and "3" gives "3 Points".
        if (Integer.parseInt(checkInData.getEarnedPoints()) < 2) {
            holder.tv_points.setText(checkInData.getEarnedPoints() + " Point");
        } else {
            holder.tv_points.setText(checkInData.getEarnedPoints() + " Points");
        }


        // Status 0 shows the unscratched image with the claim label and hides the time; any other
        // status shows the scratched image and the time instead. Both branches set all three
        // views, which recycled holders need so they don't keep a previous row's state.
        if (checkInData.getBonusStatus() == 0) {
            holder.img.setImageResource(R.drawable.scratch_one);
            holder.tv_claim.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.GONE);
        } else {
            holder.img.setImageResource(R.drawable.scratch_two);
            holder.tv_claim.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.VISIBLE);
        }


        // The redeem time is a string of epoch milliseconds; parseLong throws on anything else.
        final long milliseconds = Long.parseLong(checkInData.getRedeemTime());
        String date = Common.getDate(milliseconds, "EEE hh:mm a MMM d, yyyy");

        // Hourly bonuses get a relative day label derived from the full date-time string; other
        // types show only weekday and date. If parsing fails, the stack trace is printed and
        // tv_time keeps whatever text the recycled holder last had.
        if (checkInData.getBonusEarnedType().equalsIgnoreCase("hourly")) {
            String dateUpdate = null;
            try {
                dateUpdate = Common.formatToYesterdayOrToday(date);
                holder.tv_time.setText(dateUpdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            String dateUpdate = Common.getDate(milliseconds, "EEE MMM d, yyyy");
            holder.tv_time.setText(dateUpdate);
        }


        // checkInData is final, so the listener captures the entry bound at this position, not
        // whatever the holder shows later.
        holder.llroot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // launch dialog
                bonusFragment.showDialogForFlipView(checkInData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}

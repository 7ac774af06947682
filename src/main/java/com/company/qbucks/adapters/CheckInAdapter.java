/*
 * Binds check-in records to rows showing earned points with singular or plural wording, one fixed
 * scratched image, and a redeem time whose format depends on whether the record's bonus type is
 * hourly. Rows have no click handling. The adapter only displays the list it was given, and it
 * holds that list by reference.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.models.CheckInData;
import com.company.qbucks.utils.Common;

import java.text.ParseException;
import java.util.List;

public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.MyViewHolder> {

    private Context context;
    private List<CheckInData> itemList;
    MyApplication application;
    /**
     * Both typefaces are loaded once per adapter from assets, and createFromAsset throws if a font
     * file is missing.
     */
    Typeface regularTypeface, mediumTypeface;

    public CheckInAdapter(Context context, List<CheckInData> rewardsList) {
        this.itemList = rewardsList;
        this.context = context;
        application = (MyApplication) context.getApplicationContext();
        mediumTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_regular.otf");
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView tv_points, tv_time;

        public MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            tv_points = view.findViewById(R.id.textPoints);
            tv_time = view.findViewById(R.id.textTime);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checkin_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CheckInData checkInData = itemList.get(position);


        // Points arrive as text; "1" gives "1 Point" and "5" gives "5 Points", while non-numeric
        // text makes parseInt throw.
        if (Integer.parseInt(checkInData.getEarnedPoints()) < 2) {
            holder.tv_points.setText(checkInData.getEarnedPoints() + " Point");
        } else {
            holder.tv_points.setText(checkInData.getEarnedPoints() + " Points");
        }

        checkInData.getBonusEarnedType().equalsIgnoreCase("hourly");

        // Every row gets the same image whatever the record, so recycled rows never show a
        // different one.
        holder.img.setImageResource(R.drawable.scratch_two);


        // The redeem time is a string of epoch milliseconds; parseLong throws on anything else.
        final long milliseconds = Long.parseLong(checkInData.getRedeemTime());
        String date = Common.getDate(milliseconds, "EEE hh:mm a MMM d, yyyy");

        // Hourly records get the relative day label from Common.formatToYesterdayOrToday; other
        // types show only weekday and date. If parsing fails, tv_time keeps the recycled holder's
        // previous text.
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


    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }
}

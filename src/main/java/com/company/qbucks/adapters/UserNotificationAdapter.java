/*
 * Binds each UserNotifications record into a RecyclerView row showing title, description, an
 * optional Picasso-loaded image and a formatted creation time. The creation time goes through
 * Common.getDate with a fixed pattern and then Common.formatToYesterdayOrToday before it is shown.
 * Tapping a row opens DCAndHCActivity with "moveTo" set to "2" when the notification type is "0".
 * Independently of type, the tap reports the notification id as seen when the adapter's context is
 * a NotificationActivity. The adapter reads straight from the caller's list, so the row count and
 * contents follow that list.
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
import com.company.qbucks.activity.DCAndHCActivity;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.activity.NotificationActivity;
import com.company.qbucks.models.UserNotifications;
import com.company.qbucks.utils.Common;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.List;

public class UserNotificationAdapter extends RecyclerView.Adapter<UserNotificationAdapter.MyViewHolder> {
    Typeface mediumTypeface, regularTypeface;
    MyApplication application;
    private List<UserNotifications> itemList;
    private Context context;

    /**
     * Keeps the caller's list without copying it. The context's application context must be
     * MyApplication, or the cast below throws ClassCastException.
     */
    public UserNotificationAdapter(Context context, List<UserNotifications> rewardsList) {
        this.itemList = rewardsList;
        this.context = context;
        mediumTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_medium.ttf");
        regularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/exo_regular.otf");
        application = (MyApplication) context.getApplicationContext();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_notification_item, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       // Final so the click listener created below captures this row's record rather than whatever
       // the recycled holder shows later.
       final UserNotifications userNotificationsDetails = itemList.get(position);

        holder.txtNotificationDesc.setText(userNotificationsDetails.getNotificationDescription());
        holder.txtNotificationTitle.setText(userNotificationsDetails.getNotificationTitle());
        // Both a null URL and the literal text "null" in any letter case count as no image. Hiding
        // the view in that case keeps a recycled row from showing the previous row's picture.
        if (userNotificationsDetails.getImageUrl() != null && !userNotificationsDetails.getImageUrl().equalsIgnoreCase("null")) {
            Picasso.with(context).load(userNotificationsDetails.getImageUrl()).into((holder.notificationDescImg));
            holder.notificationDescImg.setVisibility(View.VISIBLE);
        } else {
            holder.notificationDescImg.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only type "0" navigates; every other type skips straight to the seen report
                // below.
                if (userNotificationsDetails.getNotificationType().equalsIgnoreCase("0")) {
                    Intent intent = new Intent(context, DCAndHCActivity.class);
                    intent.putExtra("moveTo", "2");
                    context.startActivity(intent);
                }

                // Runs on every tap whatever the type, but only when this adapter was built with a
                // NotificationActivity as its context.
                if (context instanceof NotificationActivity) {
                    ((NotificationActivity) context).userSeenHisNotificationUpdateToServer(userNotificationsDetails.getNotificationId());
                }
            }
        });
        long time = userNotificationsDetails.getCreatedDateAndTime();

        String date = Common.getDate(time, "EEE hh:mm a MMM d, yyyy");


        // On ParseException the time view is left untouched, so a recycled row can keep the
        // previous row's time text.
        try {
            String dateUpdate = Common.formatToYesterdayOrToday( date);
            holder.txtTime.setText(dateUpdate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtRewardStatus, txtRewardStatusValue, txtTime, txtNotificationTitle, txtNotificationDesc;
        public NetworkImageView imgCompanyLogo;
        public ImageView notificationDescImg;

        public MyViewHolder(View view) {
            super(view);
            txtNotificationTitle = (TextView) view.findViewById(R.id.notification_title);
            txtNotificationDesc = (TextView) view.findViewById(R.id.short_description);
            notificationDescImg = (ImageView) view.findViewById(R.id.notification_desc_img);
            txtTime = (TextView) view.findViewById(R.id.timeStamp);

        }
    }
}

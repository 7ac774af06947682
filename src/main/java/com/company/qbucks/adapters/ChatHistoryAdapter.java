/*
 * Renders chat messages as bubbles in a RecyclerView using one item layout. Each bind sets the
 * text and a time stamp formatted relative to today, then repositions and restyles the bubble root
 * by ownership: the user's own messages align right with a wide left margin, and others align left
 * with a wide right margin.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.models.ChatMessage;
import com.company.qbucks.utils.Common;

import java.text.ParseException;
import java.util.List;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.MyViewHolder> {

    public Context mContex;
    private List<ChatMessage> chatHistoryDetailses;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message,time_stamp;
        public LinearLayout rootLayout;

        public MyViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.txt_msg);
            time_stamp = (TextView) view.findViewById(R.id.text_timestamp);
            rootLayout = (LinearLayout) view.findViewById(R.id.LinearLayout);
        }
    }

    public ChatHistoryAdapter(List<ChatMessage> userEnquiryDetailses, Context mContex) {
        this.chatHistoryDetailses = userEnquiryDetailses;
        this.mContex = mContex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_left, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ChatMessage chatObject = chatHistoryDetailses.get(position);
        holder.message.setText(chatObject.getContent());
        final long time = chatObject.getTime();
        // The time is epoch milliseconds, formatted to a full date-time string and then converted
        // to a relative day label. On ParseException the stack trace is printed and the time stamp
        // keeps the recycled holder's old text.
        String date = Common.getDate(time, "EEE hh:mm a MMM d, yyyy");
        try {
            String dateUpdate = null;
            dateUpdate = Common.formatToYesterdayOrToday(date);
            holder.time_stamp.setText(dateUpdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (chatObject.isMine()) {
            // The cast needs the bubble root's parent in item_chat_left to be a LinearLayout; any
            // other parent throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            // Margins are raw pixels in left, top, right, bottom order. Both branches set gravity,
            // margins and background, because one holder can be reused for rows of either
            // ownership.
            layoutParams.setMargins(100, 10, 10, 0);
            holder.rootLayout.setLayoutParams(layoutParams);
            holder.rootLayout.setBackgroundResource(R.drawable.shape_bg_incoming_bubble);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.setMargins(10, 10, 100, 0);
            holder.rootLayout.setLayoutParams(layoutParams);
            holder.rootLayout.setBackgroundResource(R.drawable.shape_bg_outgoing_bubble);
        }
    }

    @Override
    public int getItemCount() {
        return chatHistoryDetailses.size();
    }
}

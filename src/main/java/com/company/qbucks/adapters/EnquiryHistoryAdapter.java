/*
 * Lists a user's enquiries, each row showing a date in a round label, the subject, the first
 * message and a "New" badge for unread ones. Tapping a row opens ChatActivity for that enquiry,
 * passing its id and subject as extras. filterList swaps in a narrowed list supplied by the
 * caller.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.qbucks.R;
import com.company.qbucks.activity.ChatActivity;
import com.company.qbucks.models.UserEnquiryDetails;
import com.company.qbucks.utils.CircularTextView;
import com.company.qbucks.utils.CusFntTextView;

import java.util.ArrayList;
import java.util.List;

public class EnquiryHistoryAdapter extends RecyclerView.Adapter<EnquiryHistoryAdapter.MyViewHolder> {

    private List<UserEnquiryDetails> userEnquiryDetailses;
public  Context mContex;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircularTextView date;
        public TextView readStatus;
        public TextView subjectTitle;
        public TextView enquiryDescription;
        public RelativeLayout rootLayout;

        public MyViewHolder(View view) {
            super(view);
            date = (CircularTextView) view.findViewById(R.id.dateTextView);
            readStatus = (CusFntTextView) view.findViewById(R.id.readStatus);
            subjectTitle = (TextView) view.findViewById(R.id.subjectTitle);
            enquiryDescription = (TextView) view.findViewById(R.id.enquiryDescription);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootlayout);

            // This colour is only a starting value; binding always replaces it.
            date.setStrokeWidth(0);
            date.setSolidColor("#F44336");
        }
    }


    public EnquiryHistoryAdapter(List<UserEnquiryDetails> userEnquiryDetailses,Context mContex) {
        this.userEnquiryDetailses = userEnquiryDetailses;
        this.mContex=mContex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_enquiry_listitem, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {


        // Colours alternate by position: odd rows such as 1 and 3 get #6500FE, and even rows such
        // as 0 and 2 get #01C890. The colour is recomputed on each bind, so a recycled holder
        // follows its new position.
        if(position%2==1){
            holder.date.setSolidColor("#6500FE");
        }else {
            holder.date.setSolidColor("#01C890");
        }

       final UserEnquiryDetails userEnqObject=userEnquiryDetailses.get(position);
        holder.date.setText(userEnqObject.getDate());
        holder.enquiryDescription.setText(userEnqObject.getFirstMessage());
        holder.subjectTitle.setText(userEnqObject.getSubject());

        // Only the text "false", in any case, marks an enquiry unread; any other value hides the
        // badge with GONE so it takes no space. The read status must not be null.
        if(userEnqObject.getReadStatus().equalsIgnoreCase("false")){
            holder.readStatus.setText("New");
            holder.readStatus.setVisibility(View.VISIBLE);
        }
        else {
            holder.readStatus.setVisibility(View.GONE);
        }

        // Each bind sets a new listener holding that row's enquiry, so a reused holder opens the
        // enquiry it currently shows.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContex, ChatActivity.class);
                intent.putExtra("messageId",userEnqObject.getEnquiryId());
                intent.putExtra("subject",userEnqObject.getSubject());
                mContex.startActivity(intent);
            }
        });
    }

    /**
     * The list is replaced by reference, not copied, and every row redraws; the adapter keeps no
     * earlier list, so widening the filter needs the fuller list passed in again.
     */
    public void filterList(ArrayList<UserEnquiryDetails> filterdNames) {
        this.userEnquiryDetailses = filterdNames;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return userEnquiryDetailses.size();
    }
}

/*
 * Shows campaigns in a RecyclerView where each CompaignDetails item carries its own view type:
 * header, single or double campaign card, or loading row. getItemViewType returns that stored
 * type, onCreateViewHolder inflates the matching layout, MyViewHolder looks up only the views that
 * layout has, and onBindViewHolder fills them by the same type. Views for other types stay null in
 * a holder, so the binding branches must match the creation branches. Tapping a card's image
 * reports the row to the listener given at construction.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.models.CompaignDetails;
import com.company.qbucks.utils.Common;
import com.company.qbucks.utils.MyRecylerEventListener;

import java.util.List;

public class CompaignsAdapter extends RecyclerView.Adapter<CompaignsAdapter.MyViewHolder> {

    private List<CompaignDetails> itemList;
    private Context context;
    MyRecylerEventListener listener;

    /**
     * These values must match what CompaignDetails.getViewType returns, since each item picks its
     * row layout by them.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SINGLE = 1;
    public static final int VIEW_TYPE_DOUBLE = 2;
    public static final int VIEW_TYPE_PROGRESS = 3;
    MyApplication app;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtCampaignName, txtChannelName, txtQuestions, txtTime, txtPoints, txtCampaignType;
        public NetworkImageView imgCampaign;
        public ImageView imgType, imgReward, imgFavourite;
        LinearLayout rootLayout;
        public TextView txt_header;
        public ProgressBar progressBar;
        public ImageView imgLine1, imgLine2;

        /**
         * Fields not used by viewType stay null; a progress row sets only progressBar, and a
         * header row sets none of the campaign fields.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);

            if (viewType == VIEW_TYPE_SINGLE || viewType == VIEW_TYPE_DOUBLE) {
                txtCampaignName = (TextView) view.findViewById(R.id.txtCampaignName);
                txtChannelName = (TextView) view.findViewById(R.id.txtChannelName);
                txtQuestions = (TextView) view.findViewById(R.id.txtQuestions);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                imgReward = (ImageView) view.findViewById(R.id.campaignSpecificRewardImg);
                imgCampaign = (NetworkImageView) view.findViewById(R.id.imgCampaign);
                imgType = (ImageView) view.findViewById(R.id.imgType);
                txtPoints = (TextView) view.findViewById(R.id.txtCampaignPoints);
                txtCampaignType = (TextView) view.findViewById(R.id.txtCampaignType);
                rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
            } else if (viewType == VIEW_TYPE_HEADER) {
                txt_header = (TextView) view.findViewById(R.id.txt_header);
                rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);

                imgLine1 = (ImageView) view.findViewById(R.id.imgLine1);
                imgLine2 = (ImageView) view.findViewById(R.id.imgLine2);

                imgLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imgLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else if (viewType == VIEW_TYPE_PROGRESS) {
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
            }
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(context, "oncli ", Toast.LENGTH_SHORT).show();
        }
    }

    public CompaignsAdapter(Context context, List<CompaignDetails> itemList, MyRecylerEventListener listener) {
        this.itemList = itemList;
        this.context = context;
        this.listener = listener;

        // The application context is cast to MyApplication, so the adapter works only inside that
        // application; it supplies the Volley image loader used for logos.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a type outside the four constants, and that null is handed to the holder.
        View itemView = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.campaigns_header, parent, false);
                break;
            case VIEW_TYPE_SINGLE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.campaigns_item, parent, false);
                break;
            case VIEW_TYPE_DOUBLE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.campaigns_item_double, parent, false);
                break;
            case VIEW_TYPE_PROGRESS:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                break;

        }
        return new MyViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CompaignDetails item = itemList.get(position);
        // The stored type drives binding; it agrees with the holder's type because getItemViewType
        // reads the same field.
        int type = itemList.get(position).getViewType();

        // Single and double cards share one binding path and differ only in the layout inflated.
        // Header rows set only their title, and progress rows bind nothing.
        if (type == VIEW_TYPE_DOUBLE || type == VIEW_TYPE_SINGLE) {
            holder.txtCampaignName.setText(itemList.get(position).getName());
            holder.txtChannelName.setText("" + itemList.get(position).getChannelName());
            holder.txtQuestions.setText(itemList.get(position).getNumberOfQuestions() + " Questions");
            holder.txtTime.setText("" + itemList.get(position).getExpiryDate());
            int type1 = item.getMediaType();
            // 0 = audio, 1 = image, anything else = video
            if (type1 == 0) {
                holder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.audio, null));
            } else if (type1 == 1) {
                holder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.image, null));
            } else {
                holder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.video, null));
            }

            // The minimum points value is passed as a string to Common.humanReadableByteCount, and
            // the returned text gets the suffix " points".
            holder.txtPoints.setText(Common.humanReadableByteCount(item.getMinimumPoints() + "") + " points");
            // A null logo still goes through setImageUrl, so a recycled card drops the previous
            // row's image instead of keeping it.
            if (item.getLogo() != null) {
                holder.imgCampaign.setImageUrl(item.getLogo(), app.getImageLoader());
            } else {
                holder.imgCampaign.setImageUrl(null, app.getImageLoader());
            }
            //set default image here
            holder.imgCampaign.setDefaultImageResId(R.drawable.qbucks_img);
            holder.imgCampaign.setErrorImageResId(R.drawable.qbucks_img);
            // Show type 1 always reads "Live" on red, whatever the status. Otherwise the status
            // text itself is shown and its colour is chosen by a case-insensitive match, so "on
            // going" still gets orange. An unknown status keeps its text, and background 0 clears
            // any colour left from a recycled row. getCampaignStatus must not be null here.
            if (itemList.get(position).getShowType() == 1) {
                holder.txtCampaignType.setVisibility(View.VISIBLE);
                holder.txtCampaignType.setText("Live");
                holder.txtCampaignType.setBackgroundResource(R.drawable.red_rectangle);
            } else {
                holder.txtCampaignType.setVisibility(View.VISIBLE);
                if (itemList.get(position).getCampaignStatus().equalsIgnoreCase("New")) {
                    holder.txtCampaignType.setText(itemList.get(position).getCampaignStatus());
                    holder.txtCampaignType.setBackgroundResource(R.drawable.green_rectangle);
                } else if (itemList.get(position).getCampaignStatus().equalsIgnoreCase("On Going")) {
                    holder.txtCampaignType.setText(itemList.get(position).getCampaignStatus());
                    holder.txtCampaignType.setBackgroundResource(R.drawable.orange_rectangle);
                } else if (itemList.get(position).getCampaignStatus().equalsIgnoreCase("Completed")) {
                    holder.txtCampaignType.setText(itemList.get(position).getCampaignStatus());
                    holder.txtCampaignType.setBackgroundResource(R.drawable.black_rectangle);
                } else {
                    holder.txtCampaignType.setText(itemList.get(position).getCampaignStatus());
                    holder.txtCampaignType.setBackgroundResource(0);
                }
            }
              // INVISIBLE keeps the badge's space, so the card layout does not shift between
              // rewarded and unrewarded rows.
              if (itemList.get(position).isRewardStatus()) {
            holder.imgReward.setVisibility(View.VISIBLE);
        } else {
            holder.imgReward.setVisibility(View.INVISIBLE);
        }

            // The listener gets the position captured at bind time along with two fixed arguments;
            // no callback fires when no listener was given.
            holder.imgCampaign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.myOnClick(0, position, 4);
                    }
                }
            });
        } else if (type == VIEW_TYPE_HEADER) {
            holder.txt_header.setText(item.getName());
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).getViewType();
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row; later edits to
     * the caller's list show only after another notify.
     */
    public void changeList(List<CompaignDetails> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * The index must be within the current list; this reads the same list that binding uses.
     */
    public CompaignDetails getItem(int pos) {
        return itemList.get(pos);
    }
}

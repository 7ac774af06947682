/*
 * Shows a campaign-only list where each CompaignDetails picks its own row type through
 * getViewType: header, single, double or progress. onCreateViewHolder inflates a different layout
 * for each of these four types, and MyViewHolder looks up the matching views. Binding fills single
 * and double rows the same way from the model and reports logo clicks to the listener with the row
 * position, writes the name into header rows, and leaves progress rows as they are. changeList
 * swaps in a new list and rebinds every row.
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

public class SpotlightCampaignAdpater extends RecyclerView.Adapter<SpotlightCampaignAdpater.MyViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SINGLE = 1;
    public static final int VIEW_TYPE_DOUBLE = 2;
    public static final int VIEW_TYPE_PROGRESS = 3;
    public static final int MENU_ITEM_VIEW_TYPE = 4;
    public static final int ADVIEW_VIEW_TYPE = 5;

    /**
     * Held by reference, so changes to the caller's list show only after changeList or another
     * notify call.
     */
    private List<CompaignDetails> itemList;
    private Context context;
    MyRecylerEventListener listener;
    MyApplication application;

    public SpotlightCampaignAdpater(Context context, List<CompaignDetails> recyclerViewItems, MyRecylerEventListener listener) {
        this.itemList = recyclerViewItems;
        this.context = context;
        this.listener = listener;
        // The cast requires the application object to be MyApplication, whose image loader feeds
        // the campaign logos.
        application = (MyApplication) context.getApplicationContext();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout rootLayout;
        public NetworkImageView imgCampaign;
        public ImageView imgType;
        public ImageView imgFavourite;
        public TextView txtChannelName;
        public TextView txtCampaignName;
        public TextView txtQuestions;
        public TextView txt_header;
        public TextView txtCampaignType;
        public TextView txtTime;
        public TextView txtPoints;
        public ProgressBar progressBar;
        public ImageView imgLine1;
        public ImageView imgLine2;

        /**
         * Single and double rows share the same view ids, so one branch serves both; header and
         * progress rows each look up only their own views.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case SpotlightCampaignAdpater.VIEW_TYPE_DOUBLE:
                    // fall through
                case SpotlightCampaignAdpater.VIEW_TYPE_SINGLE:
                    txtCampaignName = (TextView) view.findViewById(R.id.txtCampaignName);
                    txtChannelName = (TextView) view.findViewById(R.id.txtChannelName);
                    txtQuestions = (TextView) view.findViewById(R.id.txtQuestions);
                    txtTime = (TextView) view.findViewById(R.id.txtTime);
                    imgCampaign = (NetworkImageView) view.findViewById(R.id.imgCampaign);
                    imgType = (ImageView) view.findViewById(R.id.imgType);
                    txtPoints = (TextView) view.findViewById(R.id.txtCampaignPoints);
                    txtCampaignType = (TextView) view.findViewById(R.id.txtCampaignType);
                    rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
                    break;
                case SpotlightCampaignAdpater.VIEW_TYPE_HEADER:
                    txt_header = (TextView) itemView.findViewById(R.id.txt_header);
                    rootLayout = (LinearLayout) itemView.findViewById(R.id.llRoot);
                    imgLine1 = (ImageView) itemView.findViewById(R.id.imgLine1);
                    imgLine2 = (ImageView) itemView.findViewById(R.id.imgLine2);
                    // Both divider images in the header row are drawn in a software layer.
                    imgLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    imgLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    break;
                case SpotlightCampaignAdpater.VIEW_TYPE_PROGRESS:
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(context, "oncli ", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when getViewType returns anything outside the four known types, and a
        // RecyclerView holder cannot be built from a null view, so the model must always return 0
        // to 3.
        View view = null;
        switch (viewType) {
            case SpotlightCampaignAdpater.VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaigns_header, parent, false);
                break;
            case SpotlightCampaignAdpater.VIEW_TYPE_SINGLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaigns_item, parent, false);
                break;
            case SpotlightCampaignAdpater.VIEW_TYPE_DOUBLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaigns_item_double, parent, false);
                break;
            case SpotlightCampaignAdpater.VIEW_TYPE_PROGRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                break;
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CompaignDetails item = itemList.get(position);
        // Read from the model rather than the holder; it matches the holder because
        // getItemViewType reads the same value for this position.
        int type = itemList.get(position).getViewType();
        switch (type) {
            case SpotlightCampaignAdpater.VIEW_TYPE_DOUBLE:
                // fall through
            case SpotlightCampaignAdpater.VIEW_TYPE_SINGLE:
                holder.txtCampaignName.setText(itemList.get(position).getName());
                // Concatenating with "" turns a null channel name or expiry date into the text
                // "null".
                holder.txtChannelName.setText("" + itemList.get(position).getChannelName());
                holder.txtQuestions.setText(itemList.get(position).getNumberOfQuestions() + " Questions");
                holder.txtTime.setText("" + itemList.get(position).getExpiryDate());
                int type3 = item.getMediaType();
                // 0 shows the audio icon, 1 the image icon, and any other value the video icon.
                if (type3 == 0)
                    holder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.audio, null));
                else if (type3 == 1)
                    holder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.image, null));
                else
                    holder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.video, null));

                // The points value is passed to the Common helper as a string, and " points" is
                // appended to its result.
                holder.txtPoints.setText(Common.humanReadableByteCount("" + item.getMinimumPoints()) + " points");
                // Default and error images are set before the URL, so they already apply to the
                // load that follows.
                holder.imgCampaign.setDefaultImageResId(R.drawable.qbucks_img);
                holder.imgCampaign.setErrorImageResId(R.drawable.qbucks_img);
                if (item.getLogo() != null) {
                    holder.imgCampaign.setImageUrl(item.getLogo(), application.getImageLoader());
                } else {
                    // A null URL is still set so a recycled view drops the logo of the row it
                    // showed before.
                    holder.imgCampaign.setImageUrl(null, application.getImageLoader());
                }
                // Here showType 1 shows the badge and any other value hides it; the badge text is
                // never set here, so it keeps whatever the layout gives it.
                if (itemList.get(position).getShowType() == 1) {
                    holder.txtCampaignType.setVisibility(View.VISIBLE);
                } else {
                    holder.txtCampaignType.setVisibility(View.GONE);
                }
                holder.imgCampaign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Passes the position captured at this bind; getItem maps it back to
                            // the campaign.
                            listener.myOnClick(0, position, 0);
                        }
                    }
                });
                break;
            case SpotlightCampaignAdpater.VIEW_TYPE_HEADER:
                // Header rows reuse the campaign name field as their title text.
                holder.txt_header.setText(item.getName());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Lets each campaign decide its own layout, so the list can mix headers, single, double
        // and loading rows.
        return itemList.get(position).getViewType();
    }

    public void changeList(List<CompaignDetails> itemList) {
        // Replaces the reference and rebinds every row so the new row types and positions take
        // effect.
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public CompaignDetails getItem(int position) {
        return itemList.get(position);
    }
}

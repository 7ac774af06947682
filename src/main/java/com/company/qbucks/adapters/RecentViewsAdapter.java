/*
 * Feeds a RecyclerView from one mixed list in which CompaignDetails entries become campaign cards
 * sized to half the screen width and Facebook NativeAd entries become native ad rows.
 * getItemViewType picks a view type from each entry's class, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the same list entry back to fill that
 * holder. The list reference is shared with the caller and is swapped wholesale by changeList,
 * which rebinds every row. Taps on a campaign image are passed, with their adapter position, to
 * the MyRecylerEventListener given to the constructor, if there is one.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class RecentViewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder;
     * getItemViewType here returns VIEW_TYPE_DOUBLE for campaigns and ADVIEW_VIEW_TYPE for ads,
     * while header, single and progress still have layouts in onCreateViewHolder.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SINGLE = 1;
    public static final int VIEW_TYPE_DOUBLE = 2;
    public static final int VIEW_TYPE_PROGRESS = 3;
    public static final int ADVIEW_VIEW_TYPE = 5;

    /**
     * Mixed list of CompaignDetails and NativeAd objects; it is the caller's list itself, not a
     * copy, so rows change only after a notify call such as the one in changeList.
     */
    private List<Object> itemList;
    private Context context;
    /**
     * Application object, used for its shared Volley ImageLoader when campaign logos are loaded.
     */
    MyApplication application;

    /**
     * May be null; the image click handler checks it before calling.
     */
    MyRecylerEventListener recyclerEventListener;

    public RecentViewsAdapter(Context context, List<Object> albumsList, MyRecylerEventListener recylerEventListener) {
        this.itemList = albumsList;
        this.context = context;
        this.recyclerEventListener = recylerEventListener;
        application = (MyApplication) context.getApplicationContext();
    }

    /**
     * One holder class serves the header, single, double and progress layouts; the constructor
     * looks up only the views of the given type, so every other field stays null and a holder must
     * be bound only under its own type.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtCampaignName, txtChannelName, txtQuestions, txtTime, txtPoints, txtCampaignType;
        public TextView txt_header;
        public ImageView imgFavourite, imgReward;
        public ImageView imgLine1, imgLine2;
        public NetworkImageView imgCampaign;
        public ProgressBar progressBar;
        public ImageView imgType;
        LinearLayout llRoot;


        public MyViewHolder(View view, int viewType) {
            super(view);


            if (viewType == VIEW_TYPE_DOUBLE || viewType == VIEW_TYPE_SINGLE) {
                txtCampaignName = (TextView) view.findViewById(R.id.txtCampaignName);
                txtChannelName = (TextView) view.findViewById(R.id.txtChannelName);
                txtQuestions = (TextView) view.findViewById(R.id.txtQuestions);
                txtTime = (TextView) view.findViewById(R.id.txtTime);
                imgCampaign = (NetworkImageView) view
                        .findViewById(R.id.imgCampaign);
                imgReward = (ImageView) view.findViewById(R.id.campaignSpecificRewardImg);
                imgType = (ImageView) view
                        .findViewById(R.id.imgType);
                txtPoints = (TextView) view
                        .findViewById(R.id.txtCampaignPoints);
                txtCampaignType = (TextView) view.findViewById(R.id.txtCampaignType);
                llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
            } else if (viewType == VIEW_TYPE_HEADER) {


                txt_header = (TextView) view.findViewById(R.id.txt_header);
                llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
                imgLine1 = (ImageView) view.findViewById(R.id.imgLine1);
                imgLine2 = (ImageView) view.findViewById(R.id.imgLine2);

                // Both line images are drawn in a software layer instead of with hardware
                // acceleration.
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

    /**
     * Holds the views of item_native_ad; they are looked up once here and refilled each time an ad
     * is bound into the recycled row.
     */
    static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView adImage;
        TextView tvAdTitle;
        TextView tvAdBody;
        Button btnCTA;
        LinearLayout adChoicesContainer;
        MediaView mediaView;

        NativeAdViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            adImage = itemView.findViewById(R.id.adImage);
            tvAdTitle = itemView.findViewById(R.id.tvAdTitle);
            tvAdBody = itemView.findViewById(R.id.tvAdBody);
            btnCTA = itemView.findViewById(R.id.btnCTA);
            adChoicesContainer = itemView.findViewById(R.id.adChoicesContainer);
            mediaView = itemView.findViewById(R.id.mediaView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.campaigns_header, parent, false);
                viewHolder = new MyViewHolder(itemView, viewType);
                break;
            case VIEW_TYPE_SINGLE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.campaigns_item, parent, false);
                viewHolder = new MyViewHolder(itemView, viewType);
                break;
            case VIEW_TYPE_DOUBLE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.campaigns_item_double, parent, false);
                // Sets each card to half of the screen width minus 2%, so two cards fit side by
                // side. Integer division truncates: a 1080 px screen gives x = (1080 / 100) * 2 =
                // 20, item_width = 1060 and a card width of 530 px.
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                int screen_width = metrics.widthPixels;
                int x = (screen_width / 100) * 2;
                int item_width = screen_width - x;

                // Not null because inflate was given the parent, which supplies layout params even
                // though the view is not attached yet.
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = (item_width / 2);

                viewHolder = new MyViewHolder(itemView, viewType);
                break;
            case VIEW_TYPE_PROGRESS:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_loading_item, parent, false);
                viewHolder = new MyViewHolder(itemView, viewType);
                break;

            case ADVIEW_VIEW_TYPE:
                View adView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_native_ad, parent, false);
                // Ads get their own holder class; onBindViewHolder casts to it by view type.
                viewHolder = new NativeAdViewHolder(adView);
                break;
            default:
                viewHolder = new MyViewHolder(null, viewType);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The holder's type matches getItemViewType at this position, so the casts in each case
        // line up with the class of the list entry.
        switch (holder.getItemViewType()) {

            case VIEW_TYPE_SINGLE:

                break;

            case VIEW_TYPE_DOUBLE:
                // Every view below is set on every bind, in each branch of each choice, because a
                // recycled holder still carries the previous campaign's text, icons, visibility
                // and listener.
                final CompaignDetails item = (CompaignDetails) itemList.get(position);

                MyViewHolder menuItemHolder = (MyViewHolder) holder;

                menuItemHolder.txtCampaignName.setText(item.getName());
                menuItemHolder.txtChannelName.setText(item.getChannelName() + "");
                menuItemHolder.txtQuestions.setText(item.getNumberOfQuestions() + " Questions");
                menuItemHolder.txtTime.setText(item.getExpiryDate() + "");

                // set media type icon
                if (item.getMediaType() == 0) {
                    // mediaType 0 shows the audio icon, 1 the image icon, and any other value the
                    // video icon.
                    menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.audio, null));
                } else if (item.getMediaType() == 1) {
                    menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.image, null));
                } else {
                    menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.video, null));
                }
                // set points

                String points = Common.humanReadableByteCount(item.getMinimumPoints() + "");

                // The minimum points are passed as a string to Common.humanReadableByteCount, and
                // its result gets the suffix " points".
                menuItemHolder.txtPoints
                        .setText(points + " points");


                // set image
                if (item.getLogo() != null)
                    menuItemHolder.imgCampaign
                            .setImageUrl(item.getLogo(), application.getImageLoader());
                else
                    menuItemHolder.imgCampaign
                            .setImageUrl(null, application.getImageLoader());
                // A null logo is still passed to setImageUrl so a recycled row drops the previous
                // campaign's URL; these two resources fill the view while no bitmap is available
                // or when loading fails.
                menuItemHolder.imgCampaign.setDefaultImageResId(R.drawable.qbucks_img);
                menuItemHolder.imgCampaign.setErrorImageResId(R.drawable.qbucks_img);
                // set compaign type
                if (item.getShowType() == 1) {
                    // showType 1 hides the status badge; any other value shows it, styled by the
                    // status below.
                    menuItemHolder.txtCampaignType.setVisibility(View.GONE);
                } else {

                    menuItemHolder.txtCampaignType.setVisibility(View.VISIBLE);
                    // Status matching ignores case, and getCampaignStatus must not be null here. A
                    // status outside the three listed keeps its text; its background is cleared.
                    if (item.getCampaignStatus().equalsIgnoreCase("New")) {
                        menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.green_rectangle);
                    } else if (item.getCampaignStatus().equalsIgnoreCase("On Going")) {
                        menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.orange_rectangle);

                    } else if (item.getCampaignStatus().equalsIgnoreCase("Completed")) {
                        menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.black_rectangle);

                    } else {
                        menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(0);
                    }
                }


                if (item.isRewardStatus()) {
                    menuItemHolder.imgReward.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE instead of GONE keeps the reward icon's space, so cards with and
                    // without a reward keep the same layout.
                    menuItemHolder.imgReward.setVisibility(View.INVISIBLE);
                }

                // position is the one captured at this bind; changeList rebinds every row, so it
                // is refreshed after a list swap. The listener receives 0, the position and 1.
                menuItemHolder.imgCampaign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recyclerEventListener != null) {
                            recyclerEventListener.myOnClick(0, position, 1);
                        }
                    }
                });

                break;
            case VIEW_TYPE_HEADER:

                break;

            case VIEW_TYPE_PROGRESS:
                break;

            case ADVIEW_VIEW_TYPE:
                // Entries of this type must be NativeAd instances: getItemViewType only checks for
                // Ad, but this cast needs NativeAd.
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                NativeAd nativeAd = (NativeAd) itemList.get(position);
                ImageView adImage = nativeAdViewHolder.adImage;
                TextView tvAdTitle = nativeAdViewHolder.tvAdTitle;
                TextView tvAdBody = nativeAdViewHolder.tvAdBody;
                Button btnCTA = nativeAdViewHolder.btnCTA;
                LinearLayout adChoicesContainer = nativeAdViewHolder.adChoicesContainer;
                MediaView mediaView = nativeAdViewHolder.mediaView;
                // Setting the Text
                tvAdTitle.setText(nativeAd.getAdTitle());
                tvAdBody.setText(nativeAd.getAdBody());
                // Downloading and setting the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adImage);
                btnCTA.setText(nativeAd.getAdCallToAction());
                // Add adChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // Clearing first keeps a recycled row from stacking one AdChoicesView for every ad
                // bound into it.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);
                // Register the native ad view for impressions and clicks.
                mediaView.setNativeAd(nativeAd);
                // Only the icon, call-to-action button and media view react to clicks;
                // registerViewForInteraction ties them and the row to this ad for impressions and
                // clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adImage);
                clickableViews.add(btnCTA);
                clickableViews.add(mediaView);
                nativeAd.registerViewForInteraction(
                        nativeAdViewHolder.itemView,
                        clickableViews);

                break;


        }
    }


    @Override
    public int getItemCount() {
        // Ads and campaigns count alike, since both are entries of the same list.
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a CompaignDetails entry gives VIEW_TYPE_DOUBLE (2) and a NativeAd, checked as
        // Ad, gives ADVIEW_VIEW_TYPE (5); any other entry keeps -1, which onCreateViewHolder
        // routes to its default case.
        int viewType = -1;
        Object itemOrAd = itemList.get(position);

        if (itemOrAd instanceof CompaignDetails)
            viewType = VIEW_TYPE_DOUBLE;
        else if (itemOrAd instanceof Ad)
            viewType = ADVIEW_VIEW_TYPE;

        return viewType;
    }


    public void changeList(List<Object> list) {

        // Keeps the given list itself and rebinds every row; no diff is computed, so there are no
        // per-item change animations.
        this.itemList = list;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Returns the raw entry, so callers must check whether it is a CompaignDetails or an ad
        // before casting.
        return itemList.get(position);
    }

}

/*
 * Renders one mixed list holding campaign entries and native ad objects. getItemViewType sorts
 * each element by its class: CompaignDetails gives VIEW_TYPE_SINGLE, an Ad gives ADVIEW_VIEW_TYPE,
 * and anything else gives -1. onCreateViewHolder turns -1 into an empty placeholder that
 * onBindViewHolder leaves unbound. Campaign rows are sized to roughly 90% of the screen width,
 * filled from the model, and report logo clicks to the listener with the row position. Ad rows are
 * cast to NativeAd and registered with the ad SDK for clicks, while changeList swaps the backing
 * list and rebinds everything.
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

public class SpotlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType only returns VIEW_TYPE_SINGLE, ADVIEW_VIEW_TYPE or -1, and
     * onCreateViewHolder builds MyViewHolder only with VIEW_TYPE_SINGLE; the header, double and
     * progress values are matched only inside MyViewHolder's constructor.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SINGLE = 1;
    public static final int VIEW_TYPE_DOUBLE = 2;
    public static final int VIEW_TYPE_PROGRESS = 3;
    public static final int MENU_ITEM_VIEW_TYPE = 4;
    public static final int ADVIEW_VIEW_TYPE = 5;

    /**
     * Elements must be CompaignDetails or NativeAd to show content; positions count every element,
     * ads included.
     */
    private List<Object> mRecyclerViewItems;
    private Context context;
    MyRecylerEventListener listener;
    MyApplication application;

    public SpotlightAdapter(Context con, List<Object> recyclerViewItems, MyRecylerEventListener listener) {

        this.mRecyclerViewItems = recyclerViewItems;
        context = con;
        this.listener = listener;
        // The cast requires the application object to be MyApplication; its image loader feeds the
        // campaign logos.
        application = (MyApplication) con.getApplicationContext();


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VIEW_TYPE_SINGLE:
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                // Integer division rounds the margin down to whole hundreds of pixels: width 1080
                // gives 1080 / 100 = 10, times 10 = 100, so the row is 980 pixels wide rather than
                // exactly 90%.
                int item_width = width - ((width / 100) * 10);

                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaigns_item, parent, false);
                ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
                // Inflating with the parent but without attaching still gives the view layout
                // params from that parent, so this width override is kept when the row is added.
                layoutParams.width = item_width;
                vh = new MyViewHolder(layoutView, viewType);
                break;
            case ADVIEW_VIEW_TYPE:
                View nativeAdView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_native_ad, parent, false);
                vh = new NativeAdViewHolder(nativeAdView);
                break;

            // Reached for the -1 type of any element that is neither a campaign nor an ad, giving
            // a holder with no looked-up views.
            default:
                View nativeExpressLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.native_express_ad_item,
                        parent, false);
                vh = new NativeExpressAdViewHolder(nativeExpressLayoutView);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = mRecyclerViewItems.get(position);
        if (recyclerViewItem instanceof CompaignDetails) {
            return VIEW_TYPE_SINGLE;
        } else if (recyclerViewItem instanceof Ad) {
            return ADVIEW_VIEW_TYPE;
        } else {
            // Routes the element to the placeholder holder in onCreateViewHolder and to the empty
            // default branch in onBindViewHolder.
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's type was set from getItemViewType for this same position, so the casts
        // below match the element stored there.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_SINGLE:
                CompaignDetails menuItem = (CompaignDetails) mRecyclerViewItems.get(position);
                MyViewHolder menuItemHolder = (MyViewHolder) holder;
                menuItemHolder.txtCampaignName.setText(menuItem.getName());
                // Concatenating with "" turns a null channel name into the text "null" instead of
                // failing.
                menuItemHolder.txtChannelName.setText("" + menuItem.getChannelName());
                menuItemHolder.txtQuestions.setText(menuItem.getNumberOfQuestions() + " Questions");
                menuItemHolder.txtTime.setText("" + menuItem.getExpiryDate());
                // 0 shows the audio icon, 1 the image icon, and every other value, including
                // negatives, falls to the video icon.
                int type3 = menuItem.getMediaType();
                if (type3 == 0)
                    menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.audio, null));
                else if (type3 == 1)
                    menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.image, null));
                else
                    menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.video, null));

                // The points value is turned into a string before the Common helper gets it, and "
                // points" is appended to whatever that helper returns.
                menuItemHolder.txtPoints.setText(Common.humanReadableByteCount("" + menuItem.getMinimumPoints()) + " points");
                if (menuItem.getLogo() != null) {
                    menuItemHolder.imgCampaign.setImageUrl(menuItem.getLogo(), application.getImageLoader());
                } else {
                    // A null URL is still set so a recycled view stops showing the logo of the row
                    // it held before.
                    menuItemHolder.imgCampaign.setImageUrl(null, application.getImageLoader());
                }
                menuItemHolder.imgCampaign.setDefaultImageResId(R.drawable.qbucks_img);
                menuItemHolder.imgCampaign.setErrorImageResId(R.drawable.qbucks_img);
                // showType 1 removes the status badge from the layout entirely; any other value
                // shows it and styles it by status below.
                if (menuItem.getShowType() == 1) {
                    menuItemHolder.txtCampaignType.setVisibility(View.GONE);
                } else {
                    menuItemHolder.txtCampaignType.setVisibility(View.VISIBLE);
                    // getCampaignStatus must not be null on this path. Matching ignores case.
                    // "New", "On Going" and "Completed" each get their own background, while any
                    // other status sets the text and clears the background.
                    if (menuItem.getCampaignStatus().equalsIgnoreCase("New")) {
                        menuItemHolder.txtCampaignType.setText(menuItem.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.green_rectangle);
                    } else if (menuItem.getCampaignStatus().equalsIgnoreCase("On Going")) {
                        menuItemHolder.txtCampaignType.setText(menuItem.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.orange_rectangle);
                    } else if (menuItem.getCampaignStatus().equalsIgnoreCase("Completed")) {
                        menuItemHolder.txtCampaignType.setText(menuItem.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.black_rectangle);
                    } else {
                        menuItemHolder.txtCampaignType.setText(menuItem.getCampaignStatus());
                        menuItemHolder.txtCampaignType.setBackgroundResource(0);
                    }
                }
                if (menuItem.isRewardStatus()) {
                    menuItemHolder.imgReward.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the reward icon's space, so rows line up whether or not a
                    // reward applies.
                    menuItemHolder.imgReward.setVisibility(View.INVISIBLE);
                }
                menuItemHolder.imgCampaign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is the one captured at bind time and counts ad entries
                            // too, so the listener should resolve it through getItem.
                            listener.myOnClick(0, position, 0);
                        }
                    }
                });
                break;
            case ADVIEW_VIEW_TYPE:
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                // The cast needs the element to be a NativeAd, not just any Ad, for
                // getItemViewType's Ad check to be enough.
                NativeAd nativeAd = (NativeAd) mRecyclerViewItems.get(position);
                ImageView adImage = nativeAdViewHolder.adImage;
                TextView tvAdTitle = nativeAdViewHolder.tvAdTitle;
                TextView tvAdBody = nativeAdViewHolder.tvAdBody;
                Button btnCTA = nativeAdViewHolder.btnCta;
                LinearLayout adChoicesContainer = nativeAdViewHolder.adChoicesContainer;
                MediaView mediaView = nativeAdViewHolder.mediaView;

                tvAdTitle.setText(nativeAd.getAdTitle());
                tvAdBody.setText(nativeAd.getAdBody());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adImage);
                btnCTA.setText(nativeAd.getAdCallToAction());

                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                // Emptied first because a recycled holder would otherwise keep the previous ad's
                // AdChoices view next to the new one.
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);
                mediaView.setNativeAd(nativeAd);

                // Only the icon, call-to-action button and media view trigger the ad's click
                // handling; the title and body do not.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adImage);
                clickableViews.add(btnCTA);
                clickableViews.add(mediaView);
                nativeAd.registerViewForInteraction(nativeAdViewHolder.adItemView, clickableViews);
                break;

            default:
        }
    }

    /**
     * Looks up only the views for the given row type and leaves the rest null, so callers must use
     * the fields that match the type they passed.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout rootLayout;
        public NetworkImageView imgCampaign;
        public ImageView imgType;
        public ImageView imgFavourite;
        public ImageView imgReward;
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

        public MyViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case SpotlightAdapter.VIEW_TYPE_DOUBLE:
                    // fall through
                case SpotlightAdapter.VIEW_TYPE_SINGLE:

                    txtCampaignName = (TextView) view.findViewById(R.id.txtCampaignName);
                    txtChannelName = (TextView) view.findViewById(R.id.txtChannelName);
                    txtQuestions = (TextView) view.findViewById(R.id.txtQuestions);
                    txtTime = (TextView) view.findViewById(R.id.txtTime);
                    imgCampaign = (NetworkImageView) view.findViewById(R.id.imgCampaign);
                    imgReward = (ImageView) view.findViewById(R.id.campaignSpecificRewardImg);
                    imgType = (ImageView) view.findViewById(R.id.imgType);
                    txtPoints = (TextView) view.findViewById(R.id.txtCampaignPoints);
                    txtCampaignType = (TextView) view.findViewById(R.id.txtCampaignType);
                    rootLayout = (LinearLayout) view.findViewById(R.id.llRoot);
                    break;
                case SpotlightAdapter.VIEW_TYPE_HEADER:
                    txt_header = (TextView) itemView.findViewById(R.id.txt_header);
                    rootLayout = (LinearLayout) itemView.findViewById(R.id.llRoot);
                    imgLine1 = (ImageView) itemView.findViewById(R.id.imgLine1);
                    imgLine2 = (ImageView) itemView.findViewById(R.id.imgLine2);
                    // Both divider images draw in a software layer; this runs only for header
                    // rows, which this adapter does not create.
                    imgLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    imgLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    break;
                case SpotlightAdapter.VIEW_TYPE_PROGRESS:
                    progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(context, "oncli ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Placeholder for unknown element types; it looks up no views and is never bound.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Static, so it holds no reference to the adapter; all ad views are looked up once when the
     * row is inflated.
     */
    static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        View adItemView;
        ImageView adImage;
        TextView tvAdTitle;
        TextView tvAdBody;
        Button btnCta;
        LinearLayout adChoicesContainer;
        MediaView mediaView;

        NativeAdViewHolder(View itemView) {
            super(itemView);
            // The whole row is kept because registerViewForInteraction needs the container view of
            // the ad.
            adItemView = itemView;
            adImage = (ImageView) itemView.findViewById(R.id.adImage);
            tvAdTitle = (TextView) itemView.findViewById(R.id.tvAdTitle);
            tvAdBody = (TextView) itemView.findViewById(R.id.tvAdBody);
            btnCta = (Button) itemView.findViewById(R.id.btnCTA);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.adChoicesContainer);
            mediaView = (MediaView) itemView.findViewById(R.id.mediaView);
        }
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    /**
     * Replaces the reference rather than copying, and rebinds every row, so positions held by
     * earlier click listeners are refreshed.
     */
    public void changeList(List<Object> itemList) {
        this.mRecyclerViewItems = itemList;
        notifyDataSetChanged();
    }

    /**
     * Returns the raw element, which may be a CompaignDetails or an ad, so callers must check its
     * type before casting.
     */
    public Object getItem(int position) {
        return mRecyclerViewItems.get(position);
    }
}

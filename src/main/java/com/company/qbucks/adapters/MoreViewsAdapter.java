/*
 * Shows a mixed list of campaign entries and native ads in a RecyclerView, choosing each row's
 * layout from the runtime class of the list element. getItemViewType maps CompaignDetails to the
 * double layout and Ad objects to the ad layout; onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills it from the same position in itemList. The list is held
 * by reference from the caller and replaced as a whole through changeList. Taps on a campaign logo
 * go to the supplied event listener, while taps on an ad go to the ad library after registration.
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

public class MoreViewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Mixed list of CompaignDetails and ad objects. Adapter positions index straight into it, so
     * its contents must not change without a change notification.
     */
    private List<Object> itemList;
    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound. getItemViewType itself only returns DOUBLE, ADVIEW or -1.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_SINGLE = 1;
    public static final int VIEW_TYPE_DOUBLE = 2;
    public static final int VIEW_TYPE_PROGRESS = 3;
    public static final int ADVIEW_VIEW_TYPE = 5;


    /**
     * May be null; the logo click handler checks for null before calling it.
     */
    MyRecylerEventListener recyclerEventListener;

    /**
     * Cast from the context's application context, so the application class must be MyApplication
     * or the constructor throws. It supplies the image loader used for campaign logos.
     */
    MyApplication myApplication;

    public MoreViewsAdapter(Context context, List<Object> itemList, MyRecylerEventListener listener) {
        this.itemList = itemList;
        this.context = context;
        recyclerEventListener = listener;
        myApplication = (MyApplication) context.getApplicationContext();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View View = LayoutInflater.from(parent.getContext()).inflate(R.layout.campaigns_header, parent, false);
                holder = new MyViewHolder(View, viewType);
                break;
            case VIEW_TYPE_SINGLE:
                View viewsingle = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.campaigns_item, parent, false);
                holder = new MyViewHolder(viewsingle, viewType);
                break;
            case ADVIEW_VIEW_TYPE:
                View nativeAdItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_native_ad, parent, false);
                holder = new NativeAdViewHolder(nativeAdItem);
                break;
            case VIEW_TYPE_PROGRESS:
                View viewLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                holder = new MyViewHolder(viewLoading, viewType);
                break;
            case VIEW_TYPE_DOUBLE:
                View viewdouble = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.campaigns_item_double, parent, false);

                // Sizes each item to half of the screen width minus a 2% margin, using integer
                // division. For a 1080 px screen, 1080 / 100 = 10, times 2 = 20, which leaves
                // 1060, so each item is 530 px wide. Inflating with the parent but without
                // attaching gives the view layout params whose width can be set here.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int item_width = width - ((width / 100) * 2);
                viewdouble.getLayoutParams().width = item_width / 2;

                holder = new MyViewHolder(viewdouble,viewType);
                break;
            default:
                // Unknown types reach this branch with no view, including -1 from getItemViewType.
                holder = new MyViewHolder(null, viewType);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Dispatch is on the holder's view type, so each cast of the list element below relies
            // on what getItemViewType returned for this position.
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_DOUBLE:
                    final CompaignDetails item = (CompaignDetails) itemList.get(position);
                    final MyViewHolder menuItemHolder = (MyViewHolder) holder;
                    menuItemHolder.txtCampaignName.setText(item.getName());
                    // Concatenating with an empty string shows non-string values, and null, as
                    // text.
                    menuItemHolder.txtChannelName.setText(""+item.getChannelName());

                    menuItemHolder.txtQuestions.setText(item.getNumberOfQuestions() + " Questions");
                    menuItemHolder.txtTime.setText("" + item.getExpiryDate());

                    // Media type 0 shows the audio icon, 1 shows the image icon, and any other
                    // value shows the video icon.
                    int mediaType = item.getMediaType();
                    if(mediaType == 0){
                        menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.audio, null));
                    }else if (mediaType == 1){
                        menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.image, null));
                    }else {
                        menuItemHolder.imgType.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.video, null));
                    }
                    menuItemHolder.txtPoints.setText(Common.humanReadableByteCount(""+item.getMinimumPoints()) +" points");

                    // The URL is cleared when no logo exists. The default and error images below
                    // are set on every bind and appear while loading or when the load fails.
                    if (item.getLogo() != null) {
                        menuItemHolder.imgCampaign.setImageUrl(item.getLogo(), myApplication.getImageLoader());
                    } else {
                        menuItemHolder.imgCampaign.setImageUrl(null, myApplication.getImageLoader());
                    }
                    menuItemHolder.imgCampaign.setDefaultImageResId(R.drawable.qbucks_img);
                    menuItemHolder.imgCampaign.setErrorImageResId(R.drawable.qbucks_img);

                    // Show type 1 hides the label. Other values set text and colour from the
                    // status, compared ignoring case.
                    if (item.getShowType() == 1) {
                        menuItemHolder.txtCampaignType.setVisibility(View.GONE);
                    }else {
                        menuItemHolder.txtCampaignType.setVisibility(View.VISIBLE);
                        // getCampaignStatus is called without a null check, so a status is needed
                        // whenever show type is not 1. Statuses other than the three named ones
                        // still show their text, but with no background.
                        if(item.getCampaignStatus().equalsIgnoreCase("New")){
                            menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                            menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.green_rectangle);
                        }else if(item.getCampaignStatus().equalsIgnoreCase("On Going")){
                            menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                            menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.orange_rectangle);
                        }else if(item.getCampaignStatus().equalsIgnoreCase("Completed")){
                            menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                            menuItemHolder.txtCampaignType.setBackgroundResource(R.drawable.black_rectangle);
                        }else{
                            menuItemHolder.txtCampaignType.setText(item.getCampaignStatus());
                            menuItemHolder.txtCampaignType.setBackgroundResource(0);
                        }
                    }


                    // INVISIBLE keeps the reward icon's space, so row layouts do not shift between
                    // rewarded and unrewarded items.
                    if (item.isRewardStatus()) {
                        menuItemHolder.imgReward.setVisibility(View.VISIBLE);
                    } else {
                        menuItemHolder.imgReward.setVisibility(View.INVISIBLE);
                    }


                    // A new listener is set on every bind and replaces the one from the holder's
                    // earlier item. The bound position is captured here and passed between the
                    // fixed values 0 and 2.
                    menuItemHolder.imgCampaign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (recyclerEventListener != null) {
                                recyclerEventListener.myOnClick(0, position, 2);
                            }
                        }
                    });
                    break;

                case ADVIEW_VIEW_TYPE:

                    NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                    // Elements typed as ADVIEW must be NativeAd instances, because getItemViewType
                    // only checks for Ad.
                    NativeAd nativeAd = (NativeAd)itemList.get(position);

                    ImageView adIcon = nativeAdViewHolder.adImage;
                    TextView title = nativeAdViewHolder.tvAdTitle;
                    TextView body = nativeAdViewHolder.tvAdBody;
                    Button callToAction = nativeAdViewHolder.btnCTA;
                    LinearLayout adChoicesContainer = nativeAdViewHolder.adChoicesContainer;
                    MediaView mediaView = nativeAdViewHolder.mediaView;

                    // Setting the Text
                    title.setText(nativeAd.getAdTitle());
                    body.setText(nativeAd.getAdBody());

                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                    callToAction.setText(nativeAd.getAdCallToAction());

                    // Show the ad's "AdChoices" icon.
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    // Clearing the container first stops a recycled holder from collecting one
                    // AdChoices view per bind.
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adChoicesView);


                    // Set the ad's MediaView.
                    mediaView.setNativeAd(nativeAd);
                    // The icon, the call-to-action button and the media view are registered
                    // together with the root view, so the ad library handles taps on these three
                    // views.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIcon);
                    clickableViews.add(callToAction);
                    clickableViews.add(mediaView);
                    nativeAd.registerViewForInteraction(nativeAdViewHolder.rootView, clickableViews);

                    break;

                // No data is bound to single-type holders here.
                case VIEW_TYPE_SINGLE:
                    break;
            }
    }


    /**
     * Replaces the list reference, not a copy, and redraws every row.
     */
    public void changeList(List<Object> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();

    }

    /**
     * Returns the raw element, so callers must check or know its class.
     */
    public Object getItem(int position) {
        return  itemList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object object = (Object) itemList.get(position);
        if(object instanceof CompaignDetails){
            return VIEW_TYPE_DOUBLE;
        }else if(object instanceof Ad){
            return ADVIEW_VIEW_TYPE;
        }
        else {
            return -1;
        }

    }

    @Override
    public int getItemCount() {
        // Every element becomes a row, ads included.
        return itemList.size();
    }

    /**
     * Holds the views of the native ad layout, looked up once when the holder is created.
     */
    static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        ImageView adImage;
        TextView tvAdTitle;
        TextView tvAdBody;
        Button btnCTA;
        LinearLayout adChoicesContainer;
        MediaView mediaView;

        /**
         * The whole item view, which is passed to the ad when it is registered for interaction.
         */
        View rootView;

        NativeAdViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            adImage = itemView.findViewById(R.id.adImage);
            tvAdTitle = itemView.findViewById(R.id.tvAdTitle);
            tvAdBody = itemView.findViewById(R.id.tvAdBody);
            btnCTA = itemView.findViewById(R.id.btnCTA);
            adChoicesContainer = itemView.findViewById(R.id.adChoicesContainer);
            mediaView = itemView.findViewById(R.id.mediaView);
        }
    }

    /**
     * An inner, non-static class, so onClick can reach the adapter's context.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txt_header, txtQuestions, txtCampaignName, txtChannelName, txtTime;
        public ImageView imgFavourite, imgReward, imgLine1, imgLine2,imgType;
        public TextView txtPoints, txtCampaignType;
        public ProgressBar progressBar;

        public NetworkImageView  imgCampaign;

        LinearLayout llRoot;
        /**
         * Looks up only the views that the layout for this type contains. Fields for other types
         * stay null, so binding code must read only the fields for its own type.
         */
        public MyViewHolder(View itemView, int itemViewtype) {
            super(itemView);
            if (itemViewtype == VIEW_TYPE_DOUBLE ||itemViewtype == VIEW_TYPE_SINGLE) {
                txtCampaignName = (TextView) itemView.findViewById(R.id.txtCampaignName);
                txtChannelName = (TextView) itemView.findViewById(R.id.txtChannelName);
                txtQuestions = (TextView) itemView.findViewById(R.id.txtQuestions);
                txtTime = (TextView) itemView.findViewById(R.id.txtTime);
                imgCampaign = (NetworkImageView) itemView.findViewById(R.id.imgCampaign);
                imgReward = (ImageView) itemView.findViewById(R.id.campaignSpecificRewardImg);
                imgType = (ImageView) itemView.findViewById(R.id.imgType);
                txtPoints = (TextView) itemView.findViewById(R.id.txtCampaignPoints);
                txtCampaignType = (TextView) itemView.findViewById(R.id.txtCampaignType);
                llRoot = (LinearLayout) itemView.findViewById(R.id.llRoot);

            } else if (itemViewtype == VIEW_TYPE_HEADER) {
                txt_header = (TextView) itemView.findViewById(R.id.txt_header);
                llRoot = (LinearLayout) itemView.findViewById(R.id.llRoot);
                imgLine1 = (ImageView) itemView.findViewById(R.id.imgLine1);
                imgLine2 = (ImageView) itemView.findViewById(R.id.imgLine2);
                // Draws both line images with software rendering instead of hardware acceleration.
                imgLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imgLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            } else if (itemViewtype == VIEW_TYPE_PROGRESS) {
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            }

        }
        @Override
        public void onClick(View v) {
            // Shows a short toast for any click passed to this holder.
            Toast.makeText(context, "oncli ", Toast.LENGTH_SHORT).show();
        }
    }

}

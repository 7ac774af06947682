/*
 * Builds a native ad view at runtime from a JSON layout template chosen by screen orientation.
 * ViewInflater turns the JSON into a separate NativeAdView tree whose tag is a DynamicViewHolder,
 * and the children of that tree are then moved into this view. The holder's fields, filled through
 * the template's ids, are handed to the NativeAdView setters so the base class knows which view
 * shows each ad asset. The parent recorded at construction is the only parent passed to the
 * inflater.
 */
package com.belbelix.sdk.nativead.json2view;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belbelix.sdk.json2view.DynamicLayoutTemplate;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.nativead.NativeAdView;

import org.json.JSONObject;

@Keep
public class DynamicNativeAdView extends NativeAdView {

    /**
     * Factory that builds views through the constructor recording the parent, so templates
     * inflated later get layout params and root properties from that parent.
     */
    @NonNull
    public static final Builder BUILDER = new Builder() {

        @Override
        @NonNull
        public final NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
            return new DynamicNativeAdView(context, parent);
        }
    };

    /**
     * Stays null for the three standard view constructors; ViewInflater then skips applying the
     * root node's properties, since it applies them only when a parent is given.
     */
    @Nullable
    private ViewGroup parent;

    public DynamicNativeAdView(@NonNull Context context) {
        super(context);
    }

    public DynamicNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicNativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DynamicNativeAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        super(context);
        this.parent = parent;
    }

    /**
     * When the template has no layout for the current orientation, the error is logged and the
     * view is left as it was.
     */
    public void inflate(@NonNull Context context, @NonNull DynamicLayoutTemplate template) {
        final JSONObject json =
                template.getLayout(context.getResources().getConfiguration().orientation);

        if (json == null) {
            Logger.error("No template found for DynamicNativeAdView");
            return;
        }

        inflate(context, json);
    }

    private void inflate(@NonNull Context context, @NonNull JSONObject json) {
        final View view = ViewInflater.inflateView(context, json, parent, DynamicViewHolder.class);
        // The template's root widget must be a NativeAdView subclass, and the holder tag is
        // present only if ViewInflater could instantiate the holder class.
        if (!(view instanceof NativeAdView) || !(view.getTag() instanceof DynamicViewHolder)) {
            Logger.error("Fail to create DynamicNativeView");
            return;
        }

        final NativeAdView nativeAdView = (NativeAdView) view;

        setLayoutParams(nativeAdView.getLayoutParams());

        // The size is read once and index 0 is taken each time because removeView shifts the
        // remaining children down; with three children, three passes each move the current first
        // child, keeping their order.
        for (int i = 0, size = nativeAdView.getChildCount(); i < size; i++) {
            final View childView = nativeAdView.getChildAt(0);
            if (childView == null) {
                continue;
            }

            nativeAdView.removeView(childView);
            addView(childView);
        }

        // Fields the template did not provide remain null and are passed on to the setters as
        // null.
        final DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) view.getTag();
        setIconView(dynamicViewHolder.iconView);
        setMediaContainerView(dynamicViewHolder.mediaContainerView);
        setCoverImageView(dynamicViewHolder.coverImageView);
        setTextView(dynamicViewHolder.textView);
        setTitleView(dynamicViewHolder.titleView);
        setCallToActionView(dynamicViewHolder.callToActionView);
        setStarRatingView(dynamicViewHolder.starRatingView);
        setAdChoiceContainerView(dynamicViewHolder.adChoiceContainerView);
        setAdChoiceIconView(dynamicViewHolder.adChoiceIconView);
        setAdAttributionView(dynamicViewHolder.adAttributionView);
    }

    /**
     * Each field carries the template id string of the view it should hold; ViewInflater creates
     * this class through its public no-argument constructor and passes the instance to
     * DynamicHelper.bindViews with the map of template ids to generated view ids.
     */
    static class DynamicViewHolder {

        @DynamicViewId(id = "native_ad_icon")
        @Nullable
        public ImageView iconView;

        @DynamicViewId(id = "native_ad_image")
        @Nullable
        public ImageView coverImageView;

        @DynamicViewId(id = "native_ad_media_container")
        @Nullable
        public ViewGroup mediaContainerView;

        @DynamicViewId(id = "native_ad_title")
        @Nullable
        public TextView titleView;

        @DynamicViewId(id = "native_ad_text")
        @Nullable
        public TextView textView;

        @DynamicViewId(id = "native_ad_star_rating")
        @Nullable
        public RatingBar starRatingView;

        @DynamicViewId(id = "native_ad_call_to_action")
        @Nullable
        public TextView callToActionView;

        @DynamicViewId(id = "native_ad_choices_container")
        @Nullable
        public ViewGroup adChoiceContainerView;

        @DynamicViewId(id = "native_ad_choices_icon")
        @Nullable
        public ImageView adChoiceIconView;

        @DynamicViewId(id = "native_ad_attribution")
        @Nullable
        public TextView adAttributionView;

        // Public so that it can be found through Class#getConstructor()
        public DynamicViewHolder() {}
    }
}

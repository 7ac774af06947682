package com.belbelix.sdk.nativead;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleableRes;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelix.sdk.internal.listeners.OpenUrlClickListener;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.mediation.Dumpable;
import com.belbelix.sdk.nativeassets.model.NativeAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Native Ad view which holds the common native ad views (e.g. title, call to action etc).
 * <br>
 * Ad data is shown/hidden through {@link #renderAdData(NativeAdData.AdData)},
 * {@link #renderAdData(NativeAdData.AdData, View, View)} and {@link #renderAdData(NativeAdData.AdData, View, MediaParams)}.
 * <br>
 * Can also be inflated through layout XMLs, in which case effects defined through xml attributes are read into {@link Attributes}.
 */
public class NativeAdView extends FrameLayout implements Dumpable {

    // ad data views
    @Nullable
    private ImageView iconView;
    @Nullable
    private ImageView coverImageView;
    @Nullable
    private TextView titleView;
    @Nullable
    private TextView textView;
    @Nullable
    private RatingBar starRatingView;
    @Nullable
    private TextView callToActionView;

    @Nullable
    private ViewGroup adChoiceContainerView;
    @Nullable
    private ImageView adChoiceIconView;

    @Nullable
    private TextView adAttributionView;

    @Nullable
    private ViewGroup mediaContainerView;

    @Nullable
    public String adId;
    @Nullable
    private Attributes attributes;
    private boolean mediaClickable;

    public NativeAdView(@NonNull Context context) {
        super(context);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both XML constructors always create Attributes from whatever the attribute set provides.
        // The one-argument constructor leaves it null, so renderAdData applies no effects until
        // setAttributes is called.
        attributes = new Attributes(context, attrs);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes = new Attributes(context, attrs);
    }

    /**
     * Helper method to easily render ad data to ImageViews.
     * Do only what is needed, that is:
     * Show drawable if it exists, else hide image view
     * <br>
     * <b>NOTE:</b> Avoid calling this on your own if you do not want to.
     * Use <i>renderAdData(..)</i> methods.
     *
     * @param imageView to render ad data to.
     * @param image     data object from ad object.
     */
    protected static void renderImageView(@Nullable ImageView imageView, @Nullable NativeAdData.AdData.Image image) {
        if (imageView != null) {
            if (image != null) {
                imageView.setVisibility(VISIBLE);
                if (image.sizePixels != null) {
                    // Max width and height only take effect when the ImageView adjusts its view
                    // bounds.
                    imageView.setMaxWidth(image.sizePixels.width);
                    imageView.setMaxHeight(image.sizePixels.height);
                }
                imageView.setImageDrawable(image.drawable);
            } else {
                // Clearing the drawable releases the previous ad's image rather than only hiding
                // it.
                imageView.setImageDrawable(null);
                imageView.setVisibility(GONE);
            }
        }
    }

    /**
     * Helper method to easily render ad data to TextViews.
     * Do only what is needed, that is:
     * Show text if it exists, else hide text view
     * <br>
     * <b>NOTE:</b> Avoid calling this on your own if you do not want to.
     * Use <i>renderAdData(..)</i> methods.
     *
     * @param textView to render ad data to.
     * @param text     data object from ad object.
     */
    protected static void renderTextView(@Nullable TextView textView, @Nullable CharSequence text) {
        if (textView != null) {
            textView.setText(text);
            // Null or empty text hides the view. The text is set either way.
            textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }

    /**
     * Helper method to easily render ad data to RatingBars.
     * Do only what is needed, that is:
     * Show rating if it exists, else hide rating bar view
     * <br>
     * <b>NOTE:</b> Avoid calling this on your own if you do not want to.
     * Use <i>renderAdData(..)</i> methods.
     *
     * @param ratingBar to render ad data to.
     * @param starRating data object from ad object.
     */
    public static void renderRatingBarView(RatingBar ratingBar, @Nullable NativeAdData.AdData.Rating starRating) {
        if (ratingBar != null) {
            // A step of 0.1 lets fractional ratings show, so 3.7 draws three stars and most of a
            // fourth. Indicator mode makes the bar read-only.
            ratingBar.setStepSize(0.1f);
            ratingBar.setIsIndicator(true);
            if (starRating != null) {
                // The scale is truncated, so 4.9 gives 4 stars.
                ratingBar.setNumStars((int) (starRating.scale));
                ratingBar.setRating((float) (starRating.value));
                ratingBar.setVisibility(VISIBLE);
            } else {
                // Without a rating, the previous star count and rating stay on the hidden bar.
                ratingBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Builder interface responsible for creating the SDKs Native Ad views.
     */
    public interface Builder {

        /**
         * Creates a new {@link NativeAdView}.
         * <br><br>
         * Use attributes for customizing ad views through your layout XML.
         *
         * @param context   The Context the view is running in, through which it can
         *                  access the current theme, resources, etc.
         * @param container The container the ad view is created for, or null.
         * @return A new {@link NativeAdView}.
         * @see NativeAdView.Attributes
         */
        @NonNull
        NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup container);

    }


    /**
     * @return effects applied to ad views through {@link #renderAdData(NativeAdData.AdData)}.
     */
    @Nullable
    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Override effects applied automatically to ad views when {@link #renderAdData(NativeAdData.AdData)} method is called.
     *
     * @param attributes containing the ad views effects.
     * @see com.belbelix.sdk.nativead.NativeAdView.Attributes
     * @see com.belbelix.sdk.nativead.NativeAdView.Attributes.Setter
     */
    public void setAttributes(@Nullable Attributes attributes) {
        // A null argument is ignored. The first Attributes passed is kept by reference, so later
        // changes to that object affect this view. Later calls merge their non-null fields into
        // it.
        if (attributes != null) {
            if (this.attributes == null) {
                this.attributes = attributes;
            } else {
                this.attributes.setAttributes(attributes);
            }
        }
    }

    /**
     * @return null or ImageView containing ad data.
     */
    @Nullable
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param iconView or null.
     */
    public void setIconView(@Nullable ImageView iconView) {
        this.iconView = iconView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param id of the view.
     */
    public void setIconView(@IdRes int id) {
        // findViewById searches only this view's hierarchy. An unknown id stores null, and a view
        // of another type throws ClassCastException at the cast. The other id-based setters behave
        // the same way.
        this.iconView = (ImageView) findViewById(id);
    }

    /**
     * @return null or ImageView containing ad data.
     */
    @Nullable
    public ImageView getCoverImageView() {
        return coverImageView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param coverImageView or null.
     */
    public void setCoverImageView(@Nullable ImageView coverImageView) {
        this.coverImageView = coverImageView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param id of the view.
     */
    public void setCoverImageView(@IdRes int id) {
        this.coverImageView = (ImageView) findViewById(id);
    }

    /**
     * @return null or ViewGroup containing ad data.
     */
    @Nullable
    public ViewGroup getMediaContainerView() {
        return mediaContainerView;
    }

    /**
     * @param mediaContainerView or null.
     */
    public void setMediaContainerView(@Nullable ViewGroup mediaContainerView) {
        this.mediaContainerView = mediaContainerView;
    }

    /**
     * @param id of the view.
     */
    public void setMediaContainerView(@IdRes int id) {
        this.mediaContainerView = (ViewGroup) findViewById(id);
    }

    /**
     * @return null or TextView containing ad data.
     */
    @Nullable
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param titleView or null.
     */
    public void setTitleView(@Nullable TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param id of the view.
     */
    public void setTitleView(@IdRes int id) {
        this.titleView = (TextView) findViewById(id);
    }

    /**
     * @return null or TextView containing ad data.
     */
    @Nullable
    public TextView getTextView() {
        return textView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param textView or null.
     */
    public void setTextView(@Nullable TextView textView) {
        this.textView = textView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param id of the view.
     */
    public void setTextView(@IdRes int id) {
        this.textView = (TextView) findViewById(id);
    }

    /**
     * @return null or RatingBar containing ad data.
     */
    @Nullable
    public RatingBar getStarRatingView() {
        return starRatingView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param starRatingView or null.
     */
    public void setStarRatingView(@Nullable RatingBar starRatingView) {
        this.starRatingView = starRatingView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param id of the view.
     */
    public void setStarRatingView(@IdRes int id) {
        this.starRatingView = (RatingBar) findViewById(id);
    }

    /**
     * @return null or TextView containing ad data.
     */
    @Nullable
    public TextView getCallToActionView() {
        return callToActionView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param callToActionView or null.
     */
    public void setCallToActionView(@Nullable TextView callToActionView) {
        this.callToActionView = callToActionView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param id of the view.
     */
    public void setCallToActionView(@IdRes int id) {
        this.callToActionView = (TextView) findViewById(id);
    }

    /**
     * @return null or ViewGroup containing ad data.
     */
    @Nullable
    public ViewGroup getAdChoiceContainerView() {
        return adChoiceContainerView;
    }

    /**
     * Set ad view which will contain ad data.
     * <br>
     * <b>NOTE:</b> This will take precedence over {@link #setAdChoiceIconView(ImageView)}.
     *
     * @param adChoiceContainerView
     */
    public void setAdChoiceContainerView(@IdRes int adChoiceContainerView) {
        this.adChoiceContainerView = (ViewGroup) findViewById(adChoiceContainerView);
    }

    /**
     * Set ad view which will contain ad data.
     * <br>
     * <b>NOTE:</b> This will take precedence over {@link #setAdChoiceIconView(ImageView)}.
     *
     * @param adChoiceContainerView
     */
    public void setAdChoiceContainerView(@Nullable ViewGroup adChoiceContainerView) {
        this.adChoiceContainerView = adChoiceContainerView;
    }

    /**
     * @return null or ImageView containing ad data.
     */
    @Nullable
    public ImageView getAdChoiceIconView() {
        return adChoiceIconView;
    }

    /**
     * Set ad view which will contain ad data.
     * <br>
     * <b>NOTE:</b> This will be ignored in case {@link #setAdChoiceContainerView(ViewGroup)} is used.
     *
     * @param adChoiceIconView or null.
     */
    public void setAdChoiceIconView(@Nullable ImageView adChoiceIconView) {
        this.adChoiceIconView = adChoiceIconView;
    }

    /**
     * Set ad view which will contain ad data.
     * <br>
     * <b>NOTE:</b> This will be ignored in case {@link #setAdChoiceContainerView(ViewGroup)} is used.
     *
     * @param id of the view.
     */
    public void setAdChoiceIconView(@IdRes int id) {
        this.adChoiceIconView = (ImageView) findViewById(id);
    }

    /**
     * @return null or TextView containing ad data.
     */
    @Nullable
    public TextView getAdAttributionView() {
        return adAttributionView;
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param id of the view.
     */
    public void setAdAttributionView(@IdRes int id) {
        this.adAttributionView = (TextView) findViewById(id);
    }

    /**
     * Set ad view which will contain ad data.
     *
     * @param adAttributionView or null.
     */
    public void setAdAttributionView(@Nullable TextView adAttributionView) {
        this.adAttributionView = adAttributionView;
    }

    /**
     * Sets ad to group of views.
     * <br>
     * <b>NOTE#1:</b> Adds to ad views the effects defined through {@link Attributes}
     * <br>
     * <b>NOTE#2:</b> Views which don't contain ad data are hidden.
     *
     * @param adData    ad data to be rendered to the views of this ad view.
     * @param adChoice  view for showing ad choices.
     * @param mediaParams params for the view which shows ad media. NOTE that this is optional.
     * @see #renderAdData(NativeAdData.AdData, View, View)
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData, @Nullable View adChoice, @Nullable MediaParams mediaParams) {
        // This first empties and hides the ad choice and media containers, which are filled below.
        // Media counts as clickable only when MediaParams is present and flagged clickable.
        renderAdData(adData, mediaParams != null && mediaParams.clickable);
        if (adChoiceContainerView != null) {
            if (adChoice != null) {
                adChoiceContainerView.setVisibility(VISIBLE);
                // addView throws IllegalStateException for a child that still has another parent.
                // The container is emptied so it holds only the one passed view.
                adChoiceContainerView.removeAllViews();
                adChoiceContainerView.addView(adChoice);
                // The container takes precedence: while it holds the passed view, the icon view is
                // hidden even though the ad data made it visible.
                if (adChoiceIconView != null) {
                    adChoiceIconView.setVisibility(GONE);
                }
            } else {
                adChoiceContainerView.setVisibility(GONE);
                adChoiceContainerView.removeAllViews();
            }
        }
        if (mediaContainerView != null) {
            if (mediaParams != null) {
                mediaContainerView.setVisibility(VISIBLE);
                mediaContainerView.removeAllViews();
                mediaContainerView.addView(mediaParams.mediaView);
                // The media view replaces the cover image, whose drawable is cleared so no bitmap
                // is held while hidden.
                if (coverImageView != null) {
                    coverImageView.setImageDrawable(null);
                    coverImageView.setVisibility(GONE);
                }
            } else {
                mediaContainerView.setVisibility(GONE);
                mediaContainerView.removeAllViews();
                // Without media, the cover image shows the ad image, or is hidden when there is
                // none.
                renderImageView(coverImageView, adData.image);
            }
        } else if (mediaParams != null) {
            // Only logged. Rendering goes on without the media view.
            Logger.error("Media for native ad loaded, but layout has no media container to show it!");
        }
    }

    /**
     * Renders ad data using a non-clickable media view, if one is given.
     *
     * @see #renderAdData(NativeAdData.AdData, View, MediaParams)
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData, @Nullable View adChoice, @Nullable View adsView) {
        // build returns null when adsView is null, so this then takes the no-media path. Media
        // passed this way is never clickable.
        renderAdData(adData, adChoice, new MediaParams.Builder().setMediaView(adsView).build());
    }

    /**
     * Renders ad data without a media view.
     *
     * @see #renderAdData(NativeAdData.AdData, View, MediaParams)
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData, @Nullable View adChoice) {
        // The cast selects the MediaParams overload. A bare null would match both three-argument
        // overloads and not compile.
        renderAdData(adData, adChoice, (MediaParams) null);
    }

    /**
     * Renders ad data to the views of this ad view, with non-clickable media.
     *
     * @see #renderAdData(NativeAdData.AdData, boolean)
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData) {
        renderAdData(adData, false);
    }

    /**
     * Applies {@link Attributes} and renders ad data to the views of this ad view.
     * Ad choice and media containers are cleared and hidden.
     *
     * @param mediaClickable whether the media container is among the clickable views.
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData, boolean mediaClickable) {
        this.mediaClickable = mediaClickable;
        // Attributes are applied before the ad data, so defaults they put into empty views take
        // precedence over the built-in defaults below. Layout params are re-applied on every
        // render.
        if (attributes != null) {
            attributes.apply(this);
        }
        renderImageView(iconView, adData.icon);
        renderImageView(coverImageView, adData.image);
        if (!TextUtils.isEmpty(adData.text)) {
            String text;
            // Text longer than 100 characters is cut to 100 and followed by '…', so 150 characters
            // become 101. When the ad has no text, the text view is left unchanged and keeps its
            // previous text and visibility.
            if (adData.text.length() > 100) {
                text = adData.text.substring(0, 100) + '…';
            } else {
                text = adData.text;
            }
            renderTextView(textView, text);
        }
        renderTextView(titleView, adData.title);
        renderRatingBarView(starRatingView, adData.starRating);
        if (adChoiceIconView != null) {
            if (adData.adChoice != null) {
                adChoiceIconView.setImageDrawable(adData.adChoice.icon.drawable);
                // The listener is replaced on every render, so it opens the current ad's choice
                // URL. It is removed when the ad has none.
                adChoiceIconView.setOnClickListener(new OpenUrlClickListener(adData.adChoice.clickUrl));
                adChoiceIconView.setVisibility(VISIBLE);
            } else {
                adChoiceIconView.setImageDrawable(null);
                adChoiceIconView.setOnClickListener(null);
                adChoiceIconView.setVisibility(GONE);
            }
        }
        // The base render always empties and hides the ad choice and media containers. The
        // three-argument overload refills them afterwards.
        if (adChoiceContainerView != null) {
            adChoiceContainerView.setVisibility(GONE);
            adChoiceContainerView.removeAllViews();
        }
        if (mediaContainerView != null) {
            mediaContainerView.setVisibility(GONE);
            mediaContainerView.removeAllViews();
        }
        if (callToActionView != null) {
            if (!TextUtils.isEmpty(adData.callToAction)) {
                final String action;
                // A 30-character call to action becomes its first 25 characters plus '…'. When the
                // ad has none, text already in the view (from XML, attributes or an earlier ad) is
                // kept. Only an empty view gets the built-in default.
                if (adData.callToAction.length() > 25) {
                    action = adData.callToAction.substring(0, 25) + '…';
                } else {
                    action = adData.callToAction;
                }
                callToActionView.setText(action);
            } else if (TextUtils.isEmpty(callToActionView.getText())) {
                callToActionView.setText(R.string.avo_nativead_default_call_to_action_text);
            }
            callToActionView.setEllipsize(TextUtils.TruncateAt.END);
            callToActionView.setMaxLines(1);
            // This runs after Attributes.apply, so it replaces any maxLengthEms given for the call
            // to action.
            callToActionView.setMaxEms(25);
        }
        if (adAttributionView != null) {
            if (TextUtils.isEmpty(adAttributionView.getText())) {
                adAttributionView.setText(R.string.avo_nativead_default_ad_attribution_text);
            }
            // Any compound drawables are removed from the attribution view on every render.
            adAttributionView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @NonNull
    public List<View> getClickableViews() {
        List<View> clickableViews = new ArrayList<>();
        if (iconView != null) {
            clickableViews.add(iconView);
        }
        if (coverImageView != null) {
            clickableViews.add(coverImageView);
        }
        if (titleView != null) {
            clickableViews.add(titleView);
        }
        if (callToActionView != null) {
            clickableViews.add(callToActionView);
        }
        // The media container is listed only when the last render was given clickable media. Views
        // are listed whether or not they are visible. Text, rating, ad choice and attribution
        // views are never listed.
        if (mediaClickable && mediaContainerView != null) {
            clickableViews.add(mediaContainerView);
        }
        return clickableViews;
    }

    @Override
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        // The identity hash tells apart instances whose adId, and so whose toString, is equal.
        pw.println(prefix + "NativeAdView (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    @Override
    @NonNull
    public String toString() {
        // Prints "null" for the id when none was set.
        return "adId: " + adId;
    }

    /**
     * Class responsible to hold effects that will be applied to ad views
     * through {@link #renderAdData(NativeAdData.AdData)} method.
     */
    public static class Attributes {

        @VisibleForTesting @Nullable StarRating starRating;
        @VisibleForTesting @Nullable Icon icon;
        @VisibleForTesting @Nullable CoverImage coverImage;
        @VisibleForTesting @Nullable Title title;
        @VisibleForTesting @Nullable Description description;
        @VisibleForTesting @Nullable CallToAction callToAction;
        @VisibleForTesting @Nullable AdAttribution adAttribution;

        public Attributes() {
        }

        /**
         * Convenience constructor to initialize effects from xmls.
         * @param context
         * @param attrs
         *
         * @see NativeAdView
         * @customXmlAttr app:avoTitleTextColor
         * @customXmlAttr app:avoTitleTypeface
         * @customXmlAttr app:avoTitleTextSize
         * @customXmlAttr app:avoIconMarginLeft
         * @customXmlAttr app:avoIconMarginRight
         * @customXmlAttr app:avoIconWidth
         * @customXmlAttr app:avoIconHeight
         * @customXmlAttr app:avoCoverImageMarginLeft
         * @customXmlAttr app:avoCoverImageMarginRight
         * @customXmlAttr app:avoCoverImageMarginTop
         * @customXmlAttr app:avoCoverImageMarginBottom
         * @customXmlAttr app:avoCoverImageBackgroundColor
         * @customXmlAttr app:avoCoverImageBackgroundResource
         * @customXmlAttr app:avoCoverImageAlignment
         * @customXmlAttr app:avoDescriptionMarginLeft
         * @customXmlAttr app:avoDescriptionMarginRight
         * @customXmlAttr app:avoDescriptionTextColor
         * @customXmlAttr app:avoDescriptionTypeface
         * @customXmlAttr app:avoDescriptionTextSize
         * @customXmlAttr app:avoDescriptionMaxLengthEms
         * @customXmlAttr app:avoAdAttributionTextColor
         * @customXmlAttr app:avoAdAttributionTypeface
         * @customXmlAttr app:avoAdAttributionTextSize
         * @customXmlAttr app:avoCallToActionTextColor
         * @customXmlAttr app:avoCallToActionTypeface
         * @customXmlAttr app:avoCallToActionTextSize
         * @customXmlAttr app:avoCallToActionBackgroundColor
         * @customXmlAttr app:avoCallToActionBackgroundResource
         * @customXmlAttr app:avoCallToActionMarginLeft
         * @customXmlAttr app:avoCallToActionMarginRight
         * @customXmlAttr app:avoCallToActionMarginTop
         * @customXmlAttr app:avoCallToActionMarginBottom
         * @customXmlAttr app:avoCallToActionMaxLengthEms
         */
        public Attributes(@NonNull Context context, @Nullable AttributeSet attrs) {
            // The TypedArray must be recycled once read, and finally keeps that true if a part's
            // constructor throws. Every value is copied out during construction; no part may keep
            // the reader, since it is recycled here.
            AttributeReader attrsReader = new AttributeReader(context.obtainStyledAttributes(attrs, R.styleable.NativeAdView));
            try {
                starRating = new StarRating(attrsReader);
                icon = new Icon(attrsReader);
                coverImage = new CoverImage(attrsReader);
                adAttribution = new AdAttribution(attrsReader);
                title = new Title(attrsReader);
                description = new Description(attrsReader);
                callToAction = new CallToAction(attrsReader);
            } finally {
                attrsReader.recycle();
            }
        }

        /**
         * Set custom star rating style.
         * @param setter
         * @return <i>this</i> instance of {@link Attributes}
         *
         * @see Setter
         */
        @NonNull
        public Attributes setStarRating(@NonNull Setter<StarRating> setter) {
            // The part is created on first use, and the stored instance is handed to the setter to
            // edit in place. The setter's return value is not used. The other part setters below
            // follow the same rule.
            if (starRating == null) {
                starRating = new StarRating();
            }
            setter.set(starRating);
            return this;
        }

        /**
         * Set custom ad attribution effects.
         * @param setter
         * @return <i>this</i> instance of {@link Attributes}
         *
         * @see Setter
         */
        @NonNull
        public Attributes setAdAttribution(@NonNull Setter<AdAttribution> setter) {
            if (adAttribution == null) {
                adAttribution = new AdAttribution();
            }
            setter.set(adAttribution);
            return this;
        }

        /**
         * Set custom title effects.
         * @param setter
         * @return <i>this</i> instance of {@link Attributes}
         *
         * @see Setter
         */
        @NonNull
        public Attributes setTitle(@NonNull Setter<Title> setter) {
            if (title == null) {
                title = new Title();
            }
            setter.set(title);
            return this;
        }

        /**
         * Set custom icon effects.
         * @param setter
         * @return <i>this</i> instance of {@link Attributes}
         *
         * @see Setter
         */
        @NonNull
        public Attributes setIcon(@NonNull Setter<Icon> setter) {
            if (icon == null) {
                icon = new Icon();
            }
            setter.set(icon);
            return this;
        }

        /**
         * Set custom cover image effects.
         * @param setter
         * @return <i>this</i> instance of {@link Attributes}
         *
         * @see Setter
         */
        @NonNull
        public Attributes setCoverImage(@NonNull Setter<CoverImage> setter) {
            if (coverImage == null) {
                coverImage = new CoverImage();
            }
            setter.set(coverImage);
            return this;
        }

        /**
         * Set custom description effects.
         * @param setter
         * @return <i>this</i> instance of {@link Attributes}
         *
         * @see Setter
         */
        @NonNull
        public Attributes setDescription(@NonNull Setter<Description> setter) {
            if (description == null) {
                description = new Description();
            }
            setter.set(description);
            return this;
        }

        /**
         * Set custom call to action effects.
         * @param setter
         * @return <i>this</i> instance of {@link Attributes}
         *
         * @see Setter
         */
        @NonNull
        public Attributes setCallToAction(@NonNull Setter<CallToAction> setter) {
            if (callToAction == null) {
                callToAction = new CallToAction();
            }
            setter.set(callToAction);
            return this;
        }

        /**
         * Apply effects as defined in {@link Attributes} to ad views.
         */
        public void apply(@NonNull NativeAdView adView) {
            // Only views that exist and parts that are configured are touched. Anything else on
            // the view stays as it is.
            if (adView.getStarRatingView() != null  && starRating != null) {
                starRating.apply(adView.getStarRatingView());
            }
            if (adView.getAdAttributionView() != null && adAttribution != null) {
                adAttribution.apply(adView.getAdAttributionView());
            }
            if (adView.getTitleView() != null && title != null) {
                title.apply(adView.getTitleView());
            }
            if (adView.getIconView() != null && icon != null) {
                icon.applyTo(adView.getIconView());
            }
            if (adView.getCoverImageView() != null && coverImage != null) {
                coverImage.applyTo(adView.getCoverImageView());
            }
            if (adView.getTextView() != null && description != null) {
                description.apply(adView.getTextView());
            }
            if (adView.getCallToActionView() != null && callToAction != null) {
                callToAction.apply(adView.getCallToActionView());
            }
        }

        /**
         * Configure current {@link Attributes} with the provided's attributes.
         *
         * @param adViewAttributes new attributes.
         */
        public void setAttributes(@NonNull Attributes adViewAttributes) {
            // This merges rather than replaces. Parts missing here are created empty, and each
            // part's setFields copies only non-null values, so a value can be added or changed but
            // never cleared this way.
            if (adViewAttributes.icon != null) {
                if (this.icon == null) {
                    this.icon = new Icon();
                }
                // Icon.setFields merges only width and height; the source's margins are not
                // copied.
                this.icon.setFields(adViewAttributes.icon);
            }
            if (adViewAttributes.coverImage != null) {
                if (this.coverImage == null) {
                    this.coverImage = new CoverImage();
                }
                // CoverImage.setFields merges background color, background resource and position
                // only; the source's margins are not copied.
                this.coverImage.setFields(adViewAttributes.coverImage);
            }
            if (adViewAttributes.starRating != null) {
                if (this.starRating == null) {
                    this.starRating = new StarRating();
                }
                this.starRating.setFields(adViewAttributes.starRating);
            }
            if (adViewAttributes.adAttribution != null) {
                if (this.adAttribution == null) {
                    this.adAttribution = new AdAttribution();
                }
                this.adAttribution.setFields(adViewAttributes.adAttribution);
            }
            if (adViewAttributes.title != null) {
                if (this.title == null) {
                    this.title = new Title();
                }
                // Title.setFields merges text color, typeface and size; max length ems is not
                // copied.
                this.title.setFields(adViewAttributes.title);
            }
            if (adViewAttributes.description != null) {
                if (this.description == null) {
                    this.description = new Description();
                }
                this.description.setFields(adViewAttributes.description);
            }
            if (adViewAttributes.callToAction != null) {
                if (this.callToAction == null) {
                    this.callToAction = new CallToAction();
                }
                this.callToAction.setFields(adViewAttributes.callToAction);
            }
        }

        /**
         * Read-only helper object, responsible to read custom defined values from xml.
         *
         * @see NativeAdView.Attributes.StarRating
         * @see NativeAdView.Attributes.Image
         * @see NativeAdView.Attributes.SizedText
         * @see NativeAdView.Attributes.Text
         */
        static final class AttributeReader {

            @NonNull
            private final TypedArray typedArray;

            private AttributeReader(@NonNull TypedArray typedArray) {
                this.typedArray = typedArray;
            }

            @Nullable
            private static Typeface typefaceForValue(int value) {
                Typeface typeface;
                // Values 1 to 6 pick either a style or a family, never both, so bold serif cannot
                // be chosen. Anything else, including the -1 used for a missing value, gives
                // Typeface.DEFAULT.
                switch (value) {
                    case 1:
                        typeface = Typeface.DEFAULT_BOLD;
                        break;
                    case 2:
                        typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
                        break;
                    case 3:
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                        break;
                    case 4:
                        typeface = Typeface.SANS_SERIF;
                        break;
                    case 5:
                        typeface = Typeface.SERIF;
                        break;
                    case 6:
                        typeface = Typeface.MONOSPACE;
                        break;
                    default:
                        typeface = Typeface.DEFAULT;
                }
                return typeface;
            }

            private void recycle() {
                typedArray.recycle();
            }

            @NonNull
            private Resources getResources() {
                return typedArray.getResources();
            }

            @Nullable
            private Integer getResourceId(@StyleableRes int resource) {
                Integer resourceId = null;
                if (typedArray.hasValue(resource)) {
                    // Any exception thrown while resolving the value is swallowed and the
                    // attribute reads as null. A malformed attribute is therefore ignored rather
                    // than failing inflation.
                    try {
                        int tempResourceId = typedArray.getResourceId(resource, 0);
                        // 0 is never a valid resource id, so it is mapped to null.
                        if (tempResourceId != 0) {
                            resourceId = tempResourceId;
                        }
                    } catch (Exception ignored) {
                    }
                }
                return resourceId;
            }

            @Nullable
            private Integer getColor(@StyleableRes int resource) {
                Integer color = null;
                if (typedArray.hasValue(resource)) {
                    try {
                        int tempColor = typedArray.getColor(resource, 0);
                        // A resolved color of 0 (fully transparent) is treated as unset, so a
                        // transparent color cannot be chosen through XML.
                        if (tempColor != 0) {
                            color = tempColor;
                        }
                    } catch (Exception ignored) {
                    }
                }
                return color;
            }

            @Nullable
            private CharSequence getText(@StyleableRes int resource) {
                CharSequence text = null;
                if (typedArray.hasValue(resource)) {
                    try {
                        text = typedArray.getText(resource);
                    } catch (Exception e) {
                    }
                }
                return text;
            }

            @Nullable
            private Integer getDimensionPixelSize(@Nullable @StyleableRes Integer resource) {
                Integer dimensionPixelSize = null;
                // A null index comes from Margin.Builder sides that were never given one and
                // yields a null margin for that side.
                if (resource != null && typedArray.hasValue(resource)) {
                    try {
                        int tempDimensionPixelSize = typedArray.getDimensionPixelSize(resource, -1);
                        // -1 is the missing-value sentinel, so a dimension resolving to exactly -1
                        // px reads as unset. 0 is kept as a valid value, for example a zero
                        // margin.
                        if (tempDimensionPixelSize != -1) {
                            dimensionPixelSize = tempDimensionPixelSize;
                        }
                    } catch (Exception e) {
                    }
                }
                return dimensionPixelSize;
            }

            @Nullable
            private Typeface getTypeface(int resource) {
                Typeface typeface = null;
                if (typedArray.hasValue(resource)) {
                    try {
                        // typefaceForValue maps unknown values and the -1 default to
                        // Typeface.DEFAULT, so a present attribute never yields null here.
                        typeface = typefaceForValue(typedArray.getInt(resource, -1));
                    } catch (Exception e) {
                    }
                }
                return typeface;
            }

            @Nullable
            private Integer getInt(int resource) {
                Integer result = null;
                if (typedArray.hasValue(resource)) {
                    try {
                        int tempResult = typedArray.getInt(resource, -1);
                        // -1 is the missing-value sentinel, so an attribute whose integer value is
                        // -1 reads as null.
                        if (tempResult != -1) {
                            result = tempResult;
                        }
                    } catch (Exception ignored) {
                    }
                }
                return result;
            }
        }


        /**
         * Helper object holding custom margins.
         */
        @VisibleForTesting
        static class Margin {

            @Nullable @VisibleForTesting Integer left;
            @Nullable @VisibleForTesting Integer right;
            @Nullable @VisibleForTesting Integer top;
            @Nullable @VisibleForTesting Integer bottom;

            @VisibleForTesting
            Margin(@Nullable Integer left, @Nullable Integer right, @Nullable Integer top, @Nullable Integer bottom) {
                this.left = left;
                this.right = right;
                this.top = top;
                this.bottom = bottom;
            }

            private void applyTo(@NonNull View view) {
                // Precondition: the view must already have layout params from a parent that
                // supplies MarginLayoutParams. A view without a parent has null params, and other
                // param types fail the cast.
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                if (left != null) {
                    // From API 17, left and right are stored as start and end margins, so they
                    // swap sides in right-to-left layouts. Older versions set absolute margins.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.setMarginStart(left);
                    } else {
                        lp.leftMargin = left;
                    }
                }
                if (top != null) {
                    lp.topMargin = top;
                }
                if (right != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.setMarginEnd(right);
                    } else {
                        lp.rightMargin = right;
                    }
                }
                if (bottom != null) {
                    lp.bottomMargin = bottom;
                }

                // Setting the params back requests a new layout. Mutating lp alone does not.
                view.setLayoutParams(lp);
            }

            /**
             * A null argument clears all four sides, after which applyTo leaves the view's margins
             * as they are.
             */
            private void setAll(@Nullable Integer margin) {
                this.left = margin;
                this.right = margin;
                this.top = margin;
                this.bottom = margin;
            }

            /**
             * Utility builder object to create {@link Margin}s.
             */
            public static class Builder {

                @Nullable private Integer left;
                @Nullable private Integer right;
                @Nullable private Integer top;
                @Nullable private Integer bottom;

                @NonNull
                private Builder setLeft(@Nullable Integer left) {
                    this.left = left;
                    return this;
                }

                @NonNull
                private Builder setRight(@Nullable Integer right) {
                    this.right = right;
                    return this;
                }

                @NonNull
                private Builder setTop(@Nullable Integer top) {
                    this.top = top;
                    return this;
                }

                @NonNull
                private Builder setBottom(@Nullable Integer bottom) {
                    this.bottom = bottom;
                    return this;
                }

                /**
                 * Creates a {@link Margin}, using either custom or non-custom values.
                 * @param reader if not null will try to read values set through attrs.xml
                 */
                @NonNull
                private Margin build(@Nullable AttributeReader reader) {
                    if (reader == null) {
                        // With no reader every side is null, so applyTo changes nothing until a
                        // side is set.
                        return new Margin(null, null, null, null);
                    } else {
                        // The builder fields hold styleable indexes, not pixel values. Each is
                        // resolved here to a pixel size, and sides never given an index stay null.
                        return new Margin(reader.getDimensionPixelSize(left),
                                reader.getDimensionPixelSize(right),
                                reader.getDimensionPixelSize(top),
                                reader.getDimensionPixelSize(bottom));
                    }
                }

            }
        }


        /**
         * Base configuration object shared for {@link SizedText} ({@link Description}, {@link Title}, {@link CallToAction}) and
         * {@link AdAttribution}.
         *
         * @see Title Custom configs:
         * @see Description Custom configs:
         * @see CallToAction Custom configs:
         * @see AdAttribution Custom configs:
         */
        public static abstract class Text<T extends Text<T>> {

            @Nullable protected Typeface typeface;
            @Nullable protected Integer textSize;
            @Nullable protected Integer textColor;

            /**
             * Constructor to be called when creating an object programmatically.
             */
            protected Text() {
            }

            /**
             * Constructor to be called when initialize an object through xml.
             */
            protected Text(@Nullable AttributeReader reader, @NonNull Indexes indexes) {
                if (reader != null) {
                    this.typeface = reader.getTypeface(indexes.typefaceIndex);
                    this.textSize = reader.getDimensionPixelSize(indexes.textSizeIndex);
                    this.textColor = reader.getColor(indexes.textColorIndex);
                }
            }

            /**
             * Subclasses must call this so typeface, size and color are still applied.
             */
            @CallSuper
            public void apply(@NonNull TextView view) {
                if (typeface != null) {
                    view.setTypeface(typeface);
                }
                // Sizes come from getDimensionPixelSize or setTextSizePixels, so they are applied
                // in pixels. 0 and negative sizes are ignored.
                if (textSize != null && textSize > 0) {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                if (textColor != null) {
                    view.setTextColor(textColor);
                }
            }

            /**
             * Configure current {@link Text} with the provided's attributes.
             *
             * @param text new attributes.
             */
            public abstract void setFields(@Nullable T text);

            /**
             * @param typeface text typeface
             * @return <i>this</i>
             */
            @NonNull
            public T setTypeface(@Nullable Typeface typeface) {
                this.typeface = typeface;
                return self();
            }

            /**
             * @param textSizePixels text size in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public T setTextSizePixels(int textSizePixels) {
                this.textSize = textSizePixels;
                return self();
            }

            /**
             * @param textColor of the text.
             * @return <i>this</i>
             */
            @NonNull
            public T setTextColor(@ColorInt int textColor) {
                this.textColor = textColor;
                return self();
            }

            /**
             * @return <i>this</i> instance of proper sub-class.
             */
            @NonNull
            abstract T self();

            /**
             * Utility object, with appropriate resource indices.
             */
            public static class Indexes {

                protected int typefaceIndex;
                protected int textSizeIndex;
                protected int textColorIndex;

                protected Indexes() {
                }

                /**
                 * @param typefaceResource
                 * @return <i>this</i> {@link Indexes} instance.
                 * @see Title#self()
                 */
                @NonNull
                protected final Indexes setTypefaceIndex(int typefaceResource) {
                    typefaceIndex = typefaceResource;
                    return this;
                }

                /**
                 * @param textSizeResource
                 * @return <i>this</i> {@link Indexes} instance.
                 * @see Title#self()
                 */
                @NonNull
                protected final Indexes setTextSizeIndex(int textSizeResource) {
                    textSizeIndex = textSizeResource;
                    return this;
                }

                /**
                 * @param textColorResource
                 * @return <i>this</i> {@link Indexes} instance.
                 * @see Title#self()
                 */
                @NonNull
                protected final Indexes setTextColorIndex(int textColorResource) {
                    textColorIndex = textColorResource;
                    return this;
                }
            }
        }

        /**
         * Base configuration object shared for {@link SizedText} ({@link Description}, {@link Title}, {@link CallToAction}).
         *
         * @see Description Custom configs:
         * @see Title Custom configs:
         * @see CallToAction Custom configs:
         */
        public static abstract class SizedText<T extends SizedText<T>> extends Text<T> {

            @Nullable private Integer maxLengthEms;

            /**
             * Constructor to be called when creating an object programmatically.
             */
            protected SizedText() {
            }

            /**
             * Constructor to be called when initialize an object through xml.
             */
            protected SizedText(@Nullable AttributeReader reader, @NonNull Indexes indexes) {
                // Text.Indexes and SizedText.Indexes are separate classes, so the shared indexes
                // are copied across. An index never set stays 0.
                super(reader, new Text.Indexes()
                        .setTypefaceIndex(indexes.typefaceIndex)
                        .setTextSizeIndex(indexes.textSizeIndex)
                        .setTextColorIndex(indexes.textColorIndex));
                if (reader != null) {
                    this.maxLengthEms = reader.getInt(indexes.maxLengthEmsIndex);
                }
            }

            @Override
            public void apply(@NonNull TextView view) {
                super.apply(view);
                if (maxLengthEms != null) {
                    // Limits the view's width to at most this many ems. The text itself is not
                    // cut.
                    view.setMaxEms(maxLengthEms);
                }
            }

            /**
             * @param maxLengthEms
             * @return <i>this</i>
             * @see TextView#setMaxEms(int)
             */
            @NonNull
            public T setMaxLengthEms(int maxLengthEms) {
                this.maxLengthEms = maxLengthEms;
                return self();
            }

            /**
             * Utility object, with appropriate resource indices.
             */
            public static class Indexes {

                protected int maxLengthEmsIndex;
                protected int typefaceIndex;
                protected int textSizeIndex;
                protected int textColorIndex;

                protected Indexes() {
                }

                /**
                 * @param typefaceResource
                 * @return <i>this</i> {@link Indexes} instance.
                 * @see Description#self()
                 * @see Title#self()
                 */
                @NonNull
                protected final Indexes setTypefaceIndex(int typefaceResource) {
                    typefaceIndex = typefaceResource;
                    return this;
                }

                /**
                 * @param textSizeResource
                 * @return <i>this</i> {@link Indexes} instance.
                 * @see Description#self()
                 * @see Title#self()
                 */
                @NonNull
                protected final Indexes setTextSizeIndex(int textSizeResource) {
                    textSizeIndex = textSizeResource;
                    return this;
                }

                /**
                 * @param textColorResource
                 * @return <i>this</i> {@link Indexes} instance.
                 * @see Description#self()
                 * @see Title#self()
                 */
                @NonNull
                protected final Indexes setTextColorIndex(int textColorResource) {
                    textColorIndex = textColorResource;
                    return this;
                }

                /**
                 * @param maxLengthEmsResource
                 * @return <i>this</i> {@link Indexes} instance.
                 * @see Description#self()
                 * @see Title#self()
                 */
                @NonNull
                protected final Indexes setMaxLengthEmsIndex(int maxLengthEmsResource) {
                    maxLengthEmsIndex = maxLengthEmsResource;
                    return this;
                }
            }
        }

        /**
         * Base configuration object shared for {@link Icon} and {@link CoverImage}.
         *
         * @see Icon Custom configs:
         * @see CoverImage Custom configs:
         */
        public static abstract class Image<T extends Image<T>> {

            @NonNull protected Margin margin;

            /**
             * Constructor to be called when creating an object programmatically.
             */
            protected Image() {
                this.margin = new Margin.Builder().build(null);
            }

            /**
             * Constructor to be called when initialize an object through xml.
             */
            protected Image(@NonNull Margin margin) {
                this.margin = margin;
            }

            @CallSuper
            protected void applyTo(@NonNull ImageView view)  {
                margin.applyTo(view);
            }

            /**
             * Sets margin left in pixels to ImageView.
             *
             * @param marginLeft in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public T setMarginLeft(int marginLeft) {
                this.margin.left = marginLeft;
                return self();
            }

            /**
             * Sets margin right in pixels to ImageView.
             *
             * @param marginRight in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public T setMarginRight(int marginRight) {
                this.margin.right = marginRight;
                return self();
            }

            /**
             * Sets margin top in pixels to ImageView.
             *
             * @param marginTop in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public T setMarginTop(int marginTop) {
                this.margin.top = marginTop;
                return self();
            }

            /**
             * Sets margin bottom in pixels to ImageView.
             *
             * @param marginBottom in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public T setMarginBottom(int marginBottom) {
                this.margin.bottom = marginBottom;
                return self();
            }

            /**
             * Sets margin to ImageView.
             *
             * @param margin in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public T setMargin(int margin) {
                this.margin.setAll(margin);
                return self();
            }

            /**
             * Configure current {@link Image} with the provided's attributes.
             *
             * @param image new attributes.
             */
            public abstract void setFields(@Nullable T image);

            @NonNull
            abstract protected T self();
        }


        /**
         * Custom configs through xml must have <i>avoIcon</i> prefix.
         * <br>
         * <br>
         * <i>Margin left:</i><br>
         *     <i>  application/layout:</i> <b>avoIconMarginLeft</b>
         * <br>
         * <br>
         * <i>Margin right:</i><br>
         *     <i>  application/layout:</i> <br> <b>avoIconMarginRight</b>
         * <br>
         * <br>
         * <i>Width:</i><br>
         *     <i>  application/layout:</i> <br> <b>avoIconWidth</b>
         * <br>
         * <br>
         * <i>Height:</i><br>
         *     <i>  application/layout:</i> <br> <b>avoIconHeight</b>
         *
         * @see NativeAdView.Attributes.Image
         */
        public static class Icon extends Image {

            @Nullable protected Integer width;
            @Nullable protected Integer height;

            @Override
            @NonNull
            protected final Image self() {
                return this;
            }

            @Override
            public void setFields(@Nullable Image image) {
                setFields((Icon) image);
            }

            /**
             * @see Image#Image()
             */
            public Icon() {}

            /**
             * @see Image#Image(Margin)
             */
            public Icon(@Nullable AttributeReader reader) {
                // From XML, only the icon's left and right margins are read. Top and bottom stay
                // null unless set in code.
                super(new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoIconMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoIconMarginRight)
                        .build(reader));
                if (reader != null) {
                    this.width = reader.getDimensionPixelSize(R.styleable.NativeAdView_avoIconWidth);
                    this.height = reader.getDimensionPixelSize(R.styleable.NativeAdView_avoIconHeight);
                }
            }

            /**
             * @return <i>this</i> instance to avoid warning for unchecked cast.
             */
            @NonNull
            private Icon asIcon() {
                return this;
            }

            @Override
            protected final void applyTo(@NonNull ImageView view) {
                super.applyTo(view);
                // Width and height are applied independently, so setting only one changes only
                // that dimension. Values are in pixels and replace the layout's own sizes, such as
                // MATCH_PARENT.
                if (width != null || height != null) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (width != null) {
                        lp.width = width;
                    }
                    if (height != null) {
                        lp.height = height;
                    }
                    view.setLayoutParams(lp);
                }
            }

            /**
             * Sets icon width. If width or height is not set, will be ignored.
             *
             * @param width icon width in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public Icon setWidth(@Nullable Integer width) {
                this.width = width;
                return asIcon();
            }

            /**
             * Sets icon height. If width or height is not set, will be ignored.
             *
             * @param height icon height in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public Icon setHeight(@Nullable Integer height) {
                this.height = height;
                return asIcon();
            }

            /**
             * @see Image#setFields(Image)
             */
            public void setFields(@Nullable Icon icon) {
                if (icon != null) {
                    if (icon.width != null) {
                        this.width = icon.width;
                    }
                    if (icon.height != null) {
                        this.height = icon.height;
                    }
                }
            }

        }

        /**
         * Custom configs through xml must have <i>avoCoverImage</i> prefix.
         * <br>
         * <br>
         * <i>Margin left:</i><br>
         *   <i>  application/layout:</i> <b>avoCoverImageMarginLeft</b>
         * <br>
         * <br>
         * <i>Margin right:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCoverImageMarginRight</b>
         * <br>
         * <br>
         * <i>Margin top:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCoverImageMarginTop</b>
         * <br>
         * <br>
         * <i>Margin bottom:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCoverImageMarginBottom</b>
         * <br>
         * <br>
         * <i>Background color:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCoverImageBackgroundColor</b>
         * <br>
         * <br>
         * <i>Background resource:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCoverImageBackgroundResource</b>
         * <br>
         * <br>
         * <i>Position inside a RelativeLayout or LinearLayout parent:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCoverImageAlignment</b>
         * <br>
         * <br>
         * <i>Enum values:</i> <i>top</i>, <i>bottom</i>, <i>start</i>, <i>end</i>, <i>center</i>, <i>center_vertical</i>, <i>center_horizontal</i>
         *
         * @see NativeAdView.Attributes.Image
         */
        public static class CoverImage extends Image {

            @Nullable private Integer backgroundColor;
            @Nullable private Integer backgroundResource;
            @Nullable private Integer position;

            @Override
            @NonNull
            protected final Image self() {
                return this;
            }

            @Override
            public void setFields(@Nullable Image image) {
                setFields((CoverImage) image);
            }

            /**
             * @see Image#Image()
             */
            public CoverImage() {}

            /**
             * @see Image#Image(Margin)
             */
            public CoverImage(@Nullable AttributeReader reader) {
                super(new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoCoverImageMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoCoverImageMarginRight)
                        .setTop(R.styleable.NativeAdView_avoCoverImageMarginTop)
                        .setBottom(R.styleable.NativeAdView_avoCoverImageMarginBottom)
                        .build(reader));
                if (reader != null) {
                    this.backgroundColor = reader.getColor(R.styleable.NativeAdView_avoCoverImageBackgroundColor);
                    this.backgroundResource = reader.getResourceId(R.styleable.NativeAdView_avoCoverImageBackgroundResource);
                    this.position = reader.getInt(R.styleable.NativeAdView_avoCoverImageAlignment);
                }
            }

            /**
             * Utility method to resolve alignment and or size issues.
             * @param params needing modification.
             * @param gravity constant explaining new place.
             */
            private static void addGravity(@NonNull ViewGroup.LayoutParams params, int gravity) {
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).addRule(relativeRuleFor(gravity), -1);
                }
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).gravity = gravity;
                }
            }

            /**
             * Maps one of the gravity constants used by applyTo to the matching RelativeLayout rule.
             */
            private static int relativeRuleFor(int gravity) {
                switch (gravity) {
                    case Gravity.TOP:
                        return RelativeLayout.ALIGN_PARENT_TOP;
                    case Gravity.BOTTOM:
                        return RelativeLayout.ALIGN_PARENT_BOTTOM;
                    case Gravity.START:
                        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_LEFT;
                    case Gravity.END:
                        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_RIGHT;
                    case Gravity.CENTER:
                        return RelativeLayout.CENTER_IN_PARENT;
                    case Gravity.CENTER_VERTICAL:
                        return RelativeLayout.CENTER_VERTICAL;
                    case Gravity.CENTER_HORIZONTAL:
                    default:
                        return RelativeLayout.CENTER_HORIZONTAL;
                }
            }

            /**
             * @return <i>this</i> instance to avoid warning for unchecked cast.
             */
            @NonNull
            private CoverImage asCoverImage() {
                return this;
            }

            @Override
            protected final void applyTo(@NonNull ImageView view) {
                super.applyTo(view);
                if (position != null) {
                    // With a LinearLayout parent, each matching flag overwrites gravity, so the
                    // last one checked wins: 0x11 (top and center) ends as Gravity.CENTER. With a
                    // RelativeLayout parent, each flag adds its own rule.
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    // position is a set of flags, each mapped to one gravity
                    if ((position & 0x01) > 0) {
                        addGravity(lp, Gravity.TOP);
                    }
                    if ((position & 0x02) > 0) {
                        addGravity(lp, Gravity.BOTTOM);
                    }
                    if ((position & 0x04) > 0) {
                        addGravity(lp, Gravity.START);
                    }
                    if ((position & 0x08) > 0) {
                        addGravity(lp, Gravity.END);
                    }
                    if ((position & 0x10) > 0) {
                        addGravity(lp, Gravity.CENTER);
                    }
                    if ((position & 0x20) > 0) {
                        addGravity(lp, Gravity.CENTER_VERTICAL);
                    }
                    if ((position & 0x40) > 0) {
                        addGravity(lp, Gravity.CENTER_HORIZONTAL);
                    }
                    view.setLayoutParams(lp);
                }
                if(backgroundColor != null) {
                    view.setBackgroundColor(backgroundColor);
                }
                // Applied after the color, so when both are set the resource replaces the color
                // background.
                if(backgroundResource != null) {
                    view.setBackgroundResource(backgroundResource);
                }
            }

            /**
             * Sets cover image view's position inside its parent layout.
             * Value is a combination of flags: 0x01 top, 0x02 bottom, 0x04 start, 0x08 end,
             * 0x10 center, 0x20 center vertical, 0x40 center horizontal.
             *
             * @param position combination of the above flags.
             * @return <i>this</i>
             */
            @NonNull
            public CoverImage setPosition(int position) {
                this.position = position;
                return asCoverImage();
            }

            /**
             * Sets color background to cover image view.
             *
             * @param backgroundColor color int
             * @return <i>this</i>
             */
            @NonNull
            public CoverImage setBackgroundColor(int backgroundColor) {
                this.backgroundColor = backgroundColor;
                return asCoverImage();
            }

            /**
             * Sets "Drawable" background to cover image view.
             *
             * @param backgroundResource for example: <i>R.color.red</i>
             * @return <i>this</i>
             */
            @NonNull
            public CoverImage setBackgroundResource(int backgroundResource) {
                this.backgroundResource = backgroundResource;
                return asCoverImage();
            }

            public void setFields(@Nullable CoverImage coverImage) {
                if (coverImage != null) {
                    if (coverImage.backgroundColor != null) {
                        this.backgroundColor = coverImage.backgroundColor;
                    }
                    if (coverImage.backgroundResource != null) {
                        this.backgroundResource = coverImage.backgroundResource;
                    }
                    if (coverImage.position != null) {
                        this.position = coverImage.position;
                    }
                }
            }
        }

        /**
         * Custom configs through xml must have <i>avoTitle</i> prefix.
         * <br>
         * <br>
         * <i>Text color:</i><br>
         *   <i>  application/layout:</i> <b>avoTitleTextColor</b>
         * <br>
         * <br>
         * <i>Typeface:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoTitleTypeface</b>
         * <br>
         * <br>
         * <i>Text size:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoTitleTextSize</b>
         *
         * @see NativeAdView.Attributes.SizedText
         */
        public static class Title extends SizedText {

            @Override
            public void apply(@NonNull TextView view) {
                super.apply(view);
            }

            @Override
            @NonNull
            final Text self() {
                return this;
            }

            @Override
            public void setFields(@Nullable Text text) {
                setFields((Title) text);
            }

            /**
             * @see SizedText#SizedText()
             */
            public Title() {}

            /**
             * @see SizedText#SizedText(AttributeReader, Indexes)
             */
            public Title(
                    @Nullable AttributeReader reader) {
                super(reader, new SizedText.Indexes()
                        .setTypefaceIndex(R.styleable.NativeAdView_avoTitleTypeface)
                        .setTextSizeIndex(R.styleable.NativeAdView_avoTitleTextSize)
                        .setTextColorIndex(R.styleable.NativeAdView_avoTitleTextColor)
                        .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoTitleMaxLengthEms));
            }

            /**
             * @return <i>this</i> instance to avoid warning for unchecked cast.
             */
            @NonNull
            private Title asTitle() {
                return this;
            }

            public void setFields(@Nullable Title title) {
                if (title != null) {
                    if (title.textColor != null) {
                        this.textColor = title.textColor;
                    }
                    if (title.typeface != null) {
                        this.typeface = title.typeface;
                    }
                    if (title.textSize != null) {
                        this.textSize = title.textSize;
                    }
                }
            }
        }

        /**
         * Custom configs through xml must have <i>avoDescription</i> prefix.
         * <br>
         * <br>
         * <i>Text color:</i><br>
         *   <i>  application/layout:</i> <b>avoDescriptionTextColor</b>
         * <br>
         * <br>
         * <i>Typeface:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoDescriptionTypeface</b>
         * <br>
         * <br>
         * <i>Text size:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoDescriptionTextSize</b>
         * <br>
         * <br>
         * <i>Max length ems:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoDescriptionMaxLengthEms</b>
         * <br>
         * <br>
         * <i>Margin left:</i><br>
         *     <i>  application/layout:</i> <b>avoDescriptionMarginLeft</b>
         * <br>
         * <br>
         * <i>Margin right:</i><br>
         *     <i>  application/layout:</i> <br> <b>avoDescriptionMarginRight</b>
         *
         * @see NativeAdView.Attributes.SizedText
         * @see NativeAdView.Attributes.Text
         */
        public static class Description extends SizedText {

            @NonNull private final Margin margin;

            @Override
            @NonNull
            final Text self() {
                return this;
            }

            @Override
            public void setFields(@Nullable Text text) {
                setFields((Description) text);
            }

            /**
             * Constructor to be called when creating an object programmatically.
             */
            public Description() {
                margin = new Margin.Builder().build(null);
            }

            /**
             * Constructor to be called when initialize an object through xml.
             * @see SizedText#SizedText(AttributeReader, Indexes)
             * @see NativeAdView.Attributes.Text#Text(AttributeReader, Text.Indexes)
             */
            public Description(
                    @Nullable AttributeReader reader) {
                super(reader, new SizedText.Indexes()
                        .setTypefaceIndex(R.styleable.NativeAdView_avoDescriptionTypeface)
                        .setTextSizeIndex(R.styleable.NativeAdView_avoDescriptionTextSize)
                        .setTextColorIndex(R.styleable.NativeAdView_avoDescriptionTextColor)
                        .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoDescriptionMaxLengthEms));
                // From XML, only the description's left and right margins are read.
                this.margin = new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoDescriptionMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoDescriptionMarginRight)
                        .build(reader);
            }

            /**
             * @return <i>this</i> instance to avoid warning for unchecked cast.
             */
            @NonNull
            private Description asDescription() {
                return this;
            }

            public void setFields(@Nullable Description description) {
                if (description != null) {
                    if (description.textColor != null) {
                        this.textColor = description.textColor;
                    }
                    if (description.typeface != null) {
                        this.typeface = description.typeface;
                    }
                    if (description.textSize != null) {
                        this.textSize = description.textSize;
                    }
                    if (description.margin.bottom != null) {
                        this.margin.bottom = description.margin.bottom;
                    }
                    if (description.margin.top != null) {
                        this.margin.top = description.margin.top;
                    }
                    if (description.margin.right != null) {
                        this.margin.right = description.margin.right;
                    }
                    if (description.margin.left != null) {
                        this.margin.left = description.margin.left;
                    }
                }
            }

            @Override
            public void apply(@NonNull TextView view) {
                super.apply(view);
                // Margins are applied after the text styling and need MarginLayoutParams on the
                // view.
                margin.applyTo(view);
            }

            /**
             * Sets description margin left to {@link TextView}.
             *
             * @param marginLeft in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public Description setMarginLeft(int marginLeft) {
                this.margin.left = marginLeft;
                return this;
            }

            /**
             * Sets description margin right to {@link TextView}.
             *
             * @param marginRight in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public Description setMarginRight(int marginRight) {
                this.margin.right = marginRight;
                return this;
            }
        }

        /**
         * Custom configs through xml must have <i>avoAdAttribution</i> prefix.
         * <br>
         * <br>
         * <i>Text color:</i><br>
         *   <i>  application/layout:</i> <b>avoAdAttributionTextColor</b>
         * <br>
         * <br>
         * <i>Typeface:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoAdAttributionTypeface</b>
         * <br>
         * <br>
         * <i>Text size:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoAdAttributionTextSize</b>
         *
         * @see NativeAdView.Attributes.Text
         */
        public static class AdAttribution extends Text {

            @Nullable @StringRes private Integer defaultTextResId;
            @Nullable private CharSequence defaultText;

            @Override
            @NonNull
            final Text self() {
                return this;
            }

            @Override
            public void setFields(@Nullable Text text) {
                setFields((AdAttribution) text);
            }

            /**
             * @see Text#Text()
             */
            public AdAttribution() {}

            /**
             * @see Text#Text(AttributeReader, Indexes)
             */
            public AdAttribution(
                    @Nullable AttributeReader reader) {
                super(reader, new Text.Indexes()
                        .setTypefaceIndex(R.styleable.NativeAdView_avoAdAttributionTypeface)
                        .setTextSizeIndex(R.styleable.NativeAdView_avoAdAttributionTextSize)
                        .setTextColorIndex(R.styleable.NativeAdView_avoAdAttributionTextColor));
                if (reader != null) {
                    // Only plain text is read from XML. A resource id default can be set only in
                    // code.
                    this.defaultText = reader.getText(R.styleable.NativeAdView_avoAdAttributionDefaultText);
                }
            }

            /**
             * @return <i>this</i> instance to avoid warning for unchecked cast.
             */
            @NonNull
            private AdAttribution asAdAttribution() {
                return this;
            }

            @Override
            public void apply(@NonNull TextView view) {
                super.apply(view);
                // if TextView does not have text defined through XML
                if (TextUtils.isEmpty(view.getText())) {
                    // Only a view that is still empty is filled, and a resource id takes
                    // precedence over a plain text default. This runs inside Attributes.apply,
                    // before renderAdData applies its built-in default, so this default wins.
                    if (defaultTextResId != null) {
                        view.setText(defaultTextResId);
                    } else if (defaultText != null) {
                        view.setText(defaultText);
                    }
                }
            }

            /**
             * Set text to {@link TextView}.
             * This will be over-ridden if an other string is used.
             *
             * @param textResId must be <i>String</i> resource, see <i>getString(R.string..)</i>.
             * @return <i>this</i>
             */
            @NonNull
            public AdAttribution setDefaultText(@StringRes int textResId) {
                this.defaultTextResId = textResId;
                return this;
            }

            /**
             * Set text to {@link TextView}.
             * This will be over-ridden if an other string is used.
             *
             * @param text
             * @return <i>this</i>
             */
            @NonNull
            public AdAttribution setDefaultText(@NonNull CharSequence text) {
                this.defaultText = text;
                return this;
            }

            public void setFields(@Nullable AdAttribution adAttribution) {
                if (adAttribution != null) {
                    if (adAttribution.textColor != null) {
                        this.textColor = adAttribution.textColor;
                    }
                    if (adAttribution.typeface != null) {
                        this.typeface = adAttribution.typeface;
                    }
                    if (adAttribution.textSize != null) {
                        this.textSize = adAttribution.textSize;
                    }
                    if (adAttribution.defaultText != null) {
                        this.defaultText = adAttribution.defaultText;
                    }
                    if (adAttribution.defaultTextResId != null) {
                        this.defaultTextResId = adAttribution.defaultTextResId;
                    }
                }
            }
        }

        /**
         * Custom configs through xml must have <i>avoCallToAction</i> prefix.
         * <br>
         * <br>
         * <i>Text color:</i><br>
         *   <i>  application/layout:</i> <b>avoCallToActionTextColor</b>
         * <br>
         * <br>
         * <i>Typeface:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionTypeface</b>
         * <br>
         * <br>
         * <i>Text size:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionTextSize</b>
         * <br>
         * <br>
         * <i>Background color:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionBackgroundColor</b>
         * <br>
         * <br>
         * <i>Background resource:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionBackgroundResource</b>
         * <br>
         * <br>
         * <i>Margin left:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionMarginLeft</b>
         * <br>
         * <br>
         * <i>Margin right:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionMarginRight</b>
         * <br>
         * <br>
         * <i>Margin top:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionMarginTop</b>
         * <br>
         * <br>
         * <i>Margin bottom:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionMarginBottom</b>
         * <br>
         * <br>
         * <i>Max length ems:</i><br>
         *   <i>  application/layout:</i> <br> <b>avoCallToActionMaxLengthEms</b>
         *
         * @see NativeAdView.Attributes.SizedText
         */
        public static class CallToAction extends SizedText {

            @Nullable private Integer backgroundColor;
            @Nullable private Integer backgroundResource;
            @NonNull private final Margin margin;
            @Nullable @StringRes private Integer defaultTextResId;
            @Nullable private CharSequence defaultText;

            @Override
            @NonNull
            final Text self() {
                return this;
            }

            @Override
            public void setFields(@Nullable Text text) {
                setFields((CallToAction) text);
            }

            /**
             * Constructor to be called when creating an object programmatically.
             */
            public CallToAction() {
                margin = new Margin.Builder().build(null);
            }

            /**
             * Constructor to be called when initialize an object through xml.
             */
            public CallToAction(
                    @Nullable AttributeReader reader) {
                super(reader, new SizedText.Indexes()
                        .setTypefaceIndex(R.styleable.NativeAdView_avoCallToActionTypeface)
                        .setTextSizeIndex(R.styleable.NativeAdView_avoCallToActionTextSize)
                        .setTextColorIndex(R.styleable.NativeAdView_avoCallToActionTextColor)
                        .setMaxLengthEmsIndex(R.styleable.NativeAdView_avoCallToActionMaxLengthEms));
                this.margin = new Margin.Builder()
                        .setLeft(R.styleable.NativeAdView_avoCallToActionMarginLeft)
                        .setRight(R.styleable.NativeAdView_avoCallToActionMarginRight)
                        .setTop(R.styleable.NativeAdView_avoCallToActionMarginTop)
                        .setBottom(R.styleable.NativeAdView_avoCallToActionMarginBottom)
                        .build(reader);
                if (reader != null) {
                    this.backgroundColor = reader.getColor(R.styleable.NativeAdView_avoCallToActionBackgroundColor);
                    this.backgroundResource = reader.getResourceId(R.styleable.NativeAdView_avoCallToActionBackgroundResource);
                    // Only plain text is read from XML. A resource id default can be set only in
                    // code.
                    this.defaultText = reader.getText(R.styleable.NativeAdView_avoCallToActionDefaultText);
                }
            }

            /**
             * @return <i>this</i> instance to avoid warning for unchecked cast.
             */
            @NonNull
            private CallToAction asCallToAction() {
                return this;
            }

            public void setFields(@Nullable CallToAction callToAction) {
                if (callToAction != null) {
                    if (callToAction.textColor != null) {
                        this.textColor = callToAction.textColor;
                    }
                    if (callToAction.typeface != null) {
                        this.typeface = callToAction.typeface;
                    }
                    if (callToAction.textSize != null) {
                        this.textSize = callToAction.textSize;
                    }
                    if (callToAction.defaultText != null) {
                        this.defaultText = callToAction.defaultText;
                    }
                    if (callToAction.defaultTextResId != null) {
                        this.defaultTextResId = callToAction.defaultTextResId;
                    }
                    if (callToAction.backgroundColor != null) {
                        this.backgroundColor = callToAction.backgroundColor;
                    }
                    if (callToAction.backgroundResource != null) {
                        this.backgroundResource = callToAction.backgroundResource;
                    }
                    if (callToAction.margin.bottom != null) {
                        this.margin.bottom = callToAction.margin.bottom;
                    }
                    if (callToAction.margin.top != null) {
                        this.margin.top = callToAction.margin.top;
                    }
                    if (callToAction.margin.right != null) {
                        this.margin.right = callToAction.margin.right;
                    }
                    if (callToAction.margin.left != null) {
                        this.margin.left = callToAction.margin.left;
                    }
                }
            }

            @Override
            public void apply(@NonNull TextView view) {
                super.apply(view);
                margin.applyTo(view);
                if (backgroundColor != null) {
                    view.setBackgroundColor(backgroundColor);
                }
                // Applied after the color, so when both are set the resource replaces the color
                // background.
                if (backgroundResource != null) {
                    view.setBackgroundResource(backgroundResource);
                }
                // if TextView does not have text defined through XML
                if (TextUtils.isEmpty(view.getText())) {
                    // Same rule as for attribution. renderAdData sets the ad's call to action
                    // after apply, so this default shows only when the ad has none.
                    if (defaultTextResId != null) {
                        view.setText(defaultTextResId);
                    } else if (defaultText != null) {
                        view.setText(defaultText);
                    }
                }
            }

            /**
             * Sets "Color" background to call to action {@link TextView}.
             *
             * @param backgroundColor color int
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setBackgroundColor(int  backgroundColor) {
                this.backgroundColor = backgroundColor;
                return this;
            }

            /**
             * Sets "Drawable" background to call to action {@link TextView}.
             *
             * @param backgroundResource for example: <i>R.color.red</i>
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setBackgroundResource(int backgroundResource) {
                this.backgroundResource = backgroundResource;
                return this;
            }

            /**
             * Sets call to action margin left to {@link TextView}.
             *
             * @param marginLeft in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setMarginLeft(int marginLeft) {
                this.margin.left = marginLeft;
                return this;
            }

            /**
             * Sets call to action margin right to {@link TextView}.
             *
             * @param marginRight in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setMarginRight(int marginRight) {
                this.margin.right = marginRight;
                return this;
            }

            /**
             * Sets call to action margin top to {@link TextView}.
             *
             * @param marginTop in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setMarginTop(int marginTop) {
                this.margin.top = marginTop;
                return this;
            }

            /**
             * Sets call to action margin bottom to {@link TextView}.
             *
             * @param marginBottom in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setMarginBottom(int marginBottom) {
                this.margin.bottom = marginBottom;
                return this;
            }

            /**
             * Sets call to action margin to {@link TextView}.
             *
             * @param margin in pixels.
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setMargin(int margin) {
                this.margin.setAll(margin);
                return this;
            }

            /**
             * Set text to call to action {@link TextView}.
             * This will be over-ridden if an other string is used.
             *
             * @param textResId must be <i>String</i> resource, see <i>getString(R.string..)</i>.
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setDefaultText(@StringRes int textResId) {
                this.defaultTextResId = textResId;
                return this;
            }

            /**
             * Set text to call to action {@link TextView}.
             * This will be over-ridden if an other string is used.
             *
             * @param text
             * @return <i>this</i>
             */
            @NonNull
            public CallToAction setDefaultText(@NonNull CharSequence text) {
                this.defaultText = text;
                return this;
            }
        }

        /**
         * Custom configs through xml must have <i>avoStarRating</i> prefix.
         * <br>
         * <br>
         * <i>Style:</i><br>
         *     <i>  application/layout:</i> <b>avoStarRatingStyle</b>
         * <br>
         * <br>
         * <i>Enum styles:</i> <i>small</i>, <i>medium</i>, <i>large</i>
         */
        public static class StarRating {

            @VisibleForTesting @Nullable Style style;
            @Nullable private Drawable drawable;

            public StarRating() {}

            public StarRating(@Nullable AttributeReader reader)  {
                if (reader != null) {
                    // Without the style attribute neither style nor drawable is set, and apply
                    // leaves the bar alone.
                    final Integer styleNumber = reader.getInt(R.styleable.NativeAdView_avoStarRatingStyle);
                    if (styleNumber != null) {
                        // 1 maps to MEDIUM, 2 to LARGE, and every other stored value, including 0,
                        // to SMALL. The -1 sentinel never reaches here, because getInt returns
                        // null for it.
                        switch (styleNumber) {
                            case 1:
                                style = Style.MEDIUM;
                                break;
                            case 2:
                                style = Style.LARGE;
                                break;
                            default:
                                style = Style.SMALL;
                        }
                        // Built while the reader's resources are at hand. Programmatic instances
                        // build it lazily in apply instead.
                        drawable = createLayerDrawable(reader.getResources(), style.getIds());
                    }
                }
            }

            @NonNull
            private static Drawable createLayerDrawable(@NonNull Resources resources, @DrawableRes int[] ids) {
                LayerDrawable result = new LayerDrawable(
                        new Drawable[]{
                                createShapeFromDrawable(resources.getDrawable(ids[0])),
                                createClipDrawable(resources.getDrawable(ids[1])),
                                createClipDrawable(resources.getDrawable(ids[2]))
                        });
                // RatingBar finds its layers by these ids. Each setId index refers to a position
                // in the array above, so reordering the array means reordering these calls too.
                // Layer 0 is drawn unclipped. Layers 1 and 2 are ClipDrawables whose visible width
                // follows the level the bar sets from its progress.
                result.setId(0, android.R.id.background);
                result.setId(1, android.R.id.secondaryProgress);
                result.setId(2, android.R.id.progress);
                return result;
            }

            @Nullable
            private static ClipDrawable createClipDrawable(@Nullable Drawable drawable) {
                // START gravity with HORIZONTAL clipping keeps the visible part anchored at the
                // start edge. It grows with the level from 0 to 10000, so level 5000 shows half
                // the width.
                return drawable == null ? null :
                        new ClipDrawable(
                                createShapeFromBitmap(toBitmap(drawable)),
                                Gravity.START,
                                ClipDrawable.HORIZONTAL);
            }

            @Nullable
            private static ShapeDrawable createShapeFromDrawable(@Nullable Drawable drawable) {
                ShapeDrawable result = null;
                if (drawable != null) {
                    // The eight radii are the x and y values for the four corners, so each corner
                    // is rounded by 5 px. The shader repeats the bitmap horizontally, so one star
                    // image tiles across the whole bar width, and it clamps vertically.
                    result = new ShapeDrawable(new RoundRectShape(starRadii, null, null));
                    result.getPaint().
                            setShader(
                                    new BitmapShader(
                                            toBitmap(drawable),
                                            Shader.TileMode.REPEAT,
                                            Shader.TileMode.CLAMP));
                }
                return result;
            }

            @NonNull
            private static ShapeDrawable createShapeFromBitmap(@NonNull Bitmap bitmap) {
                ShapeDrawable result = new ShapeDrawable(new RoundRectShape(starRadii, null, null));
                result.getPaint().
                        setShader(
                                new BitmapShader(
                                        bitmap,
                                        Shader.TileMode.REPEAT,
                                        Shader.TileMode.CLAMP));
                return result;
            }

            @NonNull
            private static Bitmap toBitmap(@NonNull Drawable drawable) {
                // A BitmapDrawable's bitmap is returned as is rather than redrawn. Only other
                // drawable types, or a BitmapDrawable with no bitmap, are rasterised below.
                if (drawable instanceof BitmapDrawable) {
                    final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                    if (bitmapDrawable.getBitmap() != null) {
                        return bitmapDrawable.getBitmap();
                    }
                }
                // Bitmap.createBitmap throws on a width or height of 0 or less, and drawables
                // without an intrinsic size report -1. Such drawables are rendered into a 1x1
                // bitmap instead.
                final int width = drawable.getIntrinsicWidth() <= 0 ? 1 : drawable.getIntrinsicWidth();
                final int height = drawable.getIntrinsicHeight() <= 0 ? 1 : drawable.getIntrinsicHeight();

                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // The drawable is drawn to fill the whole bitmap, so one without an intrinsic size
                // is squeezed into the single pixel.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return result;
            }

            /**
             * Small (10dp), medium (16dp) or large (22dp) star. They are in respective drawables.
             *
             * @param style of {@link StarRating}
             * @return <i>this</i>
             */
            @NonNull
            public StarRating setStarRatingStyle(@NonNull Style style) {
                this.style = style;
                return this;
            }

            public void apply(@NonNull RatingBar view) {
                // Without a style nothing is changed, even when a drawable was merged in through
                // setFields.
                if (style != null) {
                    // The layer drawable is built once and cached. Later calls reuse it, including
                    // after setStarRatingStyle changes the style.
                    if (drawable == null) {
                        drawable = createLayerDrawable(view.getResources(), style.getIds());
                    }

                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    int starSize = style.getPixelSize(view.getContext());

                    // Attributes.apply runs before renderRatingBarView in renderAdData, so
                    // getNumStars here is the count already on the bar, not the scale of the ad
                    // being rendered. Example: 5 stars with a 16dp star at density 2.0 give 32 px
                    // per star and a bar width of 160 px.
                    lp.width = view.getNumStars() * starSize;
                    lp.height = starSize;
                    view.setLayoutParams(lp);
                    view.setProgressDrawable(drawable);
                }
            }

            public void setFields(@Nullable StarRating starRating) {
                if (starRating != null) {
                    if (starRating.style != null) {
                        this.style = starRating.style;
                    }
                    // A drawable copied from another instance is then shared by both.
                    if (starRating.drawable != null) {
                        this.drawable = starRating.drawable;
                    }
                }
            }

            private static final float[] starRadii = new float[]{5, 5, 5, 5, 5, 5, 5, 5};

            /**
             * Enum to be used for selecting star rating size.
             */
            public enum Style {
                /**
                 * The drawable ids are listed in the order createLayerDrawable expects: empty,
                 * half-filled, then filled star.
                 */
                SMALL(R.dimen.avo_nativead_rating_star_small,
                        R.drawable.avo_nativead_star_empty_10dp, R.drawable.avo_nativead_star_half_fill_10dp, R.drawable.avo_nativead_star_fill_10dp),
                MEDIUM(R.dimen.avo_nativead_rating_star_medium,
                        R.drawable.avo_nativead_star_empty_16dp, R.drawable.avo_nativead_star_half_fill_16dp, R.drawable.avo_nativead_star_fill_16dp),
                LARGE(R.dimen.avo_nativead_rating_star_large,
                        R.drawable.avo_nativead_star_empty_22dp, R.drawable.avo_nativead_star_half_fill_22dp, R.drawable.avo_nativead_star_fill_22dp);

                @DimenRes private final int dimenRes;
                @NonNull private final int[] ids;

                Style(@DimenRes int dimenRes, @NonNull @DrawableRes int ... ids) {
                    this.dimenRes = dimenRes;
                    this.ids = ids;
                }

                @NonNull
                public final int[] getIds() {
                    return ids;
                }

                public final int getPixelSize(@NonNull Context context) {
                    // The dimension is resolved for the current screen density and rounded to
                    // whole pixels.
                    return context.getResources().getDimensionPixelSize(dimenRes);
                }
            }
        }

        /**
         * Setter interface for custom configuration of an ad view effect.
         */
        public interface Setter<T> {

            /**
             * @param target instance which will be used to apply the fields to.
             */
            T set(@NonNull T target);
        }

    }

    /**
     * Class responsible to hold parameters for rendering the media.
     * Actually used as parameter for {@link NativeAdView#renderAdData(NativeAdData.AdData, View, MediaParams)}.
     */
    public static class MediaParams {

        @NonNull
        final View mediaView;
        final boolean clickable;

        private MediaParams(@NonNull View mediaView, boolean clickable) {
            this.mediaView = mediaView;
            this.clickable = clickable;
        }

        public static class Builder {

            @Nullable
            View mediaView;
            boolean clickable;

            /**
             * @param clickable if true enable clicking on the ad media.
             * @return <i>this</i>
             */
            @NonNull
            public Builder setClickable(boolean clickable) {
                this.clickable = clickable;
                return this;
            }

            /**
             * @param mediaView to be used to hold the media.
             * @return <i>this</i>
             */
            @NonNull
            public Builder setMediaView(@Nullable View mediaView) {
                this.mediaView = mediaView;
                return this;
            }

            /**
             * Creates a {@link MediaParams}, or null if no media view was set.
             */
            @Nullable
            public MediaParams build() {
                // A MediaParams never holds a null media view. A builder without one yields null,
                // which renderAdData treats as no media.
                return mediaView == null ? null : new MediaParams(mediaView, clickable);
            }

        }
    }

}

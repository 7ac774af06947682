/*
 * Feeds a ViewPager with banner pages. Each page inflates one layout holding a NetworkImageView,
 * which loads the banner's image URL through the application's shared image loader, or shows a
 * bundled default drawable when there are no banners. instantiateItem adds the inflated page to
 * the container and returns that same view as the page key, so isViewFromObject can match by
 * identity and destroyItem can remove the object directly.
 */
package com.company.qbucks.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.company.qbucks.R;
import com.company.qbucks.activity.MyApplication;
import com.company.qbucks.models.BannerDetails;

import java.util.ArrayList;

public class AdImagePagerAdapter extends PagerAdapter {
    /**
     * Only the length of this array is read, as the fallback page count in getCount; the fallback
     * page itself always sets the same drawable.
     */
    int[] defaultImageIds = {R.drawable.qbucks_img};
    ArrayList<BannerDetails> bannerDetailsList;
    Context context;
    LayoutInflater layoutInflater;
    boolean isOnline = false;

    public AdImagePagerAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public AdImagePagerAdapter(Context context, ArrayList<BannerDetails> bannerDetailsList, boolean isOnline) {
        this.context = context;
        this.bannerDetailsList = bannerDetailsList;
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isOnline = isOnline;
    }

    @Override
    public int getCount() {
        // an empty banner list still shows one default image
        return bannerDetailsList.size() != 0 ? bannerDetailsList.size() : defaultImageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the inflated view itself as
        // the key object.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.pager_item, container, false);
        NetworkImageView imageView = (NetworkImageView) itemView.findViewById(R.id.imageView);
        // With banners present, position indexes the list directly, and getCount keeps it within
        // 0..size-1.
        if (bannerDetailsList.size() != 0) {
            imageView.setImageUrl(bannerDetailsList.get(position).getImageUrl(), MyApplication.getInstance().getImageLoader());
        } else {
            imageView.setDefaultImageResId(R.drawable.qbucks_img);
        }
        // The page must be attached here; the pager expects instantiateItem to add it and
        // destroyItem to remove it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}

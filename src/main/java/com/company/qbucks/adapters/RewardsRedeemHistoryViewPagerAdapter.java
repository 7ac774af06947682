/*
 * Supplies ViewPager pages, each a pager_item layout whose NetworkImageView loads one of the given
 * image URLs through the shared Volley ImageLoader. With no URLs, because the one-argument
 * constructor was used or the list is empty, it shows a single page with the default drawable
 * instead. Each page's root view is itself the key that instantiateItem returns, and
 * isViewFromObject and destroyItem rely on that.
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

import java.util.ArrayList;

public class RewardsRedeemHistoryViewPagerAdapter extends PagerAdapter {

    // Declare Variables
    Context context;
    LayoutInflater inflater;
    ArrayList<String> imageUrls;
    /**
     * Its length sets the page count when there are no URLs; it holds one entry, so that case
     * gives one page.
     */
    int[] defaultImageResIds = new int[]{
            R.drawable.qbucks_img

    };
    boolean imageLoaded = false;
    public RewardsRedeemHistoryViewPagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RewardsRedeemHistoryViewPagerAdapter(Context context,ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls=imageUrls;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Example: three URLs give 3 pages; null or an empty list gives defaultImageResIds.length,
     * which is 1.
     */
    @Override
    public int getCount() {

        // Without image URLs the default images are shown
        return (imageUrls != null && imageUrls.size() != 0) ? imageUrls.size() : defaultImageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the view that instantiateItem returned, so the root of pager_item must be
        // a LinearLayout for this cast and for the one in destroyItem.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.pager_item, container,
                false);

        NetworkImageView imageView = (NetworkImageView) itemView
                .findViewById(R.id.imageView);

        // Uses the same test as getCount, so when URLs exist, position always falls within
        // imageUrls.
        if (imageUrls != null && imageUrls.size() != 0)
            imageView.setImageUrl(imageUrls.get(position), MyApplication.getInstance().getImageLoader());
        else
            imageView.setDefaultImageResId(R.drawable.qbucks_img);



        // The pager does not attach pages itself, so each new page must be added to the container
        // before it is returned.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);

    }

}

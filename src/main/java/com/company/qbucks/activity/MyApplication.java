/*
 * Holds process-wide objects that screens reach through the static getInstance. onCreate records
 * the instance and the application context. The Volley queue and the image loader are created on
 * first use, and the loader issues its requests through that same queue. The static flags are
 * plain fields that screens set and read. notifyObservers passes each event to every registered
 * observer in registration order.
 */
package com.company.qbucks.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.company.qbucks.utils.AppObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's singleton: the Volley queue, the image loader with its in-memory cache, the flags
 * that tell screens to reload, and the observer bus (1 = total points changed, 2 = campaigns
 * changed, 3 = notification count).
 */
public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set in onCreate, so code without its own Context can use the application context.
     */
    public static Context context;
    public static boolean isPointsUpdated = false;
    public static boolean refreshCampaigns = false;
    public static boolean isContentUpdatedInHome = false;

    private static MyApplication mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Iteration works on a snapshot, so an observer may add or remove observers inside update
     * without breaking the loop in notifyObservers.
     */
    private final List<AppObserver> observers = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        context = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built with the application context, so the queue holds no reference to an activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The limit is 4 MiB measured in bytes, since sizeOf returns each bitmap's byte count.
            // For example, a 500×500 ARGB_8888 bitmap takes 1,000,000 bytes, so about four fit
            // before the least recently used one is evicted.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void addObserver(AppObserver observer) {
        // A repeated registration is ignored (by equals), so each observer gets an event only
        // once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(AppObserver observer) {
        observers.remove(observer);
    }

    public void notifyObservers(int event, Object data) {
        for (AppObserver observer : observers) {
            observer.update(event, data);
        }
    }
}

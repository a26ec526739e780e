/*
 * Holds one Volley request queue and one image loader for the process. Both are created together
 * on the first getInstance call and handed out by the getters afterwards.
 */
package com.torlezo.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and image loader for the whole app.
 */
public class VolleySingleton {

    private static final int IMAGE_CACHE_SIZE = 20;
    private static VolleySingleton instance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // The application context is kept instead of the caller's, so the queue does not hold on
        // to an Activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // Android's LruCache counts entries by default, so at most 20 bitmaps are kept; the
            // 21st distinct URL evicts the least recently used one.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static VolleySingleton getInstance(Context context) {
        // Only the first call's context is used; the context passed on later calls is ignored.
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}

/*
 * Holds one process-wide Volley request queue and an ImageLoader backed by a small in-memory
 * bitmap cache. getInstance creates the object on first use, and the constructor builds the queue
 * and wraps it in the loader. addToRequestQueue forwards each request to that same queue.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    /**
     * Static, so getRequestQueue can reach it. Only the context from the first getInstance call is
     * ever stored.
     */
    private static Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        VolleySingleton.context = context;
        // Built here so the ImageLoader below gets a non-null queue.
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps,
                    // keyed by the loader's cache key, before the least recently used is evicted.
                    private final LruCache<String, Bitmap> cache =
                            new LruCache<>(20);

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

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context rather than the stored context.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}

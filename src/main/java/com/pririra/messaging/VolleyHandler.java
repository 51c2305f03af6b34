package com.pririra.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue and image loader. Both are built from the application context,
 * so a request in flight does not keep the screen or service that sent it alive.
 */
public class VolleyHandler {

	/**
	 * Number of decoded images kept in memory for list rows and photo screens.
	 */
	private static final int IMAGE_CACHE_ENTRIES = 20;

	/**
	 * Built on the first getInstance call; the context passed to later calls is not used.
	 */
	private static VolleyHandler mInstance;

	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleyHandler(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// LruCache counts entries here, not bytes, so it holds 20 bitmaps whatever their size.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_ENTRIES);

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
	 * Synchronized so two threads calling first at once cannot build two queues.
	 */
	public static synchronized VolleyHandler getInstance(Context context) {
		if (mInstance == null)
			mInstance = new VolleyHandler(context);
		return mInstance;
	}

	/**
	 * Callers use it to cancel their requests by tag.
	 */
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		mRequestQueue.add(req);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}

/*
 * Each loader owns one worker thread, started in the constructor and stopped by quit, so loads run
 * one at a time. Results stay in a map that has no eviction. mCache's monitor guards both the
 * cache and the in-flight set, so each URL is fetched once no matter how often it is asked for.
 */
package com.ralnevio.shopapp.chatsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads pictures by URL on a worker thread and keeps them in memory. loadBitmap answers at once
 * with a kept picture, or null while the picture loads; the callback then gets it on the main
 * thread.
 */
public class AsyncImageLoader {

	public interface Callback {
		void imageLoaded(String url, Bitmap bitmap);
	}

	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	private final Set<String> mLoading = new HashSet<String>();
	private final Callback mCallback;
	private final HandlerThread mThread;
	private final Handler mWorker;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context, Callback callback) {
		mCallback = callback;
		mThread = new HandlerThread("AsyncImageLoader");
		mThread.start();
		mWorker = new Handler(mThread.getLooper());
	}

	public Bitmap loadBitmap(final String url) {
		synchronized (mCache) {
			Bitmap bitmap = mCache.get(url);
			// A repeat call for a URL that is already loading gets null and starts nothing,
			// because mLoading.add returns false. That caller learns of the picture only through
			// the shared callback when the first load ends.
			if (bitmap != null || !mLoading.add(url))
				return bitmap;
		}
		mWorker.post(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				synchronized (mCache) {
					mLoading.remove(url);
					// A failed download is not cached and is already out of mLoading, so the next
					// loadBitmap for that URL tries again; the callback still fires, with null.
					if (bitmap != null)
						mCache.put(url, bitmap);
				}
				mMain.post(new Runnable() {
					@Override
					public void run() {
						mCallback.imageLoaded(url, bitmap);
					}
				});
			}
		});
		return null;
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void quit() {
		mThread.quit();
	}
}

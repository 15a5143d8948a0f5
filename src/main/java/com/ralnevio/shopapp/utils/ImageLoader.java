package com.ralnevio.shopapp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片加载: loads images by URL, from memory, then from the file cache, then from the network,
 * and keeps what it downloads in both.
 */
public class ImageLoader {

	/**
	 * One image request: the URL and the view to show it in (null for a plain fetch), and the
	 * size it is decoded for (0 = full size).
	 */
	public static class Imager {
		public String url;
		public ImageView view;
		public int width;
		public int height;

		public Imager(String url, ImageView view) {
			this(url, view, 0, 0);
		}

		public Imager(String url, ImageView view, int width, int height) {
			this.url = url;
			this.view = view;
			this.width = width;
			this.height = height;
		}

		String key() {
			return url + "_" + width + "_" + height;
		}
	}

	private static ImageLoader instance;

	/** Image shown while loading (0 = none). */
	private final int stubId;
	private final File dir;
	private final LruCache<String, Bitmap> memory;
	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context, int stubId, String dir) {
		this.stubId = stubId;
		this.dir = new File(dir);
		this.dir.mkdirs();
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
		memory = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized void init(Context context, int stubId, String dir) {
		if (instance == null) {
			instance = new ImageLoader(context, stubId, dir);
		}
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Shows the image in imager.view; it is loaded on a worker thread and set on the main
	 * thread, unless the view has been given another URL meanwhile.
	 */
	public void DisplayImage(final Imager imager) {
		final ImageView view = imager.view;
		if (view == null) {
			return;
		}
		final String key = imager.key();
		views.put(view, key);
		Bitmap bitmap = memory.get(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		if (stubId != 0) {
			view.setImageResource(stubId);
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(imager);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && key.equals(views.get(view))) {
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the image on the calling thread; null when it can't be had.
	 */
	public Bitmap getBitmap(Imager imager) {
		if (imager.url == null) {
			return null;
		}
		String key = imager.key();
		Bitmap bitmap = memory.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		File file = getImgPath(imager.url);
		if (!file.exists() && !download(imager.url, file)) {
			return null;
		}
		bitmap = decode(file, imager.width, imager.height);
		if (bitmap != null) {
			memory.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * The cache file of the image at url; it exists once the image has been loaded.
	 */
	public File getImgPath(String url) {
		return new File(dir, MD5.md5(url));
	}

	/**
	 * Deletes cached files older than the given number of days.
	 */
	public void clearFile(int days) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
		for (File f : files) {
			if (f.lastModified() < limit) {
				f.delete();
			}
		}
	}

	private boolean download(String url, File file) {
		dir.mkdirs();
		File tmp = new File(dir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.w("ImageLoader", "download " + url, e);
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(File file, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0 || height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int sample = 1;
			while ((width > 0 && opts.outWidth / (sample * 2) >= width)
					|| (height > 0 && opts.outHeight / (sample * 2) >= height)) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}

// Small working replacement of afinal's FinalBitmap (not served by any registry): loads pictures into views through the app's ImageLoader.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ralnevio.shopapp.utils.ImageLoader;

public class FinalBitmap {

	private int mLoadingImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** ImageLoader keeps its own file cache, so the cache settings are taken and not needed. */
	public FinalBitmap configDiskCachePath(String path) {
		return this;
	}

	public FinalBitmap configMemoryCacheSize(int size) {
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		mLoadingImage = resId;
		return this;
	}

	/** Shows the loading image, then the picture at url (a web address or a local file) once it has loaded. */
	public void display(ImageView view, String url) {
		if (mLoadingImage != 0)
			view.setImageResource(mLoadingImage);
		if (url != null && url.startsWith("/")) {
			Bitmap bitmap = BitmapFactory.decodeFile(url);
			if (bitmap != null)
				view.setImageBitmap(bitmap);
		} else if (url != null && url.length() != 0)
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(url, view));
	}
}

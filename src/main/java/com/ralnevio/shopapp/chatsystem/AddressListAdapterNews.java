/*
 * Binds FriendEntity rows to a list view with a name and a head image, loading images through an
 * AsyncImageLoader whose callback finds the target ImageView by tag inside the list view. getView
 * tags each image view with its URL, shows a loaded bitmap or the default head image, and makes
 * the row open ChatActivity for that friend. quit stops the loader.
 */
package com.ralnevio.shopapp.chatsystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AddressListAdapterNews extends BaseAdapter {
	private List<FriendEntity> list;
	private LayoutInflater inflater;
	private Context context;
	private int layoutResId;
	private AsyncImageLoader loader;

	public AddressListAdapterNews(final Context c, List<FriendEntity> list,int layoutResId,final ListView lv_address_list) {
		this.context=c;
		this.list = list;
		this.inflater = LayoutInflater.from(c);
		this.layoutResId=layoutResId;
	
		// When a download finishes, only a view still tagged with that URL gets the bitmap, so a
		// recycled row that has moved on to another friend is left alone.
		AsyncImageLoader.Callback callback = new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String url, Bitmap bitmap) {
				ImageView imageView = (ImageView) lv_address_list
						.findViewWithTag(url);
				if (imageView != null && bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		loader = new AsyncImageLoader(c, callback);
	}

	public void quit() {
		loader.quit();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows inflated once are reused through the holder stored as the row's tag.
		ViewHodler vh = null;
		if (convertView == null) {
			vh = new ViewHodler();
			convertView = this.inflater.inflate(layoutResId, null);
			convertView.setTag(vh);
			vh.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_addresslist);
			vh.tv_name = (TextView) convertView
					.findViewById(R.id.tv_addresslist_name);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}

		final FriendEntity friend = this.list.get(position);
		vh.tv_name.setText(friend.getName());

		String imageUrl = friend.getHeadImage();
		if (imageUrl != null && imageUrl.length() != 0) {
			// The tag must be set before loadBitmap so the callback can find this view if the
			// image arrives later.
			vh.iv_image.setTag(imageUrl);
			// A null result means the bitmap is not at hand yet; the default image shows until the
			// callback replaces it.
			Bitmap bm = loader.loadBitmap(imageUrl);

			if (bm != null) {
				vh.iv_image.setImageBitmap(bm);
			} else {
				vh.iv_image.setImageResource(R.drawable.head_image);
			}
		} else {
			vh.iv_image.setImageResource(R.drawable.head_image);
		}

		// The listener is replaced on every bind, so a recycled row opens the chat for the friend
		// it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("fromID", friend.getId());
				intent.putExtra("fromName", friend.getName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHodler {
		LoadImage loadImage;
		ImageView iv_image;
		TextView tv_name;
	}

	/**
	 * Downloads a single image over HttpURLConnection on a background thread, then puts the
	 * decoded bitmap into the holder's image view on the UI thread.
	 */
	class LoadImage extends AsyncTask<String, Void, Bitmap> {
		private ViewHodler vh;
		private String url;

		public LoadImage(ViewHodler vh, String url) {
			this.vh = vh;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			try {
				myFileUrl = new URL(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An IOException is logged and the task returns null, which is then set on the image
			// view.
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			vh.iv_image.setImageBitmap(result);
		}
	}
}

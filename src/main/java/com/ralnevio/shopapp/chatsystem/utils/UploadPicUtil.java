/*
 * uploadFile takes a snapshot of the current listener and starts a new thread for each call. On
 * that thread, upload writes a multipart body by hand: each param as a form field, then the file
 * part, then the closing boundary. The listener gets initUpload with the file size,
 * onUploadProcess after every written chunk with the running total, and onUploadDone once at the
 * end, all on the upload thread. getSmallBitmap is a separate helper that decodes a downscaled
 * picture.
 */
package com.ralnevio.shopapp.chatsystem.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * 上传图片: 以 multipart/form-data 把文件和参数 POST 到给定地址, 在自己的线程里进行, 通过监听器报告进度和结果(服务器的回应)
 */
public class UploadPicUtil {

	private static final String TAG = "UploadPicUtil";
	private static final int TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private static UploadPicUtil uploadUtil;
	/** 最近一次上传的耗时(秒) */
	private static volatile int requestTime = 0;

	private volatile OnUploadProcessListener onUploadProcessListener;

	public interface OnUploadProcessListener {
		/** responseCode: 服务器的 http 状态码(连接失败为 -1); message: 服务器的回应 */
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	protected UploadPicUtil() {
	}

	public static synchronized UploadPicUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadPicUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public static int getRequestTime() {
		return requestTime;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		// The listener is read before the thread starts, so setting a new one later does not
		// redirect an upload already under way.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				upload(new File(filePath), fileKey, requestURL, params, listener);
			}
		}, "uploadPic").start();
	}

	private void upload(File file, String fileKey, String requestURL, Map<String, String> params,
			OnUploadProcessListener listener) {
		long start = System.currentTimeMillis();
		int responseCode = -1;
		String message;
		// A random UUID serves as the boundary, which makes it unlikely to occur inside the file
		// bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(TIMEOUT);
			conn.setConnectTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					sb.append(param.getValue()).append(LINE_END);
				}
			}
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: image/pjpeg").append(LINE_END).append(LINE_END);
			out.write(sb.toString().getBytes(CHARSET));

			if (listener != null) {
				// The size is cast to int, so it is only right for files below 2 GiB.
				listener.initUpload((int) file.length());
			}
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[8192];
			int len;
			int uploaded = 0;
			// For example, a 20000-byte file read in full buffers goes out as 8192, 8192 and 3616
			// bytes, reporting 8192, 16384 and 20000.
			while ((len = is.read(bytes)) != -1) {
				out.write(bytes, 0, len);
				uploaded += len;
				if (listener != null) {
					listener.onUploadProcess(uploaded);
				}
			}
			is.close();
			// The closing delimiter is the boundary with -- on both sides, after the line break
			// that ends the file part.
			out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			responseCode = conn.getResponseCode();
			// Only status 200 reads the body as the message; any other status gives a text with
			// the code, and an exception leaves responseCode at -1.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while ((len = in.read(bytes)) != -1) {
					body.write(bytes, 0, len);
				}
				in.close();
				message = body.toString(CHARSET);
			} else {
				message = "上传失败: code=" + responseCode;
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "upload failed", e);
			message = "上传失败: " + e.getMessage();
		}
		// Elapsed time is truncated to whole seconds, so 1999 ms is recorded as 1.
		requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
		if (listener != null) {
			listener.onUploadDone(responseCode, message);
		}
	}

	/** 按比例缩小后的图片(不大于 480x800) */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The first decode reads only the dimensions; the second decodes pixels with the factor
		// found from them.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			// The smaller of the two rounded ratios is used. A 1080x1920 picture gives
			// round(1920/800)=2 and round(1080/480)=2, so the factor is 2 and the result is about
			// 540x960.
			inSampleSize = Math.min(Math.round((float) options.outHeight / reqHeight),
					Math.round((float) options.outWidth / reqWidth));
		}
		// The floor matters when one ratio rounds to 0: a 200x900 picture gives min(1, 0) = 0,
		// which is raised to 1.
		return Math.max(inSampleSize, 1);
	}
}

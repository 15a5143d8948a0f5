/*
 * Builds one shared UploadPicUtilShare on the first getInstance call and returns that same object
 * afterwards; the synchronized getter keeps racing first calls from creating two.
 */
package com.ralnevio.shopapp.chatsystem.utils;

/**
 * 分享(帖子)图片的上传: 与 UploadPicUtil 相同, 单独的实例; 每张图片在自己的线程里上传, 可同时上传多张
 */
public class UploadPicUtilShare extends UploadPicUtil {

	private static UploadPicUtilShare uploadUtil;

	private UploadPicUtilShare() {
	}

	public static synchronized UploadPicUtilShare getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadPicUtilShare();
		}
		return uploadUtil;
	}
}

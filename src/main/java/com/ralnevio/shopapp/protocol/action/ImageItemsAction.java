/*
 * Requests the sale pictures; the action adds no params, and each reply text is parsed into a new
 * ImageItemsResult that goes to the listener.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.ImageItemsResult;

/** getImageItems: the sale pictures. */
public class ImageItemsAction extends SoapAction<ImageItemsResult> {

	public ImageItemsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ImageItemsResult parseJson(String json) throws Exception {
		ImageItemsResult result = new ImageItemsResult();
		result.parseData(json);
		return result;
	}
}

/*
 * Request for one page of comments; the reply JSON is parsed into a CommentItemsResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CommentItemsResult;

/** getcomments: a page (from 0) of the comments on a subject. */
public class CommentAction extends SoapAction<CommentItemsResult> {

	public CommentAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setPage(int page) {
		// Adds the page number as the "page" parameter, counting from 0.
		addJsonParam("page", page);
	}

	@Override
	protected CommentItemsResult parseJson(String json) throws Exception {
		CommentItemsResult result = new CommentItemsResult();
		result.parseData(json);
		return result;
	}
}

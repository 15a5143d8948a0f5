/*
 * Reports a share to earn credits: setUserId and setType fill "userid" and "type", both sent as
 * strings such as "1" for a share, and the reply is read as a ShareResult, which parses like
 * SignResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.ShareResult;

/** share: credits for a share (type 1) or a forum post (type 0). */
public class ShareAction extends SoapAction<ShareResult> {

	public ShareAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}

	public void setType(String type) {
		addJsonParam("type", type);
	}

	@Override
	protected ShareResult parseJson(String json) throws Exception {
		ShareResult result = new ShareResult();
		result.parseData(json);
		return result;
	}
}

/*
 * Listing request whose filters the setters add as JSON parameters before it runs, one key per
 * setter; the reply is parsed into a BussinesItemsResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.BussinesItemsResult;

/** prodlist, gqlist, searchs, showcollection: a page of goods or buy requests. */
public class BusinessAction extends SoapAction<BussinesItemsResult> {

	public BusinessAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setType(int type) {
		// This "type" parameter is separate from the ACTION_TYPE passed to the constructor.
		addJsonParam("type", type);
	}

	public void setStype(int stype) {
		addJsonParam("stype", stype);
	}

	public void setMemberID(int memberID) {
		addJsonParam("memberid", memberID);
	}

	public void setOrderType(int orderType) {
		addJsonParam("order_type", orderType);
	}

	public void setKeyword(String keyword) {
		addJsonParam("keyword", keyword);
	}

	@Override
	protected BussinesItemsResult parseJson(String json) throws Exception {
		BussinesItemsResult result = new BussinesItemsResult();
		result.parseData(json);
		return result;
	}
}

/*
 * Requests a page of news: setTypeId stores the type as the integer "mtype" param, paging comes
 * from SoapAction's page param, and the reply is parsed into an InfoItemsResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.InfoItemsResult;

/** getmessinfo (and showcollection of news): a page of news. */
public class InfoListAction extends SoapAction<InfoItemsResult> {

	public InfoListAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setTypeId(int typeId) {
		addJsonParam("mtype", typeId);
	}

	@Override
	protected InfoItemsResult parseJson(String json) throws Exception {
		InfoItemsResult result = new InfoItemsResult();
		result.parseData(json);
		return result;
	}
}

/*
 * Requests a page of shops for listing, searching or collections: setTypeId adds an integer
 * "typeid", setKeyword a "keyword", and SoapAction's page param steps through pages; the reply
 * becomes a ShopItemsResult holding that page only.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.ShopItemsResult;

/** shopinfo, searchs and showcollection of shops: a page of shops. */
public class ShopListAction extends SoapAction<ShopItemsResult> {

	public ShopListAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setTypeId(int typeId) {
		addJsonParam("typeid", typeId);
	}

	public void setKeyword(String keyword) {
		addJsonParam("keyword", keyword);
	}

	@Override
	protected ShopItemsResult parseJson(String json) throws Exception {
		ShopItemsResult result = new ShopItemsResult();
		result.parseData(json);
		return result;
	}
}

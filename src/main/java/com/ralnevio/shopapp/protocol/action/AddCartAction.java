package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.AddCartResult;

/** AddShopCar: puts goods (goodsid, number, attrs) into the member's (userid) cart. */
public class AddCartAction extends SoapAction<AddCartResult> {

	public AddCartAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddCartResult parseJson(String json) throws Exception {
		AddCartResult result = new AddCartResult();
		result.parseData(json);
		return result;
	}
}

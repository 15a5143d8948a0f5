package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CompleteOrderResult;

/** OrderLists: a page of the member's unfinished (type 1) or finished (type 2) orders. */
public class CompleteOrderAction extends SoapAction<CompleteOrderResult> {

	public CompleteOrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CompleteOrderResult parseJson(String json) throws Exception {
		CompleteOrderResult result = new CompleteOrderResult();
		result.parseData(json);
		return result;
	}
}

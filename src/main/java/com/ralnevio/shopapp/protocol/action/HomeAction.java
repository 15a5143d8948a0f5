/*
 * Fetches the app's sections with no params of its own; parseJson builds a fresh HomeResult for
 * each reply, so a resubmitted action never mixes replies.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.HomeResult;

/** gettype: the app's sections (tabs, shortcuts, menus, topics, about). */
public class HomeAction extends SoapAction<HomeResult> {

	public HomeAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected HomeResult parseJson(String json) throws Exception {
		HomeResult result = new HomeResult();
		result.parseData(json);
		return result;
	}
}

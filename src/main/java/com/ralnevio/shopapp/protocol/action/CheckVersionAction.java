/*
 * Request that sends the app version as a JSON parameter and parses the reply into a
 * CheckVersionResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CheckVersionResult;

/** checkversion: whether a newer app version is offered. */
public class CheckVersionAction extends SoapAction<CheckVersionResult> {

	public CheckVersionAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setVerion(String version) {
		// Adds the "version" parameter; it has to be set before the request is sent.
		addJsonParam("version", version);
	}

	@Override
	protected CheckVersionResult parseJson(String json) throws Exception {
		CheckVersionResult result = new CheckVersionResult();
		result.parseData(json);
		return result;
	}
}

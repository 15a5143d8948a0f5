/*
 * Fetches the pages of one topic; the topic id is not set here, so the caller adds it through
 * addJsonParam, and the reply becomes a TopicInResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.TopicInResult;

/** GetSpecialTopic: the pages of one topic (id). */
public class TopicAction extends SoapAction<TopicInResult> {

	public TopicAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected TopicInResult parseJson(String json) throws Exception {
		TopicInResult result = new TopicInResult();
		result.parseData(json);
		return result;
	}
}

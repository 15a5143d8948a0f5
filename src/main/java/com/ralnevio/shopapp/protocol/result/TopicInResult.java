/*
 * Collects the topic's pages in reply order; the list exists before parsing and is only appended
 * to, so getTopics returns an empty list, not null, when msg is empty.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;

/** GetSpecialTopic: {flag:1, msg:[TopicItem...]}, the pages of one topic. */
public class TopicInResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();

	@Override
	public void parseData(String json) throws Exception {
		JSONArray array = msgArray(json);
		for (int i = 0; i < array.length(); i++) {
			topics.add(new TopicItem(array.getJSONObject(i)));
		}
	}

	public ArrayList<TopicItem> getTopics() {
		return topics;
	}
}

package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** GetSpecialTopic: {flag:1, msg:[TopicItem...]}, the pages of one topic. */
public class TopicInResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		if (obj.getInt("flag") == 1) {
			JSONArray array = new JSONArray(obj.getString("msg"));
			for (int i = 0; i < array.length(); i++) {
				topics.add(new TopicItem(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<TopicItem> getTopics() {
		return topics;
	}
}

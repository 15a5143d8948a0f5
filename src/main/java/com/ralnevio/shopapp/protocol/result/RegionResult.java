/*
 * Turns the msg array into region nodes plus a parallel list of their names, so index i of
 * getRegionNames matches index i of getRegions, letting a picker show names and then take the
 * chosen node's id.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** PcdLink: {flag:1, msg:[{id, region_name, region_type, parent_id}...]}; names in the same order. */
public class RegionResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	private ArrayList<RegionNode> regions = new ArrayList<RegionNode>();
	private ArrayList<String> regionNames = new ArrayList<String>();

	@Override
	public void parseData(String json) throws Exception {
		JSONArray array = msgArray(json);
		for (int i = 0; i < array.length(); i++) {
			RegionNode node = new RegionNode(array.getJSONObject(i));
			regions.add(node);
			// Adding both in the same step keeps the two lists the same length and order.
			regionNames.add(node.getName());
		}
	}

	public ArrayList<RegionNode> getRegions() {
		return regions;
	}

	public ArrayList<String> getRegionNames() {
		return regionNames;
	}

	/**
	 * A region's id and name only; a missing key reads as an empty string rather than throwing.
	 */
	public static class RegionNode implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;

		public RegionNode(JSONObject obj) {
			id = obj.optString("id");
			name = obj.optString("region_name");
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}

/*
 * One entry of an indexer bar, read from a JSON object with required id, title and type keys.
 * After parsing, a title containing headString_CN or allString_CN overrides the server type with a
 * negative marker.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexerBarEntry extends SoapItem {
    public int id;
    public String text;
    public int type;
    private final String headString_CN = "头条";
    private final String allString_CN = "全部";

    public IndexerBarEntry(JSONObject node) {
        super(node);
    }

    public IndexerBarEntry() {
    }

    @Override
    public void parse(JSONObject node) throws JSONException {
        id = node.getInt("id");
        text = node.getString("title");
        type = node.getInt("type");
        // headline and "all" entries get special negative types
        if (text.contains(headString_CN)) {
            type = -2;
        }
        // This check runs second, so a title containing both strings ends with type -1, not -2.
        if (text.contains(allString_CN)) {
            type = -1;
        }

    }

}

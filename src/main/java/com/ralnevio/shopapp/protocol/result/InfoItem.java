/*
 * One information list entry. parse reads eight required keys and throws JSONException on the
 * first one that is missing, leaving earlier fields already set. headed is true only when the
 * headed value is exactly 1, so 0, 2 or any other number gives false.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoItem extends SoapItem {
    public int id;
    public String iconURL;
    public String content;
    public String tilte;
    public String snipe;
    public String date;
    public String source;
    public boolean headed;

    public InfoItem() {
    }

    public InfoItem(JSONObject node) {
        super(node);
    }

    @Override
    public void parse(JSONObject node) throws JSONException {
        id = node.getInt("id");
        date = node.getString("date");
        iconURL = "" + node.getString("imageUrl");
        tilte = node.getString("title");
        snipe = node.getString("subtitle");
        content = node.getString("content");
        source = node.getString("source");
        headed = node.getInt("headed") == 1;
    }

}

/*
 * Copies the top-level flag, msg and info keys of an upload reply. All three are required, and a
 * missing one throws JSONException after the earlier fields are already set.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

public class CommentUpload extends SoapResult {

    public int flag;
    public String msg;
    public String info;

    @Override
    public void parseData(String jsonString) throws Exception {
        JSONObject root = new JSONObject(jsonString);
        flag = root.getInt("flag");
        msg = root.getString("msg");
        info = root.getString("info");

    }

}

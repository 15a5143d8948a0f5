/*
 * Reads a version-check reply whose status code sits in info. Code 500 means msg is JSON text
 * carrying version, downloadpage and downloadurl. Code 501 means msg is a plain message. For any
 * other code no field is set besides info.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

public class CheckVersionResult extends SoapResult {
    public String version;
    public String downloadpage;
    public String downloadurl;
    public int info;
    public String msg;

    public int flag;

    @Override
    public void parseData(String jsonString) throws Exception {
        JSONObject itemJson = new JSONObject(jsonString);
        info = itemJson.getInt("info");

        // Any failure in here, such as msg not being valid JSON, is caught, so parseData returns
        // normally and keeps only the fields it had set by then.
        try {
            if (info == 500) {
                JSONObject msgJson = new JSONObject(itemJson.getString("msg"));

                // Each key is copied only when it is present and not JSON null; otherwise the
                // field stays null.
                if (!msgJson.isNull("version"))
                    version = msgJson.getString("version");

                if (!msgJson.isNull("downloadpage"))
                    downloadpage = msgJson.getString("downloadpage");

                if (!msgJson.isNull("downloadurl"))
                    downloadurl = msgJson.getString("downloadurl");

            } else if (info == 501) {
                // exception
                if (!itemJson.isNull("msg"))
                    msg = itemJson.getString("msg");

            }

        } catch (Exception e) {
        }

    }

}

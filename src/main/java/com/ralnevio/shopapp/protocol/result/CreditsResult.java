package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

public class CreditsResult extends SoapResult {

    public int flag;

    public String credicts;
    public String usedPoints;
    public String msg;

    @Override
    public void parseData(String jsonString) throws Exception {
        JSONObject root = new JSONObject(jsonString);
        flag = root.getInt("flag");

        // On flag 1, msg holds JSON text with the jifen and usedjifen counts. Otherwise msg is a
        // plain message. Absent keys leave fields null; a msg that does not parse fails the call.
        try {
            if (flag == 1) {
                JSONObject msgJson = new JSONObject(root.getString("msg"));
                if (!msgJson.isNull("jifen"))
                    credicts = msgJson.getString("jifen");
                if (!msgJson.isNull("usedjifen"))
                    usedPoints = msgJson.getString("usedjifen");
            } else {
                if (!root.isNull("msg"))
                    msg = root.getString("msg");
            }
        } catch (Exception e) {
            // msg error
            throw e;
        }

    }

}

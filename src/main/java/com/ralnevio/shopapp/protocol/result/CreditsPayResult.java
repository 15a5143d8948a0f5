/*
 * Reads a points-payment reply: flag is required and msg is optional. On both branches msg is
 * copied only when it is present and not null. Any failure while reading msg is swallowed, so
 * parseData then returns with msg left unset.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

public class CreditsPayResult extends SoapResult {

    public int flag;

    public String credicts;
    public String usedPoints;
    public String msg;

    @Override
    public void parseData(String jsonString) throws Exception {
        JSONObject root = new JSONObject(jsonString);
        flag = root.getInt("flag");

        try {
            // Both branches do the same thing, so msg is filled the same way whatever flag says.
            if (flag == 1) {
                if (!root.isNull("msg"))
                    msg = root.getString("msg");

            } else {
                if (!root.isNull("msg"))
                    msg = root.getString("msg");
            }
        } catch (Exception e) {
            // msg error
        }

    }

}

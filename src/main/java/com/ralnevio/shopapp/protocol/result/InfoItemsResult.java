/*
 * Builds a list of InfoItem entries from a reply whose flag must be 1. msg is read as text, parsed
 * as a JSON array, and each element object is handed to the InfoItem(JSONObject) constructor. For
 * any other flag, list keeps its previous value, which is null on a fresh object.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoItemsResult extends SoapResult {
    public List<SoapItem> list;

    @Override
    public void parseData(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int flag = jsonObject.getInt("flag");
        if (flag == 1) {
            // A fresh list per successful parse, so entries from an earlier call are dropped
            // rather than kept.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));
            list = new ArrayList<SoapItem>();

            for (int i = 0; i < jsonArray.length(); i++) {
                InfoItem item = new InfoItem(jsonArray.getJSONObject(i));
                list.add(item);
            }
        }
    }

    /**
     * Replaces list with three InfoItem entries that set only iconURL, tilte, snipe and date. id
     * stays 0, headed stays false and content and source stay null.
     */
    private void test() {
        list = new ArrayList<SoapItem>();

        InfoItem item = new InfoItem();
        item.iconURL = "test/test_list.jpg";
        item.tilte = "sdasfgawr";
        item.snipe = "test/fda.jpg";
        item.date = "23214335412";
        list.add(item);
        item = new InfoItem();
        item.iconURL = "test/test_list.jpg";
        item.tilte = "erq";
        item.snipe = "test/fa.jpg";
        item.date = "23214335412";
        list.add(item);
        item = new InfoItem();
        item.iconURL = "test/test_list.jpg";
        item.tilte = "hrty";
        item.snipe = "test/sggsrgq.jpg";
        item.date = "fad13343";
        list.add(item);
    }

}

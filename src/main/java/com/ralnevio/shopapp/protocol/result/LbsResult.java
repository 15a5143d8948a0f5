/*
 * Parses a location list reply. When flag is 1, msg is read as text and parsed as a JSON array,
 * and each element object becomes an LbsItem appended to items. Otherwise msg is stored as the
 * error text through setMsg. Both flag and msg are required, and a missing one throws
 * JSONException.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;
import com.ralnevio.shopapp.view.ecommerce.LbsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsResult extends SoapResult {
    private static final long serialVersionUID = 7093065104516832482L;
    /**
     * Created once with the object and never cleared, so repeated parseData calls keep appending
     * LbsItem entries.
     */
    private ArrayList<LbsItem> items = new ArrayList<LbsItem>();
    private String msg;
    private int flag;

    public LbsResult() {
    }

    @Override
    public void parseData(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        this.flag = jsonObject.getInt("flag");
        if (flag == 1) {
            // The local msg hides the msg field within this branch. If an element fails partway,
            // the items added before it remain in the list.
            JSONArray msg = new JSONArray(jsonObject.getString("msg"));
            for (int i = 0; i < msg.length(); i++) {
                JSONObject o = msg.getJSONObject(i);
                items.add(new LbsItem(o));
            }
        } else {
            setMsg(jsonObject.getString("msg"));
        }
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public ArrayList<LbsItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<LbsItem> items) {
        this.items = items;
    }

}

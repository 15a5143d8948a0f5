/*
 * Parses an area-list reply. When flag is 1, msg is read as text and parsed as a JSON array, and
 * each element object becomes an LbsAreaItem appended to items. Otherwise msg is stored as the
 * error text through setMsg. Both flag and msg are required, and a missing one throws
 * JSONException.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;
import com.ralnevio.shopapp.view.ecommerce.LbsAreaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsAreaResult extends SoapResult {
    private static final long serialVersionUID = 7093065104516832482L;
    /**
     * Created once with the object and never cleared, so calling parseData twice appends the
     * second batch after the first.
     */
    private ArrayList<LbsAreaItem> items = new ArrayList<LbsAreaItem>();
    private String msg;
    private int flag;

    public LbsAreaResult() {
    }

    @Override
    public void parseData(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        this.flag = jsonObject.getInt("flag");
        if (flag == 1) {
            // The local msg hides the msg field within this branch. A non-array msg text throws
            // here before any item is added.
            JSONArray msg = new JSONArray(jsonObject.getString("msg"));
            for (int i = 0; i < msg.length(); i++) {
                JSONObject o = msg.getJSONObject(i);
                items.add(new LbsAreaItem(o));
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

    public ArrayList<LbsAreaItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<LbsAreaItem> items) {
        this.items = items;
    }

}

/*
 * Parses a goods-attribute reply. When flag is 1, msg must be a JSON object, not text, holding an
 * attrs array and an optional fee. Each attrs element becomes an AttrNode appended to attrs. Any
 * other flag stores msg as the error text. regions is not filled by parseData and can only be
 * changed through setRegions. RegionNode is a holder whose parse method copies region fields from
 * one JSON object.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.buy.AttrNode;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsAttrResult extends SoapResult {
    private static final long serialVersionUID = 314552616841396908L;
    private String msg;
    private int flag;
    /**
     * Created once per result, so repeated parseData calls keep appending AttrNode entries.
     */
    private ArrayList<AttrNode> attrs = new ArrayList<AttrNode>();
    /**
     * Starts empty and is left empty by parseData.
     */
    private ArrayList<RegionNode> regions = new ArrayList<RegionNode>();
    private String fee;

    @Override
    public void parseData(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        this.flag = jsonObject.getInt("flag");
        if (1 == flag) {
            // getJSONObject requires msg to be an embedded object. Unlike the other results in
            // this package, a msg sent as a JSON string would throw here.
            JSONObject msgJson = jsonObject.getJSONObject("msg");
            JSONArray attrsJson = msgJson.getJSONArray("attrs");
            for (int i = 0; i < attrsJson.length(); i++) {
                JSONObject attrJson = attrsJson.getJSONObject(i);
                AttrNode attrNode = new AttrNode(attrJson);
                attrs.add(attrNode);
            }

            // optString yields an empty string when fee is absent, so fee is never null after a
            // flag-1 parse.
            fee = msgJson.optString("fee");

        } else {
            msg = jsonObject.getString("msg");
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

    public ArrayList<AttrNode> getAttrs() {
        return attrs;
    }

    public void setAttrs(ArrayList<AttrNode> attrs) {
        this.attrs = attrs;
    }

    public ArrayList<RegionNode> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<RegionNode> regions) {
        this.regions = regions;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * GoodsAttrResult and must be created through one.
     */
    public class RegionNode {

        private String id;
        private String name;
        private String parentId;
        private String type;

        /**
         * optString turns every missing key into an empty string. Note that the JSON keys
         * region_name, region_type and parent_id differ from the field names.
         */
        public void parse(JSONObject obj) {
            this.id = obj.optString("id");
            this.name = obj.optString("region_name");
            this.type = obj.optString("region_type");
            this.parentId = obj.optString("parent_id");
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

}

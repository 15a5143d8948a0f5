/*
 * Parses the home-screen reply into eight HomeItem sections plus an AboutItem. When flag is 1, msg
 * is read as text and parsed as an object. Each section comes from a required sub-object, and
 * aboutus feeds the AboutItem. Any other flag stores msg as the error text through setMsg. After
 * parseData, the getters give the sections. On the error path the section getters return null.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;
import com.ralnevio.shopapp.view.ecommerce.HomeItem;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeResult extends SoapResult {
    private static final long serialVersionUID = 7093065104516832482L;

    /**
     * Each field is filled from the msg key of the same name, except supplyDemand, which reads
     * supply_demand.
     */
    private HomeItem topic, more, page, lbs, shop, user, news, supplyDemand;
    private AboutItem about;
    private String msg;
    private int flag;

    public HomeResult() {
    }

    @Override
    public void parseData(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        this.flag = jsonObject.getInt("flag");
        if (flag == 1) {
            // The local msg hides the msg field within this branch. The field itself is written
            // only through setMsg in the else branch.
            JSONObject msg = new JSONObject(jsonObject.getString("msg"));
            // getJSONObject throws on a missing section, and the sections are read in order, so a
            // missing news key leaves topic set and every later section null.
            topic = new HomeItem(msg.getJSONObject("topic"));

            news = new HomeItem(msg.getJSONObject("news"));
            supplyDemand = new HomeItem(msg.getJSONObject("supply_demand"));
            shop = new HomeItem(msg.getJSONObject("shop"));
            user = new HomeItem(msg.getJSONObject("user"));
            more = new HomeItem(msg.getJSONObject("more"));
            page = new HomeItem(msg.getJSONObject("page"));
            lbs = new HomeItem(msg.getJSONObject("lbs"));

            // aboutus is the only required key. AboutItem fills its own fields leniently with
            // optString.
            about = new AboutItem(msg.getJSONObject("aboutus"));

        } else {
            setMsg(jsonObject.getString("msg"));
        }

    }

    public HomeItem getNews() {
        return news;
    }

    public HomeItem getSupplyDemand() {
        return supplyDemand;
    }

    public HomeItem getShop() {
        return shop;
    }

    public HomeItem getUser() {
        return user;
    }

    public HomeItem getMore() {
        return more;
    }

    public HomeItem getPage() {
        return page;
    }

    public HomeItem getLbs() {
        return lbs;
    }

    public AboutItem getAbout() {
        return about;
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

    public HomeItem getTopic() {
        return topic;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the HomeResult that created
     * it.
     */
    public class AboutItem implements Serializable {
        private static final long serialVersionUID = -173403905962992017L;

        private String id, logoImageUrl, name, phone, email, officialWebsite,
                description;

        /**
         * optString maps every missing key to an empty string, so none of the getters returns
         * null.
         */
        public AboutItem(JSONObject item) {
            id = item.optString("id");
            logoImageUrl = item.optString("logoImageUrl");
            name = item.optString("name");
            phone = item.optString("phone");
            email = item.optString("email");
            officialWebsite = item.optString("officialWebsite");
            description = item.optString("description");
        }

        public String getId() {
            return id;
        }

        public String getLogoImageUrl() {
            return logoImageUrl;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getOfficialWebsite() {
            return officialWebsite;
        }

        public String getDescription() {
            return description;
        }

    }

}

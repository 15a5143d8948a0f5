/*
 * A list entry with an id, icon, title, snippet and date. parse does not read its JSON argument.
 * It calls test, which assigns the same fixed values on every call, so parse(null) works and every
 * parsed ImageItem has identical content. The public fields can also be set directly or through
 * the setters, and toString lists all five values.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem extends SoapItem {
    private int id;
    public String iconURL;
    public String tilte;
    public String snipe;
    public String date;

    @Override
    public void parse(JSONObject node) throws JSONException {
        // node is never dereferenced, which lets callers pass null.
        test();
    }

    /**
     * id is set to 0 and each string field gets the same fixed text on every call, so repeated
     * calls overwrite earlier setter values.
     */
    private void test() {
        id = 0;
        iconURL = "2130837976";
        tilte = "图片介绍";
        snipe = "简介";
        date = "2012年9月12日";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getTilte() {
        return tilte;
    }

    public void setTilte(String tilte) {
        this.tilte = tilte;
    }

    public String getSnipe() {
        return snipe;
    }

    public void setSnipe(String snipe) {
        this.snipe = snipe;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, keeping the field's spelling tilte in the
        // output.
        return "ImageItem [id=" + id + ", iconURL=" + iconURL + ", tilte="
                + tilte + ", snipe=" + snipe + ", date=" + date + "]";
    }

}

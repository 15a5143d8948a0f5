/*
 * Reads a cart-deletion reply, taking only the required flag and msg keys from the top level.
 * totalPrice and orders are never touched by parseData. They change only through their setters,
 * and orders starts as an empty list.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.buy.CartOrder;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class DelCartResult extends SoapResult {
    private static final long serialVersionUID = 211243103245135167L;

    public int flag;
    public String msg;
    public String totalPrice;

    /**
     * Starts non-null so getOrders returns an empty list rather than null before anything is set.
     */
    private ArrayList<CartOrder> orders = new ArrayList<CartOrder>();

    @Override
    public void parseData(String json) throws Exception {
        JSONObject cartJson = new JSONObject(json);
        flag = cartJson.getInt("flag");

        msg = cartJson.getString("msg");

    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public ArrayList<CartOrder> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<CartOrder> orders) {
        this.orders = orders;
    }

}

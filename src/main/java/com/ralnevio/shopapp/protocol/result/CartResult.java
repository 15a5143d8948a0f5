/*
 * Turns the JSON reply of a cart request into a flag, a total price and a list of cart orders, or
 * an error message. When flag is 1, parseData expects msg to be a two-element array: element 0
 * holds the goods objects and element 1 the total price. Each goods object becomes a CartOrder
 * appended to orders. Any other flag stores msg as plain text. Callers read the outcome through
 * flag, msg and the getters once parseData has returned.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.buy.CartOrder;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartResult extends SoapResult {
    private static final long serialVersionUID = 211243103245135167L;

    public int flag;
    public String msg;
    public String totalPrice;

    private ArrayList<CartOrder> orders = new ArrayList<CartOrder>();

    @Override
    public void parseData(String json) throws Exception {
        JSONObject cartJson = new JSONObject(json);
        flag = cartJson.getInt("flag");

        // A failure while reading msg is printed and then rethrown, so callers still see it. A
        // missing or non-numeric flag fails earlier, outside this block, and is not printed.
        try {
            if (flag == 1) {
                JSONArray jsonArray = cartJson.getJSONArray("msg");

                // Example: msg = [[{...},{...}],"25.00"] gives two orders and totalPrice "25.00".
                JSONArray cartArray = jsonArray.getJSONArray(0);

                totalPrice = jsonArray.getString(1);

                JSONObject goods;
                // orders is created once with the object, so a second parseData call appends to
                // the orders already held.
                for (int i = 0; i < cartArray.length(); i++) {
                    goods = cartArray.getJSONObject(i);
                    CartOrder item = new CartOrder(goods);
                    orders.add(item);
                }
            } else {
                msg = cartJson.getString("msg");
            }
        } catch (Exception e) {
            // msg error
            e.printStackTrace();
            throw e;
        }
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

/*
 * Builds a list of CommentItem entries from a reply whose flag must be 1. msg is read as text,
 * parsed as a JSON array, and each element object is handed to the CommentItem constructor. For
 * any other flag, list is not assigned and keeps its previous value, which is null on a fresh
 * object.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentItemsResult extends SoapResult {
    public List<SoapItem> list;

    @Override
    public void parseData(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int flag = jsonObject.getInt("flag");
        if (flag == 1) {
            // msg is read with getString and parsed again, so the server may send the array as a
            // JSON string. A non-array text throws and leaves list unchanged.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));
            list = new ArrayList<SoapItem>();

            for (int i = 0; i < jsonArray.length(); i++) {
                CommentItem item = new CommentItem(jsonArray.getJSONObject(i));
                list.add(item);
            }
        }
    }

    /**
     * Replaces list with six CommentItem entries that all have the same date and content and
     * differ only in user name, and needs no JSON input.
     */
    private void test() {
        list = new ArrayList<SoapItem>();

        CommentItem item = new CommentItem();
        item.setUserName("张三");
        item.setDate("2012-9-24");
        item.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
        list.add(item);
        item = new CommentItem();
        item.setUserName("李四");
        item.setDate("2012-9-24");
        item.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
        list.add(item);
        item = new CommentItem();
        item.setUserName("赵五");
        item.setDate("2012-9-24");
        item.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
        list.add(item);
        item = new CommentItem();
        item.setUserName("沈六");
        item.setDate("2012-9-24");
        item.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
        list.add(item);
        item = new CommentItem();
        item.setUserName("洪七");
        item.setDate("2012-9-24");
        item.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
        list.add(item);
        item = new CommentItem();
        item.setUserName("王八");
        item.setDate("2012-9-24");
        item.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
        list.add(item);
    }

}

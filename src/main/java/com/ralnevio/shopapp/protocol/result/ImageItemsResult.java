/*
 * Produces a list of four ImageItem entries. parseData replaces list with a new list and fills it
 * through test without reading its json argument. Each entry is filled by ImageItem.parse(null)
 * with the same fixed values.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

public class ImageItemsResult extends SoapResult {
    private List<SoapItem> list;

    @Override
    public void parseData(String json) throws Exception {
        // A fresh list on every call, so repeated parses always end with exactly four entries
        // rather than appending.
        list = new ArrayList<SoapItem>();

        test();
    }

    private void test() throws Exception {
        ImageItem item = new ImageItem();
        // Passing null is allowed only because ImageItem.parse never reads its argument.
        item.parse(null);
        list.add(item);
        item = new ImageItem();
        item.parse(null);
        list.add(item);
        item = new ImageItem();
        item.parse(null);
        list.add(item);
        item = new ImageItem();
        item.parse(null);
        list.add(item);

    }

    public List<SoapItem> getList() {
        return list;
    }

    public void setList(List<SoapItem> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ImageItemsResult [list=" + list + "]";
    }

}

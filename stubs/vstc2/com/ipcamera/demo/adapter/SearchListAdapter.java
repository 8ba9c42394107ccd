// Stand-in for the VStarcam demo's SearchListAdapter (not served): the cameras a search found, one text row each.
package com.ipcamera.demo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    public SearchListAdapter(Context context) {
        this.context = context;
    }

    /** Adds a found camera; false when its id is already listed. */
    public synchronized boolean AddCamera(String mac, String name, String did) {
        for (Map<String, Object> m : items) {
            if (did.equals(m.get("cameraid"))) {
                return false;
            }
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("camera_name", name);
        m.put("cameraid", did);
        items.add(m);
        return true;
    }

    public synchronized void ClearAll() {
        items.clear();
    }

    public synchronized Map<String, Object> getItemContent(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public synchronized int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemContent(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Map<String, Object> m = getItemContent(position);
        v.setPadding(24, 24, 24, 24);
        v.setText(m.get("camera_name") + "\n" + m.get("cameraid"));
        return v;
    }
}

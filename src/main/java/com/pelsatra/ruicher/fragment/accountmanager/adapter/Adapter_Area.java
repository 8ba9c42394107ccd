/*
 * Feeds a list of Area records to a list view, showing each one's area name as a single text row.
 * The list must be non-null, since getCount calls size on it.
 */
package com.pelsatra.ruicher.fragment.accountmanager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.ruicher.database.model.Area;

import java.util.List;

/**
 * One row per area name (provinces or the cities of one province).
 */
public class Adapter_Area extends BaseAdapter {
	private List<Area> list;

	public Adapter_Area(List<Area> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView only when it is a TextView, otherwise makes a new one; the padding is
		// in raw pixels and the text size in sp.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		text.setPadding(24, 24, 24, 24);
		text.setTextSize(16);
		text.setText(list.get(position).getAreaname());
		return text;
	}
}

/*
 * Binds a list of PBMessage.Record entries to rows showing each record's time of day, its date and
 * an operation description. Utils.getOperationDsc builds that description from the device class
 * and name given at construction. Rows come out in reverse list order, so the last record in the
 * list is drawn at the top. setList only swaps the held reference, so the caller must refresh the
 * view afterwards.
 */
package com.pelsatra.ruicher.adapter;

import Common.PBMessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.util.List;

public class SetDeviceLogAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private int itemViewResource;

	static class ListItemView { // 自定义控件集合
		public TextView t1;
		public TextView t2;
		public TextView t3;
	}

	private Context mContext;

	private List<PBMessage.Record> list;
	private String deviceName;
	private int deviceClass;
	private int pageNumber = 0;
	private int pageSize = 10;

	public SetDeviceLogAdapter(Context context, List<PBMessage.Record> listData, String deviceName, int deviceClass) {
		this.mContext = context;
		listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = R.layout.list_item_setlog;

		this.list = listData;
		this.deviceName = deviceName;
		this.deviceClass = deviceClass;
	}

	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row while no list is
		// set.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.t1 = (TextView) convertView.findViewById(R.id.list_item_setlog_1);
			listItemView.t2 = (TextView) convertView.findViewById(R.id.list_item_setlog_2);
			listItemView.t3 = (TextView) convertView.findViewById(R.id.list_item_setlog_3);
			// The holder is stored under the keyed tag R.id.item_list_view, and the else branch
			// must read it back with that same key.
			convertView.setTag(R.id.item_list_view, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_list_view);
		}
		// newest record first
		int index = getCount() - position - 1;
		// Position 0 maps to the last element. With 5 records, position 0 reads index 4 and
		// position 4 reads index 0.
		PBMessage.Record record = list.get(index);
		// The time and the date columns are both derived from the same record time, in two
		// different formats.
		listItemView.t1.setText(StringUtil.getCalendar2HHmmss(record.getTime()));
		listItemView.t2.setText(StringUtil.getDateStr2Day(record.getTime()));
		String info = Utils.getOperationDsc(deviceClass, deviceName, record);
		listItemView.t3.setText(info);
		return convertView;
	}

	public List<PBMessage.Record> getList() {
		return list;
	}

	public void setList(List<PBMessage.Record> list) {
		this.list = list;
	}

}

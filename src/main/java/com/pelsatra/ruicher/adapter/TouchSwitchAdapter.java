/*
 * Lists touch switches as rows, each showing its address and channel after localized labels. A
 * bean whose getIsBing() is 1 shows only the "has" button, and any other value shows only the add
 * button. Tapping the add button reads the bean back from the button's tag and sends a bind
 * request with that address and channel through AddDeviceController. refreshList copies new
 * contents into the list object already held instead of replacing it.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.controller.AddDeviceController;

import java.util.List;

public class TouchSwitchAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private int itemViewResource;

	static class ListItemView { // 自定义控件集合
		public TextView address;
		public TextView channel;
		public Button addBtn;
		public Button hasBtn;
	}

	private Context mContext;
	private View.OnClickListener itemAddOnClick;

	private List<TouchSwitchBean> list;

	public TouchSwitchAdapter(Context context, List<TouchSwitchBean> listData) {
		this.mContext = context;
		listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = R.layout.item_add_touch_switch;

		this.list = listData;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The bean is fetched before the row view is resolved, so the position must lie within
		// getCount().
		final TouchSwitchBean touchSwitchBean = list.get(position);

		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.address = (TextView) convertView.findViewById(R.id.item_add_touch_switch_address);
			listItemView.channel = (TextView) convertView.findViewById(R.id.item_add_touch_switch_channel);
			listItemView.addBtn = (Button) convertView.findViewById(R.id.item_add_touch_switch_btn_add);
			listItemView.hasBtn = (Button) convertView.findViewById(R.id.item_add_touch_switch_btn_has);
			convertView.setTag(R.id.item_list_view, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_list_view);
		}
		listItemView.address.setText(mContext.getString(R.string.dizhi) + touchSwitchBean.getAddress());
		listItemView.channel.setText(mContext.getString(R.string.tongdao) + touchSwitchBean.getChannel());
		// Both buttons get their visibility set on every branch because a recycled row keeps
		// whatever state its previous bean left behind.
		if (touchSwitchBean.getIsBing() == 1) {
			listItemView.hasBtn.setVisibility(View.VISIBLE);
			listItemView.addBtn.setVisibility(View.GONE);
		} else {
			listItemView.hasBtn.setVisibility(View.GONE);
			listItemView.addBtn.setVisibility(View.VISIBLE);
		}
		// The bean is re-tagged on each bind, and the listener reads the tag at click time. A
		// recycled button therefore sends the address and channel of the bean it currently shows.
		listItemView.addBtn.setTag(touchSwitchBean);
		// A fresh listener replaces the previous one on every bind, so only one listener is ever
		// attached to the button.
		listItemView.addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TouchSwitchBean tb = (TouchSwitchBean) v.getTag();
				AddDeviceController.sendBingTouchSwitchRequest(tb.getAddress(), tb.getChannel());
			}
		});

		return convertView;
	}

	public List<TouchSwitchBean> getList() {
		return list;
	}

	public void setList(List<TouchSwitchBean> list) {
		this.list = list;
	}

	/**
	 * This needs the held list to be non-null and modifiable, since it is cleared and refilled in
	 * place. It does not call notifyDataSetChanged.
	 */
	public void refreshList(List<TouchSwitchBean> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	public View.OnClickListener getItemAddOnClick() {
		return itemAddOnClick;
	}

	public void setItemAddOnClick(View.OnClickListener itemAddOnClick) {
		this.itemAddOnClick = itemAddOnClick;
	}

}

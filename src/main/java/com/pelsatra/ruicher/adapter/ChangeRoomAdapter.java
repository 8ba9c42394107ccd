/*
 * Lists groups by name and marks the current group with a visible image. The image is made
 * invisible on other rows, so every row keeps the same layout. The current id is read from the
 * "curGroupId" preference when the adapter is built, and getView compares it with each group's id.
 */
package com.pelsatra.ruicher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.List;

/**
 * 切换房间
 */
public class ChangeRoomAdapter extends BaseAdapter {

	private int pageNumber = 0;
	private int pageSize = 10;
	/**
	 * Changed by setCurGroupId, which does not redraw; call notifyDataSetChanged so the mark
	 * moves.
	 */
	private long curGroupId = 0;

	private Context mContext;
	private LayoutInflater listContainer;
	private int itemViewResource;

	private List<GroupBean> list;

	public ChangeRoomAdapter(Context context, List<GroupBean> listData) {
		this.mContext = context;
		this.listContainer = LayoutInflater.from(mContext);
		this.itemViewResource = R.layout.listview_item_homemanage;
		this.list = listData;
		// Read once here, so later preference changes are not seen unless setCurGroupId is called.
		curGroupId = PreferenceUtil.getLong("curGroupId");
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
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.name = (RcTextView) convertView.findViewById(R.id.tv_homemanage_homename);
			listItemView.btn = (ImageView) convertView.findViewById(R.id.iv_homelist_select);
			convertView.setTag(R.id.item_list_view, listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag(R.id.item_list_view);
		}
		GroupBean hb = list.get(position);
		listItemView.name.setText(hb.getGroupName());
		// Both branches set visibility because recycled rows keep the previous row's state.
		if (curGroupId == hb.getGroupId()) {
			listItemView.btn.setVisibility(View.VISIBLE);
		} else {
			listItemView.btn.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public long getCurGroupId() {
		return curGroupId;
	}

	public void setCurGroupId(long curGroupId) {
		this.curGroupId = curGroupId;
	}

	static class ListItemView {
		public RcTextView name;
		public ImageView btn;
	}

}

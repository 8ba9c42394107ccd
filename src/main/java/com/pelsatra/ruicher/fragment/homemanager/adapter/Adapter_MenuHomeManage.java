/*
 * Shows one row per HomeManagerBean, with a marker on the row whose group id matches the current
 * group and a name shown either as a label or as an editable field. editHomeName sets the shared
 * isShowEdit flag and redraws all rows. Each row's edit field writes typed text back into its
 * bean's temporary name, so callers read edits through getListItems. Rows for shared homes, the
 * last row and the row named with the my_room string always stay read-only.
 */
package com.pelsatra.ruicher.fragment.homemanager.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.entitys.HomeManagerBean;
import com.pelsatra.ruicher.view.RcEditText;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.List;

public class Adapter_MenuHomeManage extends BaseAdapter {
	/**
	 * The caller supplies this list; setListItems swaps it without redrawing.
	 */
	private List<HomeManagerBean> listItems;// 存放数据的list
	private LayoutInflater convertInflater;
	Context context;
	/**
	 * False by default, so every row starts with the read-only label.
	 */
	private boolean isShowEdit=false;

	public Adapter_MenuHomeManage(Context context,
			List<HomeManagerBean> listItems) {
		this.context = context;
		this.listItems = listItems;
		convertInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.listItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the bean's group id as the row id, the same id compared against the current group
		// in getView.
		return this.listItems.get(arg0).getGroupId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// 每次都重新创建 view，避免复用时 TextWatcher 叠加
		if (true) {
			listItemView = new ListItemView();
			convertView = convertInflater.inflate(
					R.layout.listview_item_homemanage, null);
			listItemView.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_homelist_select);
			listItemView.tv_homename = (RcTextView) convertView
					.findViewById(R.id.tv_homemanage_homename);
			listItemView.tv_homename_edit = (RcEditText) convertView
					.findViewById(R.id.tv_homemanage_homename_edit);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tv_homename.setText(listItems.get(position).getHome_name());
		// Only the row whose group id equals the current group's id shows the marker icon; every
		// other row hides it without keeping its space.
		if (ManagerFactory.getGroupManager().getCurGroup().getGroupId() == listItems.get(position).getGroupId()){
			listItemView.iv_icon.setVisibility(View.VISIBLE);
		}else{
			listItemView.iv_icon.setVisibility(View.GONE);
		}
		
		// Text is set before the watcher is attached, so filling the field does not write back
		// into the bean.
		listItemView.tv_homename_edit.setText(listItems.get(position).getTemHomeName());
		listItemView.tv_homename_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            	// Stores every keystroke in the bean at the captured position, so edits survive
            	// redraws and are refilled into the field on the next getView.
            	listItems.get(position).setTemHomeName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		// 如果是由家人共享的房间，不能修改
		if (listItems.get(position).getIsShare() != null && "yes".equals(listItems.get(position).getIsShare())) {
			listItemView.tv_homename.setVisibility(View.VISIBLE);
			listItemView.tv_homename_edit.setVisibility(View.GONE);
		}else if(position < getCount()-1 && !RuicherApplication.getInstance().getString(R.string.my_room).equals(listItems.get(position).getHome_name())){
			listItemView.tv_homename.setVisibility(isShowEdit?View.GONE:View.VISIBLE);
			listItemView.tv_homename_edit.setVisibility(isShowEdit?View.VISIBLE:View.GONE);
		}else{
			listItemView.tv_homename.setVisibility(View.VISIBLE);
			listItemView.tv_homename_edit.setVisibility(View.GONE);
		}
		 
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
 


	// 优化 listview
	public final class ListItemView { // 自定义控件集合
		public RcTextView tv_homename;
		public ImageView iv_icon;
		public RcEditText tv_homename_edit;
	}
 
	/**
	 * Redrawing rebuilds every row, so text typed earlier reappears from the bean's temporary
	 * name.
	 */
	public void editHomeName(boolean isShowEdit){
		this.isShowEdit=isShowEdit;
		notifyDataSetChanged();
	}
	public void updateView(int itemIndex) {
	}


	public List<HomeManagerBean> getListItems() {
		return listItems;
	}


	/**
	 * Does not redraw; notifyDataSetChanged must follow for the list to show the new items.
	 */
	public void setListItems(List<HomeManagerBean> listItems) {
		this.listItems = listItems;
	}

 

}

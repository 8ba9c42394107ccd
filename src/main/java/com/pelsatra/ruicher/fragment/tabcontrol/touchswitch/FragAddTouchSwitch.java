/*
 * Shows touch switches from the shared RuicherConfig.touchSwitchMap in a pull list and keeps it
 * current with two main-thread polling loops. One loop rebuilds the rows from the map every 2
 * seconds. The other sends a bind query through AddDeviceController every 2 seconds. Incoming
 * messages arrive in readMsg, where a bind confirmation marks the matching entry as bound and
 * forces a redraw. The map is cleared when the view is created, and both loops stop in
 * onDestroyView.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.touchswitch;

import Common.PBMessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.pullview.OnListViewListener;
import com.ixrelix.core.widget.pullview.PullListView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.TouchSwitchAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.NeedBindingBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.controller.AddDeviceController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * 触摸开关添加
 */
public class FragAddTouchSwitch extends BaseFragment {
	@InjectView(R.id.frag_add_device_touch_switch_list_view)
	private PullListView listView;
	/**
	 * Message 0 rebuilds the list and message 8 sends the query. Each handler method posts its own
	 * message again 2000 ms later, so the loops run until the queue is cleared.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				getNeedBindingDevice(false);
				break;
			case 8:
				checkBing();
				break;
			}
		};
	};

	private TouchSwitchAdapter adapter;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_add_touchswitch, null);
		return v;
	}

	@Override
	public void onCoreViewCreated(View v, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.DeviceClassTouchSwitch));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, null);
		// Clearing the shared map keeps entries left by an earlier visit off the new list.
		RuicherConfig.touchSwitchMap.clear();
		// The first rebuild runs at 500 ms and the first query at 1000 ms, so the two loops stay
		// offset by half a period.
		mHandler.sendEmptyMessageDelayed(0, 500);
		mHandler.sendEmptyMessageDelayed(8, 1000);
		listView.setPullLoadEnable(false);
		listView.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				// Only the stored NeedBindingBean rows and the adapter are emptied. The map is
				// untouched, so the next poll refills the list whenever the map's filtered count
				// differs from zero.
				DatabaseHelper.getHelper(mContext).deleteData(NeedBindingBean.class);
				adapter.refreshList(new ArrayList<TouchSwitchBean>());
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
			}

			/**
			 * 上啦刷新
			 */
			@Override
			public void onLoadMore() {
				listView.stopLoadMore(false);

			}
		});
	}

	/**
	 * 刷新数据
	 * 
	 */
	private void getNeedBindingDevice(boolean isRef) {
		try {
			List<TouchSwitchBean> oks = new ArrayList<TouchSwitchBean>();
			Set<?> keys = RuicherConfig.touchSwitchMap.keySet();
			for (Object key : keys) {
				TouchSwitchBean touchSwitchBean = RuicherConfig.touchSwitchMap.get(key);
				// Entries with a negative isBing value are hidden; 0 and 1 are both listed.
				if (touchSwitchBean.getIsBing() >= 0) {
					oks.add(touchSwitchBean);
				}
			}
			if (adapter == null) {
				adapter = new TouchSwitchAdapter(mContext, oks);
				adapter.setItemAddOnClick(FragAddTouchSwitch.this);
				listView.setAdapter(adapter);
			} else {
				// Without isRef, only a change in count redraws. With 3 entries in the map and 3
				// rows shown, one entry turning bound redraws nothing, which is why the bind
				// handler passes true.
				if (isRef) {
					adapter.refreshList(oks);
					adapter.notifyDataSetChanged();
				} else if (oks != null && adapter.getList() != null && oks.size() != adapter.getList().size()) {
					adapter.refreshList(oks);
					adapter.notifyDataSetChanged();
				}
			}
			// This re-post is inside the try block, so an exception thrown above it ends the
			// refresh loop.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询未绑定设备地址
	 */
	private void checkBing() {
		AddDeviceController.queryDeviceBingRequest();
		mHandler.sendEmptyMessageDelayed(8, 2000);
	}

	@Override
	public void onDestroyView() {
		// This drops the pending messages of both loops, so neither touches the list after the
		// view is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		}
	}

	@Override
	public void readMsg(Object msg) {
		try {
			// The same byte array goes to both decoders. A query result only triggers an unforced
			// refresh, and query errors appear as a toast.
			AddDeviceController.queryTouchSwitchBindResponse((byte[]) msg, new DecodeListener() {

				@Override
				public void onSuccess(Object result) {
					getNeedBindingDevice(false);
				}

				@Override
				public void onError(Object data) {
					LsToast.show(data.toString());
				}
			});
			AddDeviceController.bingTouchSwitchResponse((byte[]) msg, new DecodeListener() {

				@Override
				public void onSuccess(Object result) {
					LsToast.show(mContext.getString(R.string.success));
					PBMessage.AddTouchSwitchCS addTouchSwitchCS = (PBMessage.AddTouchSwitchCS) result;
					// Only the first entry whose address and channel match is set to 1 and redrawn
					// with a forced refresh.
					Set<?> keys = RuicherConfig.touchSwitchMap.keySet();
					for (Object key : keys) {
						TouchSwitchBean touchSwitchBean = RuicherConfig.touchSwitchMap.get(key);
						if (touchSwitchBean.getAddress() == addTouchSwitchCS.getAddr() && touchSwitchBean.getChannel() == addTouchSwitchCS.getChannel()) {
							touchSwitchBean.setIsBing(1);
							RuicherConfig.touchSwitchMap.put(touchSwitchBean.getKey(), touchSwitchBean);
							getNeedBindingDevice(true);
							break;
						}
					}
				}

				@Override
				public void onError(Object data) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

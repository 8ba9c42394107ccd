/*
 * Lets the user move one device into another room group. The caller sets a wired channel, an
 * infrared controller or a touch switch before the view is built. The header shows that device,
 * and the list shows the groups owned by the logged-in user. Tapping a row marks that group in the
 * adapter. The title's right button sends a modify-group request with the chosen group and the
 * stored current group, and readMsg decodes the reply, closing the progress dialog and going back
 * on success.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.widget.pullview.PullListView;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.adapter.ChangeRoomAdapter;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragSetRoom extends BaseFragment {
	@InjectView(R.id.frag_set_room_list_view)
    private PullListView listView;
	@InjectView(R.id.frag_set_time_name)
	private RcTextView name;
	@InjectView(R.id.frag_set_time_dsc)
	private RcTextView dsc;
	@InjectView(R.id.frag_set_time_icon)
	private ImageView icon;
	@InjectView(R.id.frag_set_time_mac)
	private RcTextView mac;

	/**
	 * Only one of these three is expected to be set, through the setters below, before the view is
	 * created. Each method checks them in its own order and uses the first non-null one.
	 */
	private ChannelBean channelBean;
	private InfraredBean infraredBean;
	private TouchSwitchBean touchSwitchBean;

	private ChangeRoomAdapter adapter;
	/**
	 * Backs the adapter and is also indexed directly by the click listener, so both must keep the
	 * same list.
	 */
	private List<GroupBean> listItems = null;
	@Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_set_room, null);

        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        //标题栏设置
        setTitle(getString(R.string.tv_set_uproom));
        setTitleLeftVisiable(true, getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, getString(R.string.btn_title_complete), null);
        // Fills the header from the channel bean first if it is set. The device class picks the
        // icon, and for class 31 the channel number picks it.
        if(channelBean != null){
			name.setText(mContext.getString(R.string.shebeimingcheng) + channelBean.getChannelNickName());
			dsc.setText(Utils.getDeviceDsc(channelBean.getDeviceclas()));
			mac.setText(channelBean.getDeviceMac() + "");
			switch (channelBean.getDeviceclas()) {
				case 11:
					icon.setImageResource(Utils.getIconSet(1));
					break;
				case 22:
					icon.setImageResource(Utils.getIconSet(4));
					break;
				case 31:
					// For class 31 only channel numbers 0, 1 and 2 set an icon; any other channel
					// number leaves the icon as the layout has it.
					if (channelBean.getChannelNumber() == 0) {
						icon.setImageResource(Utils.getIconSet(5));
					} else if (channelBean.getChannelNumber() == 1) {
						icon.setImageResource(Utils.getIconSet(3));
					} else if (channelBean.getChannelNumber() == 2) {
						icon.setImageResource(Utils.getIconSet(21));
					}
					break;
				case 101:
				case 102:
					icon.setImageResource(Utils.getIconSet(63));
					break;
				case 121:
					icon.setImageResource(Utils.getIconSet(2));
					break;
				case 151:
					icon.setImageResource(Utils.getIconSet(25));
					break;
				default:
					// Classes without their own case fall back to Utils.getDeviceIcon for that
					// class.
					icon.setImageResource(Utils.getDeviceIcon(channelBean.getDeviceclas()));
					break;
			}
			// A positive iconSn replaces whatever icon the switch above chose.
			if (channelBean.getIconSn() > 0) icon.setImageResource(Utils.getIconSet(channelBean.getIconSn()));
		}else if(infraredBean != null){//红外
			name.setText(mContext.getString(R.string.shebeimingcheng) + infraredBean.getName());
			dsc.setText(Utils.getDeviceDsc(31));
			mac.setText(infraredBean.getControlId() + "");
			// An iconSn of 0 falls back to a fixed default from the icon set.
			if (infraredBean.getIconSn() == 0) {
				icon.setImageResource(Utils.getIconSet(12));
			} else {
				icon.setImageResource(Utils.getIconSet(infraredBean.getIconSn()));
			}
		}else if(touchSwitchBean != null){//触屏开关
			name.setText(mContext.getString(R.string.shebeimingcheng) + touchSwitchBean.getName());
			dsc.setText(Utils.getDeviceDsc(touchSwitchBean.getClas()));
			mac.setText(touchSwitchBean.getKey());
			if (touchSwitchBean.getIconSn() == 0) {
				icon.setImageResource(Utils.getIconSet(4));
			} else {
				icon.setImageResource(Utils.getIconSet(touchSwitchBean.getIconSn()));
			}
		}
        // Loads the group list after the header, once the injected listView exists.
        init();
    }

	private void init() {
        Map<String,Object> map = new HashMap<>();
        // Lists only groups whose ownerAcctid is the current user's account id; UserManager.user
        // is dereferenced, so it must be set by now.
        map.put("ownerAcctid", UserManager.user.getAcctid());
		listItems = ManagerFactory.getGroupManager().getListByParams(map);
		adapter = new ChangeRoomAdapter(mContext, listItems);
        listView.setAdapter(adapter);
        // Both pull gestures are off, so the list works as a plain one-time choice list.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are one ahead of listItems indexes, so position 1 selects
				// listItems.get(0). The adapter stores the chosen group id and redraws to show the
				// choice.
				adapter.setCurGroupId(listItems.get(position - 1).getGroupId());
				adapter.notifyDataSetChanged();
			}
		});
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.app_left:
				onBack();
				break;
			case R.id.app_right:
				submit();
				break;
			default:
				break;
		}
	}

	private void submit() {
		long newGroupId = adapter.getCurGroupId();
		// The old group comes from the curGroupId preference, not from the device bean.
		long oldGroupId = PreferenceUtil.getLong("curGroupId");
		// Parallel lists carry the device identity. Only the lists for the chosen device kind get
		// an entry, and the others are sent empty.
		List<String> mac = new ArrayList<String>();
		List<Integer> channelNum = new ArrayList<Integer>();
		List<Long> infraredId = new ArrayList<Long>();
		List<Long> switchId = new ArrayList<Long>();
		if(infraredBean !=null){
			infraredId.add(infraredBean.getControlId());
		}else if(channelBean!=null){
			mac.add(channelBean.getDeviceMac());
			channelNum.add(channelBean.getChannelNumber());
		}else if(touchSwitchBean!=null){
			channelNum.add(touchSwitchBean.getChannel());
			switchId.add(touchSwitchBean.getSwitchId());
		}
		// The progress dialog is closed in readMsg on success or on error.
		showProgressDialog();
		SetController.modifyDeviceGroupRequest(newGroupId, oldGroupId, mac,
				channelNum, infraredId, switchId);
	}

	@Override
    public void readMsg(Object object) {
        try {
            // The message is cast to byte[]; if it has another type, or decoding throws, the catch
            // only prints the stack trace and the dialog stays open.
            SetController.modifyDeviceGroupResponse((byte[]) object, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressAllDialog();
					LsToast.show("切换成功");
                    // On success the fragment goes back, closing this screen after the move.
                    onBack();
                }
                @Override
                public void onError(Object o) {
                    closeProgressAllDialog();
                    LsToast.show(o.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public ChannelBean getChannelBean() {
		return channelBean;
	}

	/**
	 * Set before the fragment's view is created, since the header and submit read this field.
	 */
	public void setChannelBean(ChannelBean channelBean) {
		this.channelBean = channelBean;
	}

	public InfraredBean getInfraredBean() {
		return infraredBean;
	}

	public void setInfraredBean(InfraredBean infraredBean) {
		this.infraredBean = infraredBean;
	}

	public TouchSwitchBean getTouchSwitchBean() {
		return touchSwitchBean;
	}

	public void setTouchSwitchBean(TouchSwitchBean touchSwitchBean) {
		this.touchSwitchBean = touchSwitchBean;
	}
}

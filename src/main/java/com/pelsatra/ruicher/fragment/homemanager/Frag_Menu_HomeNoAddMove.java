/*
 * Lets the user pick one of their rooms as the target for the hardware rows chosen on the previous
 * screen, then asks the server to move them there. The chosen rows arrive in the arguments bundle
 * under "list", and loadData lists the user's groups. A tap on a group re-checks each row against
 * the local tables, sorts it into device MACs, infrared ids or switch ids, and sends one
 * modifyDeviceGroup request. The reply comes back through readMsg, which closes the screen on
 * success.
 */
package com.pelsatra.ruicher.fragment.homemanager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.entitys.HomeManagerBean;
import com.pelsatra.ruicher.entitys.NoAddHardBean;
import com.pelsatra.ruicher.fragment.homemanager.adapter.Adapter_MenuHomeManage;
import com.pelsatra.ruicher.net.controller.HomeManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.RcToast;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class Frag_Menu_HomeNoAddMove extends BaseFragment{
	@InjectView(R.id.frag_homemanange_listview)
	ListView lv_home;
	View view;
	Adapter_MenuHomeManage adapter;
	List<HomeManagerBean> listItems;
	List<NoAddHardBean> list_macs;
	UserBean userBean;
	Dao<GroupBean, Object> groupDao;
	Dao<DeviceBean, Object> deviceDao ;
	private Dao<InfraredBean, Object> remoteDao;

	public static Frag_Menu_HomeNoAddMove newInstance(List<NoAddHardBean> listMacs) {
		Frag_Menu_HomeNoAddMove frag_Menu_HomeNoAddMove = new Frag_Menu_HomeNoAddMove();
		Bundle bundle = new Bundle();
		// The list is stored as Serializable, so the caller's list must be serializable; the
		// ArrayList built by the previous screen is.
		bundle.putSerializable("list", (Serializable) listMacs);
		frag_Menu_HomeNoAddMove.setArguments(bundle);
		return frag_Menu_HomeNoAddMove;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DAOs are fetched before any view exists because loadData and the group click handler
		// both query them.
		groupDao=ManagerFactory.getGroupManager().getDao();
		deviceDao=ManagerFactory.getDeviceManager().getDao();
		remoteDao=ManagerFactory.getRemotePanelManager().getDao();
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_homemanage,
				null);

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(mContext.getString(R.string.yidongfangjian));
		// The right button stays hidden, because the move is sent on a group tap rather than by a
		// confirm button.
		setTitleRightVisiable(false, mContext.getString(R.string.btn_complete));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		Drawable leftDrawable = this.getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
		titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,null,null,null);
		titleRight.setCompoundDrawables(null,null,null,null);
		// Uses the logged-in user held by UserManager when it has a nonzero account id, and
		// otherwise falls back to the first stored user.
		if (UserManager.user != null && UserManager.user.getAcctid() != 0)
			userBean = UserManager.user;
		else
			userBean = ManagerFactory.getUserManager().getFirst();
		Bundle bundle = getArguments();
		// The unchecked cast relies on the list placed here by newInstance.
		list_macs = (List<NoAddHardBean>) bundle.getSerializable("list");
		loadData();
	}
	@Override
	public void refreshView(){
		loadData();
	}
	private void loadData() {
		// A new list on each load, so refreshView rebuilds the group list from the database.
		listItems = new ArrayList<>();
		int adminId = userBean.getAcctid();
		try {
			List<GroupBean> list_group = groupDao.queryForEq("ownerAcctid",
					adminId);
			for (GroupBean groupBean : list_group) {
				HomeManagerBean item = new HomeManagerBean();
				item.setHome_name(groupBean.getGroupName());
				item.setIv_icon(4);
				item.setGroupId(groupBean.getGroupId());
				item.setGroup(groupBean);
				listItems.add(item);
			}
			lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					HomeManagerBean itemBean = listItems.get(position);
					List<String> deviceMac = new ArrayList<>();
					List<Long> InfraredIdList = new ArrayList<>();
					List<Long> SwitchIdList = new ArrayList<>();
					// Each chosen row is looked up by its code in the device and remote tables and
					// by its switch id in the switch table. It is kept only if any of the three
					// lookups finds a record.
					for(int j=0;j<list_macs.size();j++){
						try {
							List<DeviceBean> list_device = deviceDao
									.queryForEq("deviceMac", list_macs.get(j).getTv_code());
							List<InfraredBean> list_remote = remoteDao
									.queryForEq(
											"mac",
											list_macs.get(j).getTv_code());
							List<TouchSwitchBean> list_touch = ManagerFactory.getTouchSwitchManager().dao.queryForEq("switchId", list_macs.get(j).getSwitchId());
							int count = 0;
							if (list_device != null
									&& list_device.size() > 0) {
								count += list_device.size();
							}
							if (list_remote != null
									&& list_remote.size() > 0) {
								count += list_remote.size();
							}
							if (list_touch != null
									&& list_touch.size() > 0) {
								count += list_touch.size();
							}
							if (count > 0){
								// Routing example: a remote row (flag true, clas 31, switchId 0)
								// adds its control id to InfraredIdList. A switch row (clas 191)
								// adds its switchId. A device row (flag false) adds its MAC.
								if (list_macs.get(j).isInfraredId()) {
									if (list_macs.get(j).getClas() == 191 || list_macs.get(j).getSwitchId() > 0)
										SwitchIdList.add((list_macs.get(j).getSwitchId()));
									else
										InfraredIdList.add(list_macs.get(j).getInfraredId());
								} else {
									deviceMac.add(list_macs.get(j)
											.getTv_code());
								}
							}

						} catch (SQLException e) {
							// A database error on one row only skips that row; the rest are still
							// checked.
							e.printStackTrace();
						}
					}
					// No request goes out when no row matched.
					if (deviceMac.size() > 0 || InfraredIdList.size() > 0 || SwitchIdList.size() > 0) {
						HomeManagerController.modifyDeviceGroup(
								itemBean.getGroupId(), 0L, deviceMac,
								InfraredIdList, SwitchIdList);
					}
				}
			});
			adapter = new Adapter_MenuHomeManage(getActivity(), listItems);
			lv_home.setAdapter(adapter);
		} catch (SQLException e) {
			// If the group query fails, the list gets no adapter and the screen stays empty.
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void readMsg(Object msg) {
		try {
			// The reply is expected as a byte array. Success shows a toast and returns to the
			// previous screen, while an error only shows a toast.
			HomeManagerController.modifyDeviceGroupResponse((byte[])msg, new DecodeListener() {

				@Override
				public void onSuccess(Object result) {
					RcToast.show(getActivity(),mContext.getString(R.string.xiugaichenggong));
					onBack();
				}

				@Override
				public void onError(Object error) {
					RcToast.show(getActivity(), mContext.getString(R.string.xiugaishibai));
				}
			});
		} catch (Exception e) {
			// Any exception here, including a failed cast of msg, is shown to the user as its
			// localized message.
			e.printStackTrace();
			LsToast.show(e.getLocalizedMessage());
		}
	}

}

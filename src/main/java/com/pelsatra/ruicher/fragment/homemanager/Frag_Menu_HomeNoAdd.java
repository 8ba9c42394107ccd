/*
 * Shows the hardware that sits in no room (groupId 0) and lets the user pick rows to move into
 * one. loadData merges three kinds of record into one list of NoAddHardBean rows: devices from the
 * device table, plus the current user's infrared remotes and touch switches. Each tap toggles a
 * row's selection and keeps list_macs, the chosen rows, in step with it. The right title button
 * hands list_macs to Frag_Menu_HomeNoAddMove. onCoreViewCreated and refreshView both rebuild the
 * screen through initView then initTitle, so the layout must already be inflated into the view
 * field.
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
import com.ixrelix.core.activity.MainActivity;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.entitys.NoAddHardBean;
import com.pelsatra.ruicher.fragment.homemanager.adapter.Adapter_MenuNoAddHard;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    未添加硬件
 * */
public class Frag_Menu_HomeNoAdd extends BaseFragment implements View.OnClickListener {
	MainActivity mainActivity;
	ListView lv_hard;
	/**
	 * Every row shown by the adapter; the adapter is built on this same list, so rows added later
	 * appear after notifyDataSetChanged.
	 */
	List<NoAddHardBean>  listItems;
	/**
	 * The rows the user has selected, as the same objects held in listItems; this list is what the
	 * move screen receives.
	 */
	List<NoAddHardBean>  list_macs;
	Adapter_MenuNoAddHard adapter;
	View view;
	UserBean userBean;
	Dao<DeviceBean, Object> deviceDao;
    private Dao<InfraredBean, Object> remoteDao;

    public static Frag_Menu_HomeNoAdd newInstance(){
		Frag_Menu_HomeNoAdd frag = new Frag_Menu_HomeNoAdd();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the background thread in refreshView can post its work back to the UI thread.
		mainActivity= (MainActivity) getActivity();
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_menu_homenoadd, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// The user must be read before initView, because loadData filters remotes and switches by
		// this user's account id.
		userBean= ManagerFactory.getUserManager().getUserBean();
		initView();
		initTitle();
	}
	@Override
	public void refreshView() {
		// Waits 1200 ms off the UI thread, then rebuilds the list and title on the UI thread, if
		// the screen is still shown by then.
		showProgressDialog();
		new Thread(){
			public void run() {
				try {
					sleep(1200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainActivity.closeAllProgressDialog();
						if (isAttached()) {
							initView();
							initTitle();
						}
					}
				});
			}
		}.start();
	}
	private void initTitle() {
		setTitle(getString(R.string.tv_menu_noadd));
		setTitleRightVisiable(true, mContext.getString(R.string.btn_move));
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
		// Both title buttons route to onClick below.
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		Drawable leftDrawable = this.getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
		titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,null,null,null);
		// Removes any drawable from the right button so it shows only its text.
		titleRight.setCompoundDrawables(null,null,null,null);

	}

	private void initView() {
		lv_hard = (ListView) view.findViewById(R.id.lv_homenoadd_hardlist);
		// Fresh lists on each call, so a refresh drops any earlier selection.
		listItems = new ArrayList<>();
		list_macs = new ArrayList<>();
		// The adapter is created on the still empty list, and loadData fills it.
		adapter = new Adapter_MenuNoAddHard(getActivity(), listItems);
		loadData();
		lv_hard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Selection flips between 4, the value every row starts with, and 0. Moving to 0
				// adds the row to list_macs, and the contains check keeps it from being added
				// twice. Moving back to 4 removes it.
				if(listItems.get(position).getIv_select() == 4){
					listItems.get(position).setIv_select(0);
					if(!list_macs.contains(listItems.get(position))){
						list_macs.add(listItems.get(position));
					}
				}else{
					if(list_macs.contains(listItems.get(position))){
						list_macs.remove(listItems.get(position));
					}
                    listItems.get(position).setIv_select(4);
				}
				adapter.notifyDataSetChanged();
			}
		});
		lv_hard.setAdapter(adapter);
	}
	private void loadData() {
		List<DeviceBean> list_device = null;
		try {
			deviceDao = ManagerFactory.getDeviceManager().getDao();
			// Devices are matched on groupId 0 alone, with no owner filter, unlike the remote and
			// switch queries below.
			list_device = deviceDao.queryForEq("groupId", (long)0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
        remoteDao=ManagerFactory.getRemotePanelManager().getDao();
		Map<String, Object> params = new HashMap<>();
		params.put("owner", userBean.getAcctid());
		params.put("groupId", 0);
        List<InfraredBean> list_remote = ManagerFactory.getRemotePanelManager().getListByParams(params);
        Map<String, Object> paramsTouch = new HashMap<>();
        paramsTouch.put("owner", userBean.getAcctid());
        paramsTouch.put("groupId", 0);
        List<TouchSwitchBean> list_switch = ManagerFactory.getTouchSwitchManager().getListByParams(paramsTouch);
        // Only plain devices are counted, so the move button is hidden whenever the device query
        // returns none, whatever remotes or switches exist.
        int count = 0;
        if(list_device!=null&&list_device.size()>0){
            count += list_device.size();
        }
        if(count<1)
            setTitleRightVisiable(false, mContext.getString(R.string.btn_move));
        for(int i=0;i<list_device.size();i++){
            NoAddHardBean item = new NoAddHardBean();
            // Device rows take name, icon and clas from the device class, use iconSn 0, and carry
            // the device MAC as their code.
            int cla=list_device.get(i).getDeviceclas();
            item.setIconSn(0);
            String name= StringUtil.getDeviceByClass(cla);
            item.setTv_name(name);
            int icon=getIv_icon(list_device.get(i).getDeviceclas());
            item.setIv_icon(icon);
            item.setTv_code(list_device.get(i).getDeviceMac());
            item.setIv_select(4);
            item.setClas(cla);
            listItems.add(item);
        }
        if(list_remote!=null){
            NoAddHardBean item;
            for (InfraredBean rpb : list_remote){
                item = new NoAddHardBean();
                // The boolean overload marks the row as not a plain device. The long overload
                // stores the remote's control id, which the move screen sends for rows that are
                // not switches.
                item.setInfraredId(true);
                item.setInfraredId(rpb.getControlId());
                // The icon starts at 0 and is replaced only for remotes of type 1.
                item.setIv_icon(0);
                item.setIconSn(rpb.getIconSn());
                item.setTv_name(rpb.getName());
                if (rpb.getType()==1)
                    item.setIv_icon(R.mipmap.img_hardware_remote2);
                item.setTv_code(rpb.getMac());
                item.setIv_select(4);
                item.setClas(31);
                listItems.add(item);
            }
        }
        if (list_switch != null) {
            for (TouchSwitchBean touchSwitchBean : list_switch) {
                NoAddHardBean item = new NoAddHardBean();
                // Switch rows carry the same flag as remotes but a zero control id. The move
                // screen tells them apart by clas 191 or a positive switchId.
                item.setInfraredId(true);
                item.setInfraredId(0L);
                item.setIv_icon(0);
                item.setSwitchId(touchSwitchBean.getSwitchId());
                item.setIconSn(touchSwitchBean.getIconSn());
                item.setTv_name(touchSwitchBean.getName());
                item.setIv_icon(Utils.getIcon(191));
                // For switches the row code is the switch key, not a MAC.
                item.setTv_code(touchSwitchBean.getKey());
                item.setIv_select(4);
                item.setClas(191);
                listItems.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // The toast shows only when all three sources together gave no rows.
        if(listItems.size()<1){
            RcToast.show(getActivity(),mContext.getString(R.string.ninmeiyouweitianjiadeshebei));
        }
	}
	/**
	 * Maps a device class to a drawable. For example, class 22 gives the socket icon, classes 111
	 * and 151 share one icon, and a class not listed here, such as 5, falls to
	 * Utils.getDeviceIcon.
	 */
	private int getIv_icon(int type) {
		int res;
		switch (type) {
		case 1:
			res = R.mipmap.icon_light;
			break;
		case 11:
			res = R.mipmap.icon_single;
			break;
        case 22:
            res = R.mipmap.icon_hardware_socket;
            break;
		case 31:
			res = R.mipmap.icon_hardware_remote;
			break;
		case 111:
			res = R.mipmap.icon_hardware_light;
			break;
		case 151:
			res = R.mipmap.icon_hardware_light;
			break;
		default:
			res = Utils.getDeviceIcon(type);
			break;
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                gotoMoveFragment();
                break;
            default:
                break;
		}
	}
	public void gotoMoveFragment(){
		// At least one row must be selected; otherwise only a toast is shown.
		if(list_macs==null ||list_macs.size()==0){
			RcToast.show(getActivity(),mContext.getString(R.string.qingxuanzeyaoyidongfangjiandeshebei));
		}else{
			showFrag(Frag_Menu_HomeNoAddMove.newInstance(list_macs));
		}
	}
	@Override
	public void showFrag(BaseFragment frag) {
		// Opens the next screen through FragMain's current fragment rather than through this one.
		FragMain.getFragMain().getCurrentFragment().showFrag(frag);
	}

}

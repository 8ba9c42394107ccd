/*
 * Shows the signed-in account's hardware and lets the user delete items from it. initData reads
 * devices, remote panels, touch switches and all channels from the local database and merges them
 * into one list of HardWareManagerBean rows: devices first, then remotes, then switches. A tap
 * expands or collapses a row. A long press checks group ownership and then offers one of three
 * delete paths. Each path runs a HardWareManagerController request on a new thread, records
 * delType and delKey, and opens a progress dialog under a tag name. readMsg decodes the reply,
 * closes the dialog with the same tag, and on success drops the matching row through
 * refAdapterListDel.
 */
package com.pelsatra.ruicher.fragment.hardwaremanage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.lib.smartlib.HopeLoginBusiness;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.entitys.HardWareManagerBean;
import com.pelsatra.ruicher.fragment.hardwaremanage.adapter.Adapter_MenuHardwareManage;
import com.pelsatra.ruicher.net.controller.HardWareManagerController;
import com.pelsatra.ruicher.net.controller.MusciInterface;
import com.pelsatra.ruicher.net.controller.MusicController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.RcToast;
import com.pelsatra.ruicher.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 硬件管理
 */
public class Frag_Menu_HardwareManage extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Injected list; initView adds the empty-state text to this list's parent, so the list must
     * already be injected when onCoreViewCreated runs.
     */
    @InjectView(R.id.lv_hardwaremanage_hardware)
    ListView lv_hardware;
    /**
     * Built again on each initData call; refAdapterListDel edits the list that this adapter
     * returns from getListItems.
     */
    Adapter_MenuHardwareManage adapter;
    View view;
    TextView emptyView;

    /**
     * The DAOs, touchManager and userBean are set in onCreate, which must run before
     * onCoreViewCreated because initData and onItemLongClick query them.
     */
    Dao<DeviceBean, Object> deviceDao;
    Dao<InfraredBean, Object> rpbDao;
    Dao<GroupBean, Object> groupDao;
    Dao<ChannelBean, Object> channelDao = null;
    BaseManager<TouchSwitchBean> touchManager;
    /**
     * Its acctid filters the device, remote and touch-switch queries. onItemLongClick compares it
     * with a group's owner account.
     */
    UserBean userBean;
    /**
     * Raw query results. Each stays null until initData reaches its query, and a query that throws
     * leaves its list and every later one null.
     */
    List<DeviceBean> list_devices = null;
    List<InfraredBean> list_remotes = null;
    List<ChannelBean> list_channels = null;
    List<TouchSwitchBean> list_touchswitch = null;
    /**
     * Merged rows, in the order devices, remotes, touch switches; the positions passed to
     * onItemClick and onItemLongClick index into this list.
     */
    List<HardWareManagerBean> listItems;

    /**
     * The delete thread writes delKey and delType just before it sends its request.
     * refAdapterListDel reads them when the reply arrives and resets them to "" and 0 after it
     * handles a non-empty list. delKey holds a remote id, a switch id or a MAC string.
     */
    private String delKey;
    private int delType = 0;        // 1遥控   2触摸开关   3 其他设备(接收设备)

    /**
     * Takes no arguments; all state is loaded later in onCreate and initData.
     */
    public static Frag_Menu_HardwareManage newInstance() {
        Frag_Menu_HardwareManage frag_Menu_HardwareManage = new Frag_Menu_HardwareManage();
        return frag_Menu_HardwareManage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // touchManager is a generic base manager; initData queries its public dao field directly.
        deviceDao = ManagerFactory.getDeviceManager().getDao();
        channelDao = ManagerFactory.getChannelManager().getDao();
        groupDao = ManagerFactory.getGroupManager().getDao();
        userBean = ManagerFactory.getUserManager().getUserBean();
        rpbDao = ManagerFactory.getRemotePanelManager().getDao();
        touchManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_menu_hardwaremanage, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle(getString(R.string.tv_slidemenu_hardwaremanage));
        setTitleRightVisiable(false, mContext.getString(R.string.btn_complete));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        // Both title buttons route to onClick, but only the left one's id leads to any action.
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);
        // initView must come first, because initData sets the visibility of the emptyView that
        // initView creates.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the app_left id calls onBack; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;

            default:
                break;
        }
    }

    private void initView() {
        // The empty-state text is built in code and added beside the list, and it starts hidden.
        // Only initData shows or hides it, so later row removals never bring it back.
        emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText(R.string.meiyouruicherchebei);
        emptyView.setTextSize(18);
        emptyView.setPadding(20, 0, 20, 0);
        emptyView.setTextColor(getActivity().getResources().getColor(R.color.tv_message));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) lv_hardware.getParent()).addView(emptyView);
    }

    private void initData() {
        // Starts a fresh row list on each call, so rows from an earlier load are not carried over.
        listItems = new ArrayList<HardWareManagerBean>();
        // Devices are filtered by "acctid", and remote panels and touch switches by "owner".
        // Channels are read unfiltered and matched to devices by MAC below. All four queries share
        // one try block, so the first failure skips the rest.
        try {
            list_devices = deviceDao.queryForEq("acctid", userBean.getAcctid());
            list_remotes = rpbDao.queryForEq("owner", userBean.getAcctid());
            list_channels = channelDao.queryForAll();
            list_touchswitch = touchManager.dao.queryForEq("owner", userBean.getAcctid());
        } catch (Exception e) {
			e.printStackTrace();
        }

        // The text shows only when devices, remotes and touch switches are all null or empty.
        // Channels are not counted, so a table with only channels still shows it.
        if ((list_devices == null || list_devices.size() <= 0) &&
                (list_remotes == null || list_remotes.size() <= 0) &&
                (list_touchswitch == null || list_touchswitch.size() <= 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // One row per device.
        if (list_devices != null) {
            for (int i = 0; i < list_devices.size(); i++) {
                List<ChannelBean> list_cbs = new ArrayList<ChannelBean>();
                HardWareManagerBean item = new HardWareManagerBean();
                // The device class is kept as a decimal string. onItemLongClick later parses it
                // back and tests it against 211.
                int clas = list_devices.get(i).getDeviceclas();
                item.setTv_deviceType(clas + "");
                item.setTv_pd(list_devices.get(i).getDevicePD());
                item.setDeviceMac(list_devices.get(i).getDeviceMac());
                // Rows start collapsed; onItemClick switches between GONE and VISIBLE.
                item.setIsGone(View.GONE);
                // A remote id of 0 keeps onItemLongClick from taking the remote-panel branch for
                // this row.
                item.setRemoteId(0);
                item.setGroupId(list_devices.get(i).getGroupId());
                // Every channel is compared with the device MAC by equals, so each device costs
                // one full pass over the channels. For example, three channels whose MAC equals
                // the device's give that row three channels.
                for (ChannelBean channelBean : list_channels) {
                    if (channelBean.getDeviceMac().equals(list_devices.get(i).getDeviceMac())) {
                        list_cbs.add(channelBean);
                    }
                }
                item.setChannels(list_cbs);
                item.setTv_deviceType("" + list_devices.get(i).getDeviceclas());
                listItems.add(item);
            }
        }

        // One row per remote panel.
        if (list_remotes != null) {
            for (InfraredBean rpb : list_remotes) {
                List<ChannelBean> list_cbs = new ArrayList<ChannelBean>();
                HardWareManagerBean item = new HardWareManagerBean();
                try {
                    // The PD shown comes from the first device whose deviceMac equals the remote's
                    // mac. When no device matches, or the query throws, a single space is shown
                    // instead.
                    List<DeviceBean> devices = deviceDao.queryForEq("deviceMac", rpb.getMac());
                    if (devices != null && devices.size() > 0) {
                        item.setTv_pd(devices.get(0).getDevicePD());
                    } else {
                        item.setTv_pd(" ");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    item.setTv_pd(" ");
                }
                item.setDeviceMac(rpb.getMac());
                item.setIsGone(View.GONE);
                item.setGroupId(rpb.getGroupId());
                // The control id becomes remoteId; a non-zero value sends a long press on this row
                // to the remote-panel delete path.
                item.setRemoteId(rpb.getControlId());
                // A remote has no real channels, so it gets one placeholder channel whose nickname
                // is the remote's name.
                ChannelBean channelBean = new ChannelBean();
                channelBean.setChannelNickName(rpb.getName());
                list_cbs.add(channelBean);
                item.setChannels(list_cbs);
                item.setTv_deviceType("");
                item.setType(rpb.getType());
                item.setNickName(rpb.getName());
                listItems.add(item);
            }
        }

        // One row per touch switch, each with the fixed class and type 191.
        if (list_touchswitch != null && list_touchswitch.size() > 0) {
			for (TouchSwitchBean tcb : list_touchswitch) {
				List<ChannelBean> list_cbs = new ArrayList<ChannelBean>();
				HardWareManagerBean item = new HardWareManagerBean();
				int clas = 191;
				item.setTv_deviceType(clas + "");
				item.setTv_pd("");//设备pd
				// The display key is the address in uppercase hex, a dash, then the channel
				// number; address 255 on channel 2 gives "FF-2". A switch whose switchId is not
				// positive falls to the generic delete branch, and this string then becomes the
				// MAC that is unbound.
				item.setDeviceMac(Integer.toHexString(tcb.getAddress()).toUpperCase()+"-"+tcb.getChannel());
				item.setIsGone(View.GONE);
				item.setRemoteId(0);
				item.setSwitchId(tcb.getSwitchId());
				item.setGroupId(tcb.getGroupId());
				item.setChannels(list_cbs);
				item.setType(191);
				item.setNickName(tcb.getName());
				ChannelBean channelBean = new ChannelBean();
				channelBean.setChannelNickName(tcb.getName());
				channelBean.setChannelNumber(tcb.getChannel());
				list_cbs.add(channelBean);
				listItems.add(item);
			}
		}

        // The adapter wraps the new rows, and both click listeners are attached each time.
        adapter = new Adapter_MenuHardwareManage(getActivity(), listItems);
        lv_hardware.setAdapter(adapter);
        lv_hardware.setOnItemClickListener(this);
        lv_hardware.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Toggles the row: GONE becomes VISIBLE, and any other value becomes GONE.
        if (listItems.get(position).getIsGone() == View.GONE) {
            listItems.get(position).setIsGone(View.VISIBLE);
        } else {
            listItems.get(position).setIsGone(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
        // The MAC and group id are captured as final so the dialog callbacks and the delete thread
        // can use them.
        final String mac = listItems.get(position).getDeviceMac();
        final long groupId = listItems.get(position).getGroupId();
        // Zero means the row is not a remote panel.
        long remoteId = 0;
        if (listItems.get(position).getRemoteId() != 0) {
            remoteId = listItems.get(position).getRemoteId();
        }
        long switchId = listItems.get(position).getSwitchId();

        // The group owner is taken from the first group row with this id. It stays 0 when no row
        // matches or the query throws.
        long groupOwnerAcctId = 0;
        try {
            List<GroupBean> list_group = groupDao.queryForEq("groupId", groupId);
            if (list_group != null && list_group.size() > 0) {
                groupOwnerAcctId = list_group.get(0).getOwnerAcctid();
            }
        } catch (SQLException e) {
			e.printStackTrace();
        }

        if (userBean != null) {// 本地用户userid是否等于组拥有者ID
            // The branches are checked in order: refusal, remote, touch switch, generic. Groups 0
            // and 1 skip the ownership test. Example: a row in group 5 whose owner account is 7,
            // viewed by account 9, gets the error dialog and nothing is deleted. A missing group
            // leaves the owner at 0, so it is refused too. When userBean is null, nothing happens,
            // but the press is still consumed.
            if (groupId != 0 && groupId != 1 && groupOwnerAcctId != userBean.getAcctid()) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(mContext.getString(R.string.duibuqi))
                        .setContentText(mContext.getString(R.string.feishebeiyonghuyongzhezhebunengjinxingshanchucaozuo))
                        .show();
            } else if (remoteId != 0)// 遥控器编号
            {
                // Copies the id into a final local so the anonymous listener and thread can read
                // it.
                final long remoteIdTem = remoteId;
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(mContext.getString(R.string.quedingshanchugaiyaokongqi))
                        .setContentText(mContext.getString(R.string.shanchuhouyaokongqibuzaizhanshi))
                        .setCancelText(mContext.getString(R.string.cancel))
                        .setConfirmText(mContext.getString(R.string.sure))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Cancel reuses the same dialog: it swaps the text, hides the
                                // cancel button, clears both listeners and switches to the error
                                // style.
                                sDialog.setTitleText(mContext.getString(R.string.yijingquxiao))
                                        .setContentText(mContext.getString(R.string.ninkeyijixushiyong))
                                        .setConfirmText("OK")
                                        .showCancelButton(false)
                                        .setCancelClickListener(null)
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Confirm closes the dialog and sends the delete on a new thread.
                                // The progress tag must match the one that readMsg's remote-panel
                                // decoder closes.
                                sDialog.cancel();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The key is set before the request goes out, so the reply
                                        // handler can find the row by remote id.
                                        delType = 1;
                                        delKey = remoteIdTem + "";
                                        HardWareManagerController.deleteRemotePanel(remoteIdTem);
                                    }
                                }).start();
                                showProgressDialog("deleteRemotePanel");
                            }
                        }).show();
            } else if (switchId > 0) {
                // Touch-switch branch, taken only when switchId is positive and the row is not a
                // remote.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(mContext.getString(R.string.quedingshanchugaishebeima))
                        .setContentText(mContext.getString(R.string.shanchuhougaishebeijiangbuzaizhanshi))
                        .setCancelText(mContext.getString(R.string.cancel))
                        .setConfirmText(mContext.getString(R.string.sure))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.setTitleText(mContext.getString(R.string.yijingquxiao))
                                        .setContentText(mContext.getString(R.string.ninkeyijixushiyonggaishebei))
                                        .setConfirmText("OK")
                                        .showCancelButton(false)
                                        .setCancelClickListener(null)
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The switch id becomes the key that refAdapterListDel
                                        // matches against each row's switchId.
                                        delType = 2;
                                        delKey = switchId + "";
                                        HardWareManagerController.deleteTouchSwitchPanel(switchId);
                                    }
                                }).start();
                                showProgressDialog("deleteTouchSwitchPanel");
                            }
                        }).show();
            } else {
                // Generic branch for every other row; the row's MAC is both the unbind target and
                // the removal key.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(mContext.getString(R.string.quedingshanchugaishebeima))
                        .setContentText(mContext.getString(R.string.shanchuhouqitayonghukeyichongxintianjiagaishebei))
                        .setCancelText(mContext.getString(R.string.cancel))
                        .setConfirmText(mContext.getString(R.string.sure))
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.setTitleText(mContext.getString(R.string.yijingquxiao))
                                        .setContentText(mContext.getString(R.string.ninkeyijixuzaishoujishangshiyonggaishebei))
                                        .setConfirmText("OK")
                                        .showCancelButton(false)
                                        .setCancelClickListener(null)
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        delType = 3;
                                        delKey = mac;
                                        // This runs on the delete thread and reads the row at the
                                        // captured position. A numeric device type of 211 first
                                        // unbinds through MusicController. If HopeLoginBusiness is
                                        // logged in and the MAC is all digits, delDevice gets it
                                        // as a long, and sendDeleteBind follows on success and on
                                        // failure, with a toast on failure. If not logged in,
                                        // loginMusic runs first. All other rows go straight to
                                        // sendDeleteBind.
                                        if (StringUtil.isAllNumber(listItems.get(position).getTv_deviceType())
                                                && Integer.parseInt(listItems.get(position).getTv_deviceType()) == 211) {
                                            if (HopeLoginBusiness.getInstance().isLogin()) {
                                                if (StringUtil.isAllNumber(mac)) {
													MusicController.getInstance().delDevice(
															Long.parseLong(mac), new MusciInterface() {
																@Override
																public void unbindSuccess(String s) {
																	super.unbindSuccess(s);
																	HardWareManagerController
																			.sendDeleteBind(mac.toUpperCase());
																}

																@Override
																public void unbindFailed(String s) {
																	super.unbindFailed(s);
																	HardWareManagerController
																			.sendDeleteBind(mac.toUpperCase());
																	LsToast.show(mContext.getString(R.string.qingzaiduiyingshebeimianbandianjijiechubangding));
																}
															});
                                                } else {
                                                    HardWareManagerController.sendDeleteBind(mac.toUpperCase());
                                                }
                                            } else {
                                                loginMusic(mac);
                                            }
                                        } else {
                                            HardWareManagerController.sendDeleteBind(mac.toUpperCase());
                                        }
                                    }
                                }).start();
                                // The "sendDeleteBind" tag pairs with the close call in readMsg's
                                // bind-deletion decoder.
                                showProgressDialog("sendDeleteBind");
                            }
                        }).show();
            }
        }
        // Returning true consumes the long press, so the list does not also deliver
        // onItemClick when the touch ends.
        return true;
    }

    /**
     * Sends only the delete bind when UserManager.user is null, the login fails or the MAC is not
     * numeric. After a successful login the unbind is posted to the UI thread, and both outcomes
     * end in sendDeleteBind as in onItemLongClick.
     */
    private void loginMusic(final String mac) {
        if (UserManager.user != null) {
			// Logs in with UserManager.user's account id as a string and its account name.
			MusicController.getInstance().login(
					UserManager.user.getAcctid() + "",
					UserManager.user.getAcctName(), new MusciInterface() {
						@Override
						public void loginSuccess(String message) {
							if (!StringUtil.isAllNumber(mac)) {
								HardWareManagerController.sendDeleteBind(mac.toUpperCase());
								return;
							}
							// A non-numeric MAC returned above without calling delDevice, so
							// Long.parseLong here only ever gets all-digit input.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MusicController.getInstance().delDevice(Long.parseLong(mac),
											new MusciInterface() {
												@Override
												public void unbindSuccess(String s) {
													super.unbindSuccess(s);
													HardWareManagerController.sendDeleteBind(mac.toUpperCase());
												}

												@Override
												public void unbindFailed(String s) {
													super.unbindFailed(s);
													HardWareManagerController.sendDeleteBind(mac.toUpperCase());
													LsToast.show(mContext.getString(R.string.qingzaiduiyingshebeimianbandianjijiechubangding));
												}
											});
								}
							});
						}

						@Override
						public void loginFail(String message) {
							// A failed login is logged, and the bind deletion is still sent, so
							// the local row can still be removed.
							LogUtils.e(TAG, "\u5931\u8d25\uff1a" + message);
							HardWareManagerController.sendDeleteBind(mac.toUpperCase());
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

								}
							});
						}
					});
        } else {
            // With no user, the music-service unbind is skipped entirely.
            HardWareManagerController.sendDeleteBind(mac.toUpperCase());
        }

    }

    /**
     * Removes from the adapter's list the first row whose remote id (type 1), switch id (type 2)
     * or MAC (type 3) equals delKey as a string, then redraws. Each loop stops at its first match,
     * so a duplicate key keeps the later rows. For example, type 1 with key "12" removes the first
     * row with remoteId 12. With type 0 no case matches, so nothing is removed.
     */
    private void refAdapterListDel() {
        if (adapter != null) {
            List<HardWareManagerBean> hardWareManagerBeanList = adapter.getListItems();
            if (hardWareManagerBeanList != null && hardWareManagerBeanList.size() > 0) {
                switch (delType) {
                    case 1:
                        for (int i = 0; i < hardWareManagerBeanList.size(); i++) {
                            // Both sides are decimal strings: the key was built as the id plus "",
                            // and this side is built the same way.
                            if (("" + hardWareManagerBeanList.get(i).getRemoteId()).equals(delKey)) {
                                hardWareManagerBeanList.remove(i);
                                break;
                            }
                        }
                        break;

                    case 2:
                        for (int i = 0; i < hardWareManagerBeanList.size(); i++) {
                            if (("" + hardWareManagerBeanList.get(i).getSwitchId()).equals(delKey)) {
                                hardWareManagerBeanList.remove(i);
                                break;
                            }
                        }
                        break;

                    case 3:
                        for (int i = 0; i < hardWareManagerBeanList.size(); i++) {
                            // Concatenating with "" turns a null MAC into "null" instead of
                            // throwing.
                            if (("" + hardWareManagerBeanList.get(i).getDeviceMac()).equals(delKey)) {
                                hardWareManagerBeanList.remove(i);
                                break;
                            }
                        }
                        break;
                }

                adapter.notifyDataSetChanged();
                // Resetting only after a non-empty list means that with an empty list the previous
                // key stays set.
                delType = 0;
                delKey = "";
            }
        }
    }

    @Override
    public void readMsg(Object msg) {
        try {
            HardWareManagerController.deleteRemotePanelResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object json) {
                    closeProgressDialog("deleteRemotePanel");
                    RcToast.show(getActivity(), mContext.getString(R.string.success));
                    refAdapterListDel();
                }

                @Override
                public void onError(Object error) {
                    closeProgressDialog("deleteRemotePanel");
                    RcToast.show(getActivity(), mContext.getString(R.string.fail));
                }
            });

            HardWareManagerController.deleteTouchSwitchPanelResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object json) {
                    closeProgressDialog("deleteTouchSwitchPanel");
                    RcToast.show(getActivity(), mContext.getString(R.string.success));
                    refAdapterListDel();
                }

                @Override
                public void onError(Object error) {
                    closeProgressDialog("deleteTouchSwitchPanel");
                    RcToast.show(getActivity(), mContext.getString(R.string.fail));
                }
            });

            HardWareManagerController.sendDeleteBindResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object json) {
                    closeProgressDialog("sendDeleteBind");
                    RcToast.show(getActivity(), mContext.getString(R.string.success));
                    // A non-null result is read as a string key and removed from
                    // MainActivity.cameraMap before the row is dropped.
                    if (json != null) {
                        String mac = json.toString();
                        if (MainActivity.cameraMap.containsKey(mac)) {
                            MainActivity.cameraMap.remove(mac);
                        }
                    }
                    refAdapterListDel();
                }

                @Override
                public void onError(Object error) {
                    closeProgressDialog("sendDeleteBind");
                    RcToast.show(getActivity(), mContext.getString(R.string.fail));
                }
            });
        } catch (Exception e) {
			// Any decode or callback exception is printed and its localized message is shown as a
			// toast.
			e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }
}

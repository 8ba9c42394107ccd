/*
 * Lets the user try the infrared code sets for a chosen remote on an air conditioner and then save
 * one as a new remote. On creation it reads the remote and channel from the arguments, finds the
 * device IP from the latest UDP heartbeat for the channel's MAC, loads the code list for the
 * remote's category and picks a starting code. Each control button changes the shared
 * arcStateBean, sends it over UDP through operateAircond and then asks whether the device reacted.
 * Only a yes enables the save button, whose add request is answered in readMsg.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.RcRemoteBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.dialog.RemoteDialog;
import com.pelsatra.ruicher.encryption.CodeLibirary;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.controller.UdpController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcTextView;

import roboguice.inject.InjectView;

public class FragSwitchModel extends BaseFragment {

	/**
	 * Code currently sent with every test command and saved by the add request; it always comes
	 * from codeList, or from the "code" argument.
	 */
	private int CodeSn;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_switch_model, null);
		return view;
	}

	private View centerView;
	private LinearLayout ll_center1;
	private LinearLayout ll_center2;
	private LinearLayout ll_center3;
	private LinearLayout ll_center4;

	private RcRemoteBean chooseRemote;
	private String ip;
	private int brand;
	@InjectView(R.id.curModeCode)
	private TextView textModeCode;
	private ChannelBean curChannelBean;
	private InfraredBean infraredBean;
	private UdpHeartBean udpHeartBean;
	/**
	 * Code numbers for the remote's category; brand is the current position in it. It stays null
	 * when no heartbeat is found, which makes the step buttons only show a toast.
	 */
	private int[] codeList;
	@InjectView(R.id.frag_switch_model_btn)
	private RcButton addBtn;
	/**
	 * Shared air-conditioner state; each test command changes one field and sends the whole
	 * object.
	 */
	private ArcStateBean arcStateBean= new ArcStateBean();
	
	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("remoteBean") && bundle.containsKey("channelBean")) {
			curChannelBean = (ChannelBean) bundle.get("channelBean");
			chooseRemote = (RcRemoteBean) bundle.get("remoteBean");
			String title = chooseRemote.getRemoteName();
			setTitle(title);
			infraredBean=new InfraredBean();
			infraredBean.setType(chooseRemote.getRemoteType());
			brand=chooseRemote.getRemoteIndex();
			long cid = 0L;
			String mac=curChannelBean.getDeviceMac();
			// Without a recent heartbeat, ip, codeList and CodeSn stay unset and the fragment
			// shows no code number.
			UdpHeartBean udpHeartBean=ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(mac);
			if(udpHeartBean!=null){
				ip =udpHeartBean.getIp();
				CodeLibirary codeLibirary= new CodeLibirary();
				String cate = chooseRemote.getRemoteName();
				// The category is the part of the name before the first '(', so "Name(3)" gives
				// "Name"; the name must contain '('.
				cate = cate.substring(0,cate.indexOf('('));
				codeList=codeLibirary.getCodeLibByName(cate);
				if (bundle.containsKey("code")) {
					CodeSn = bundle.getInt("code");
					// A code passed in the arguments resets the step position to the start, so the
					// next right step shows codeList[1].
					brand=0;
				} else {
					// brand doubles as the index into codeList; when it is out of range, the
					// second entry is used, or the first when the list has only one entry.
					if(brand<codeList.length){
						CodeSn = codeList[brand];
					}else{
						LsToast.show("无法正确获取码库索引");
						brand = Math.min(1, codeList.length-1);
						CodeSn = codeList[brand];
					}
				}
				infraredBean.setBrand(brand);
				infraredBean.setCode(CodeSn);
				infraredBean.setControlId(cid);
				infraredBean.setMac(mac);
				textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
			}
		} else {
			LsToast.show("无法获取匹配后数据");
			onBack();
		}
		setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(false, mContext.getString(R.string.btn_complete), null);
		
		// Starting state sent with the first test command.
		arcStateBean.setTemperature(25);
		arcStateBean.setWindCapacity(2);
		arcStateBean.setManualWind(2);
		arcStateBean.setAutoWind(1);
		arcStateBean.setSwitchData(1);
		arcStateBean.setModel(1);

		centerView = view.findViewById(R.id.ib_center_switch);
		ll_center1 = (LinearLayout) centerView.findViewById(R.id.ll_hardware_center1);
		ll_center2 = (LinearLayout) centerView.findViewById(R.id.ll_hardware_center2);
		ll_center3 = (LinearLayout) centerView.findViewById(R.id.ll_hardware_center3);
		ll_center4 = (LinearLayout) centerView.findViewById(R.id.ll_hardware_center4);
		RcTextView texy_center1 = (RcTextView) centerView.findViewById(R.id.tv_hardware_center1);
		texy_center1.setText(mContext.getString(R.string.fengsu));
		RcTextView texy_center2 = (RcTextView) centerView.findViewById(R.id.tv_hardware_center2);
		texy_center2.setText(mContext.getString(R.string.wendujia));
		RcTextView texy_center3 = (RcTextView) centerView.findViewById(R.id.tv_hardware_center3);
		texy_center3.setText(mContext.getString(R.string.moshi));
		RcTextView texy_center4 = (RcTextView) centerView.findViewById(R.id.tv_hardware_center4);
		texy_center4.setText(mContext.getString(R.string.wendujian));

		// confirm reads these tags to choose each button's background after a confirmed response.
		ll_center1.setTag(1);
		ll_center2.setTag(2);
		ll_center3.setTag(3);
		ll_center4.setTag(4);

		ll_center1.setOnClickListener(this);
		ll_center2.setOnClickListener(this);
		ll_center3.setOnClickListener(this);
		ll_center4.setOnClickListener(this);
		// Stays disabled until the user confirms in confirm that the device reacted to a test
		// command.
		addBtn.setEnabled(false);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.iv_center_switch:
			if(arcStateBean!=null){
				// Toggles power: a stored 0 sends 1, and any other value sends 0.
				operateAircond(v,1,arcStateBean.getSwitchData()==0?1:0);
			}
			break;
		case R.id.frag_switch_model_left_btn:
			
			// Steps back one code, e.g. brand 2 becomes 1 and CodeSn becomes codeList[1]; at
			// position 0 only a toast is shown.
			if(codeList!=null&&brand-1>=0){
					CodeSn = codeList[--brand];
					textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
					infraredBean.setCode(CodeSn);
			}else{
					LsToast.show(mContext.getString(R.string.zheyijingshidiyigemazuhaole));
			}
			break;
		case R.id.frag_switch_model_right_btn:
		
			// Steps forward one code; on the last entry only a toast is shown.
			if(codeList!=null&&brand+1<codeList.length){
					CodeSn = codeList[++brand];
					textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
					infraredBean.setCode(CodeSn);
			}else{
				LsToast.show(mContext.getString(R.string.zheyijingshizuihouyigemazuhaole));
			}
			break;
		case R.id.frag_switch_model_btn:
			final RemoteDialog dialog = new RemoteDialog(mContext);
			dialog.show();
			dialog.setListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The tag of the clicked view in the dialog becomes the new remote's name.
					String name = view.getTag().toString();
					dialog.cancel();
					String controlMac=curChannelBean.getDeviceMac();
					long groupId=ManagerFactory.getGroupManager().getCurGroup().getGroupId();
					int infraredType=chooseRemote.getRemoteType();
					// This local brand is the remote's original index, not the stepped position;
					// the stepped choice reaches the request only through CodeSn.
					int brand=chooseRemote.getRemoteIndex();
					long infraredId=0L;
					RemoteController.addRemoteRequest(controlMac, name, groupId, infraredType, brand, CodeSn, infraredId);
				}
			});
			break;
		case R.id.ll_hardware_center1:
			if(arcStateBean!=null){
				int win=arcStateBean.getWindCapacity();
				// Wind speed cycles 1 to 4: from 4 the increment gives 5, which wraps to 1.
				if(++win>4){
					win=1;
				}
				operateAircond(v,3,win);
			}
			break;
		case R.id.ll_hardware_center2:
			if(arcStateBean!=null){
				int data=arcStateBean.getTemperature();
				// At 30 the increment gives 31, so a toast is shown and nothing is sent.
				if(++data>30){
					LsToast.show(mContext.getString(R.string.kongtiaozuigaowendushezhiwei30sheshidu));
				}else{
					operateAircond(v,6,data);
				}
			}
			break;
		case R.id.ll_hardware_center3:
			if(arcStateBean!=null){
				int mod=arcStateBean.getModel();
				// Mode cycles 1 to 5 and wraps back to 1.
				if(++mod>5){
					mod=1;
				}
				operateAircond(v,2,mod);
			}
			break;
		case R.id.ll_hardware_center4:
			if(arcStateBean!=null){
				int data=arcStateBean.getTemperature();
				// Going down clamps at 19 instead of refusing, so at 19 the same temperature is
				// sent again.
				if(--data<19){
					data=19;
				}
				operateAircond(v,7,data);
			}
			break;

		}
	}

	/**
	 * Asks whether the device reacted to the last command. Cancel only closes the dialog, so the
	 * save button stays disabled.
	 */
	private void confirm(final View v) {
		
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
		sweetAlertDialog.setTitleText(mContext.getString(R.string.shebeishifouyoufanying)).setContentText(mContext.getString(R.string.shebeishifoufachudideyisheng)).setCancelText(mContext.getString(R.string.weixiangying))
				.setConfirmText(mContext.getString(R.string.youxiangying)).showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						try {
							// Views without an Integer tag keep their background and only enable
							// the save button.
							if(v.getTag()!=null){
								if(v.getTag() instanceof Integer){
									switch ((int) v.getTag()) {
									case 1:
										v.setBackgroundResource(R.mipmap.hardware_btn_bg1);
										break;
									case 2:
										v.setBackgroundResource(R.mipmap.hardware_btn_bg2);
										break;
									case 3:
										v.setBackgroundResource(R.mipmap.hardware_btn_bg3);
										break;
									case 4:
										v.setBackgroundResource(R.mipmap.hardware_btn_bg4);
										break;
									}
								}
							}
							addBtn.setEnabled(true);
							sDialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	/**
	 * opType selects the field to update (1 power, 2 mode, 3 wind, 6 and 7 temperature). The state
	 * is changed before sending so the packet carries the new value. If sending throws, the state
	 * keeps the new value, no confirmation is shown and a toast reports the error.
	 */
	public void operateAircond( View v,  int opType,  int opData) {
		try {
			switch (opType) {
			case 1:
				arcStateBean.setSwitchData(opData);
				break;
			case 2:
				arcStateBean.setModel(opData);
				break;
			case 3:
				arcStateBean.setWindCapacity(opData);
				break;
			case 6:
				arcStateBean.setTemperature(opData);
				break;
			case 7:
				arcStateBean.setTemperature(opData);
				break;
			}
			UdpController.sendAirCond(infraredBean, ip, arcStateBean, opType, 0);
			confirm(v);
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show("测试控制失败："+e.getLocalizedMessage());
		}
	}

	@Override
	public boolean onBack() {
		// Returns to the FragChoose screen.
		onBack(FragChoose.class);
		return true;
	}

	@Override
	public void readMsg(Object msg) {
		try {
			RemoteController.addRemoteResponse((byte[]) msg, new DecodeListener() {
				@Override
				public void onSuccess(Object obj) {
					closeProgressAllDialog();
					showFrag(FragMain.getFragMain());
				}

				@Override
				public void onError(Object msg) {
					closeProgressAllDialog();
					LsToast.show(msg.toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressAllDialog();
			LsToast.show(e.getLocalizedMessage());
		}
	}

}

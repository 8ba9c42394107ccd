package com.pelsatra.ruicher.fragment.tabcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.extension.PopuwindowCustomKey;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import roboguice.inject.InjectView;

public class FragDetailCurtains extends BaseFragment{

	@InjectView(R.id.frag_detail_curtains_seekBar)
	private SeekBar seekBar;
	@InjectView(R.id.frag_detail_curtains_seekBar_left_text)
	private TextView leftText;
	@InjectView(R.id.frag_detail_curtains_seekBar_right_text)
	private TextView rightText;
	@InjectView(R.id.frag_detail_curtains_img)
	private ImageView detailImg;
	@InjectView(R.id.frag_detail_curtains_open_btn)
	private ImageView openBtn;
	@InjectView(R.id.frag_detail_curtains_stop_btn)
	private ImageView stopBtn;
	@InjectView(R.id.frag_detail_curtains_close_btn)
	private ImageView closeBtn;

	@InjectView(R.id.frag_detail_curtains_open_text)
	private TextView openText;
	@InjectView(R.id.frag_detail_curtains_stop_text)
	private TextView stopText;
	@InjectView(R.id.frag_detail_curtains_close_text)
	private TextView closeText;

	private int startPos = -999;

	private ControlModel controlModel;
	private ChannelBean channelBean;

	private PopuwindowCustomKey popuwindowCustomKey;
	private SweetAlertDialog sweetAlertDialog;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_datile_curtains, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		setTitle(Utils.getDeviceDsc(161));
		setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
		setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.app_right_more));
		if(controlModel != null){
			setSwitchStatus(controlModel.isOn());
			setTitle(controlModel.getName());
			String lastTCPMsg = channelBean.getLastZigbeeInfo();
			LogUtils.e(TAG,"lastZigbeeInfo = "+lastTCPMsg+" pos = "+channelBean.getCurtainsPos()+" dir = "+channelBean.getCurtainsDir());
			setStatus();
		}
		popuwindowCustomKey=new PopuwindowCustomKey(mContext,false);
		popuwindowCustomKey.setListener(new PopuwindowCustomKey.PopuwindownListener(){
			@Override
			public void onClick(View v) {
				FragDetailCurtains.this.onClick(v);
			}
		});
		
		LogUtils.e(TAG, "channelStatus = "+channelBean.getChannelState()+" status = "+channelBean.getState()+" dir = "+channelBean.getCurtainsDir()+" curPos = "+channelBean.getCurtainsPos());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(seekBar.getProgress() >= 0 && seekBar.getProgress() <= 100){
					percentage(seekBar.getProgress());
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				startPos = seekBar.getProgress();
				LogUtils.e(TAG,"开始位置："+startPos);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					leftText.setTextColor(getResources().getColor(R.color.text_color999));
					rightText.setTextColor(getResources().getColor(R.color.text_color999));
					openBtn.setImageResource(R.mipmap.btn_bg_curtains_open_normal);
					closeBtn.setImageResource(R.mipmap.btn_bg_curtains_close_normal);
					stopBtn.setImageResource(R.mipmap.btn_bg_curtains_stop_normal);
					openText.setTextColor(mContext.getResources().getColor(R.color.text_gray));
					closeText.setTextColor(mContext.getResources().getColor(R.color.text_gray));
					stopText.setTextColor(mContext.getResources().getColor(R.color.text_gray));
					
					if(progress == 0){
						leftText.setTextColor(getResources().getColor(R.color.white));
						detailImg.setImageResource(R.mipmap.frag_bg_curtains_closed);
						
						closeBtn.setImageResource(R.mipmap.btn_bg_curtains_close_selected);
						closeText.setTextColor(mContext.getResources().getColor(R.color.blue_text));
						
						leftText.setTextColor(getResources().getColor(R.color.white));
						rightText.setTextColor(getResources().getColor(R.color.text_color999));
						detailImg.setImageResource(R.mipmap.frag_bg_curtains_closed);
					}else if(progress == 100){
						rightText.setTextColor(getResources().getColor(R.color.white));
						detailImg.setImageResource(R.mipmap.frag_bg_curtains_open);
					
						openBtn.setImageResource(R.mipmap.btn_bg_curtains_open_selected);
						openText.setTextColor(mContext.getResources().getColor(R.color.blue_text));
						
						leftText.setTextColor(getResources().getColor(R.color.text_color999));
						rightText.setTextColor(getResources().getColor(R.color.white));
						detailImg.setImageResource(R.mipmap.frag_bg_curtains_open);
					}else{
						detailImg.setImageResource(R.mipmap.frag_bg_curtains_mid);
						stopBtn.setImageResource(R.mipmap.btn_bg_curtains_stop_selected);
						stopText.setTextColor(mContext.getResources().getColor(R.color.blue_text));
						
						leftText.setTextColor(getResources().getColor(R.color.text_color999));
						rightText.setTextColor(getResources().getColor(R.color.text_color999));
						detailImg.setImageResource(R.mipmap.frag_bg_curtains_mid);
					}
			}
		});
		
		seekBar.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtils.e(TAG,"啥也不做");
			}
		});
		
	}

	private void setSwitchStatus(boolean isOpen) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			popuwindowCustomKey.showPopupWindow(v);
			break;
		case R.id.frag_detail_curtains_close_text:
		case R.id.frag_detail_curtains_close_btn:
			close();
			LsToast.show("窗帘正在关闭……");
			break;
		case R.id.frag_detail_curtains_stop_text:
		case R.id.frag_detail_curtains_stop_btn:
			stop();
			break;
		case R.id.frag_detail_curtains_open_text:
		case R.id.frag_detail_curtains_open_btn:
			start();
			LsToast.show("窗帘正在打开……");
			break;
		case R.id.popu_custom_key_time_layout:
		case R.id.frag_detail_time_btn:
			FragSetTime time = new FragSetTime();
			time.setChannelBean(channelBean);
			showFrag(time);
			break;
		case R.id.popu_custom_key_set_layout:
		case R.id.frag_detail_set_btn:
			FragSetting frag = new FragSetting();
			frag.setChannelBean(channelBean,controlModel);
			showFrag(frag);
			break;
		}
	}
	
	// 开度控制指令 55 FE FE 03 xx：01 打开，02 关闭，03 停止，04 + 百分比
	public void start(){
		char arr[] = { 'U', '\u00fe', '\u00fe', '\u0003', '\u0001' };
		startPos = seekBar.getProgress();
		sendControlData(Utils.qioucrc(arr));
	}

	public void stop(){
		char arr[] = { 'U', '\u00fe', '\u00fe', '\u0003', '\u0003' };
		startPos = seekBar.getProgress();
		sendControlData(Utils.qioucrc(arr));
	}

	public void close(){
		char arr[] = { 'U', '\u00fe', '\u00fe', '\u0003', '\u0002' };
		startPos = seekBar.getProgress();
		sendControlData(Utils.qioucrc(arr));
	}

	
	public void percentage(int pos){
		char arr[] = { 'U', '\u00fe', '\u00fe', '\u0003', '\u0004', (char) pos };
		lastP = pos;
		sendControlData(Utils.qioucrc(arr));
	}
	String lastSendData="";
	private void sendControlData(String string){
		this.lastSendData=string;
		LogUtils.e(TAG,"lastSendData = "+lastSendData);
		OperateController.operateOpen(channelBean.getDeviceMac(),string);
		time = System.currentTimeMillis();
	}
	private long time = 0;
	private int lastP = -1;
	private void setUIChange(final int p) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				long lastErQiTime = System.currentTimeMillis();
				long cha = lastErQiTime-lastTime;
				// 150 毫秒内的重复刷新忽略
				if(cha < 150 && p == seekBar.getProgress()){
					return ;
				}
				LogUtils.e(TAG,"时差："+cha);
				lastTime = lastErQiTime;
				channelBean.setCurtainsPos(p);
				lastP = -1;
				openBtn.setImageResource(R.mipmap.btn_bg_curtains_open_normal);
				closeBtn.setImageResource(R.mipmap.btn_bg_curtains_close_normal);
				stopBtn.setImageResource(R.mipmap.btn_bg_curtains_stop_normal);
				openText.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				closeText.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				stopText.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				if(p == 100){
					startPos = p;
					openBtn.setImageResource(R.mipmap.btn_bg_curtains_open_selected);
					openText.setTextColor(mContext.getResources().getColor(R.color.blue_text));
					seekBar.setProgress(100);
					leftText.setTextColor(getResources().getColor(R.color.text_color999));
					rightText.setTextColor(getResources().getColor(R.color.white));
					detailImg.setImageResource(R.mipmap.frag_bg_curtains_open);
				}else if(p == 0){
					startPos = p;
					closeBtn.setImageResource(R.mipmap.btn_bg_curtains_close_selected);
					closeText.setTextColor(mContext.getResources().getColor(R.color.blue_text));
					seekBar.setProgress(0);
					leftText.setTextColor(getResources().getColor(R.color.white));
					rightText.setTextColor(getResources().getColor(R.color.text_color999));
					detailImg.setImageResource(R.mipmap.frag_bg_curtains_closed);
				}else{
					stopBtn.setImageResource(R.mipmap.btn_bg_curtains_stop_selected);
					stopText.setTextColor(mContext.getResources().getColor(R.color.blue_text));
					if(p >= 0 && p <= 100){
						if(Math.abs(seekBar.getProgress() - p) >= 5){
							startPos = p;
							seekBar.setProgress(p);
							leftText.setTextColor(getResources().getColor(R.color.text_color999));
							rightText.setTextColor(getResources().getColor(R.color.text_color999));
							detailImg.setImageResource(R.mipmap.frag_bg_curtains_mid);
						}
					}else{
						if(sweetAlertDialog == null){
							sweetAlertDialog= new SweetAlertDialog(mContext,SweetAlertDialog.WARNING_TYPE);
							sweetAlertDialog.setContentText(mContext.getString(R.string.diandongchuanglianfangxianghuoyuyijinggaibian));
							sweetAlertDialog.setTitleText(mContext.getString(R.string.zhongyaotishi));
							sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									FragDetailCurtains.this.sweetAlertDialog.dismiss();
								}
							});
						}
						sweetAlertDialog.show();
					}
				}
			}
		});
	}

	private long lastTime = 0l;
	private void setStatus() {
		ChannelBean lastBean = ManagerFactory.getChannelManager().getChannelBeanByMacNum(
				channelBean.getDeviceMac(), channelBean.getChannelNumber());
		if(lastBean != null){
			channelBean = lastBean;
		}
		if(channelBean != null){
			LogUtils.e(TAG,"电动窗帘 TCP = "+channelBean.getLastZigbeeInfo());
			setUIChange(channelBean.getCurtainsPos());
		}
	}
	
	@Override
	public void readMsg(Object msg) {
		try{
			setStatus();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void deviceOpenHeartMsg(String mac,String tm) {
		try{
			if(StringUtil.isEmpty(mac)){
				return ;
			}
			if(!mac.toUpperCase().equals(channelBean.getDeviceMac().toUpperCase())){
				return ;
			}
			String customData = tm.toString().split(",")[1];
			boolean isSet = false;
			// 50 位的线路状态返回帧，第 31~32 位为窗帘位置
			if(customData.length() == "0200124b000cbf401f55fefe040208xx010001000000013d07".length()){
				int a = Integer.parseInt(customData.substring(37,38), 16);
				if(a == 0){
					int pos = Integer.parseInt(customData.substring(30, 32), 16);
					channelBean.setCurtainsPos(pos);
					setUIChange(pos);
					isSet = true;
					LogUtils.e(TAG,"电动窗帘 pos = "+pos+" customData = "+customData.toString()+" isSet = "+isSet);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void rockPhone() {
		long endTime = System.currentTimeMillis();
		long dratime = endTime - time;
		if(dratime < RuicherConfig.delayTime){
			Utils.RockPhone(mContext);
		}
	}

	
	public ControlModel getControlModel() {
		return controlModel;
	}

	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
		this.channelBean = (ChannelBean) controlModel.getBean();
	}

	public ChannelBean getChannelBean() {
		return channelBean;
	}

	public void setChannelBean(ChannelBean channelBean) {
		this.channelBean = channelBean;
	}

}

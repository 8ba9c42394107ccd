/*
 * Sends delete requests for infrared remote panels, touch-switch panels, bound devices and
 * background-music devices, and handles the server's replies by removing the matching local
 * database rows. Each sender builds a protobuf message, pairs its bytes with the message's full
 * descriptor name through ProtoUtil.getProtoPackage, and hands the result to RcTcpUtil.sendMsg.
 * Each response handler passes the raw frame to readData with a DecodeMsg callback. That callback
 * parses the payload as the same message type that was sent, deletes local records, then notifies
 * the listener. Replies whose proto name does not match are only logged.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import Operator.PBOperator;

import com.google.protobuf.InvalidProtocolBufferException;
import com.j256.ormlite.dao.Dao;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.DeviceBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

import java.sql.SQLException;
import java.util.List;

public class HardWareManagerController extends BaseController {
	
	/**
	 * 删除红外遥控面板
	 */
    public static void deleteRemotePanel(long infraredId){
    	PBOperator.DeleteInfraredRequestCS.Builder builder = PBOperator.DeleteInfraredRequestCS.newBuilder();
    	builder.setInfraredId(infraredId);
    	PBOperator.DeleteInfraredRequestCS cs = builder.build();
		// The full descriptor name travels with the payload so the receiver can tell which message
		// type the bytes hold, and each response handler here compares against that same name.
		String protoName = PBOperator.DeleteInfraredRequestCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, cs.toByteArray());
		RcTcpUtil.sendMsg(data);
	}
    
    /**
     * 删除触摸开关面板
     */
    public static void deleteTouchSwitchPanel(long switchId){
    	PBMessage.DeleteTouchSwitchCS.Builder builder = PBMessage.DeleteTouchSwitchCS.newBuilder();
    	builder.setSwitchId(switchId);
    	PBMessage.DeleteTouchSwitchCS cs = builder.build();
		String protoName = PBMessage.DeleteTouchSwitchCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, cs.toByteArray());
		RcTcpUtil.sendMsg(data);
	}
    /**发送删除绑定消息*/
	public static void sendDeleteBind(String deviceMac){
		PBMessage.DeleteBindDeviceRequestCS.Builder deleteInfo = PBMessage.DeleteBindDeviceRequestCS.newBuilder();
		deleteInfo.setDeviceMac(deviceMac);
		PBMessage.DeleteBindDeviceRequestCS mT = deleteInfo.build();
		String protoName = PBMessage.DeleteBindDeviceRequestCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, mT.toByteArray());
		RcTcpUtil.sendMsg(data);
	}
	
	/**发送删除绑定背景音乐消息*/
	public static void sendDeleteBindBgMusic(String uuid){
		PBMessage.DeleteMusicDeviceCS.Builder deleteInfo = PBMessage.DeleteMusicDeviceCS.newBuilder();
		deleteInfo.setUuid(uuid);
		PBMessage.DeleteMusicDeviceCS mT = deleteInfo.build();
		String protoName = PBMessage.DeleteMusicDeviceCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, mT.toByteArray());
		RcTcpUtil.sendMsg(data);
	}
    /**
     * 删除触摸开关回调
     */
    public static void deleteTouchSwitchPanelResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException{
    	readData(data,new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				// The reply must carry a DeleteTouchSwitchCS; any other name falls through to the
				// log branch, and the listener is not called.
				if (protoName.equals(PBMessage.DeleteTouchSwitchCS.getDescriptor().getFullName())) {
					PBMessage.DeleteTouchSwitchCS.Builder builder = PBMessage.DeleteTouchSwitchCS.newBuilder().mergeFrom(message);
					PBMessage.DeleteTouchSwitchCS cs = builder.build();
					long controlId = cs.getSwitchId();
					try {
						BaseManager<TouchSwitchBean> baseManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
						// Looked up by primary key, so a switch that is not stored locally is
						// skipped and a repeated reply for the same id does nothing.
						TouchSwitchBean tsb = baseManager.getDao().queryForId(controlId);
						if (tsb != null) {
							baseManager.del(tsb);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Reached even when the database step threw, because the SQLException is only
					// printed; the listener gets the parsed message, not the stored bean.
					if (listener != null) {
						listener.onSuccess(cs);
					}
				}else {
					LogUtils.e("HardWareManagerController","protoName = " + protoName);
				}
			}
		});
    }
	
	/**删除红外遥控面板回调*/
	public static void deleteRemotePanelResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException{
		readData(data,new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				if (protoName.equals(PBOperator.DeleteInfraredRequestCS.getDescriptor().getFullName())) {
					PBOperator.DeleteInfraredRequestCS.Builder builder = PBOperator.DeleteInfraredRequestCS.newBuilder().mergeFrom(message);
					PBOperator.DeleteInfraredRequestCS cs = builder.build();
					long controlId = cs.getInfraredId();
					//数据库删除对象
					try {
						// Remote panels are matched on the controlId column using the infrared id
						// from the reply; all matching rows are deleted in one call, and an empty
						// result deletes nothing.
						List<InfraredBean> list_rpb = ManagerFactory.getRemotePanelManager().getDao().queryForEq("controlId", controlId);
						if (list_rpb != null && list_rpb.size() > 0) {
							ManagerFactory.getRemotePanelManager().getDao().delete(list_rpb);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (listener != null) {
						listener.onSuccess(cs);
					}
				}else {
					LogUtils.e("HardWareManagerController","protoName = " + protoName);
				}
			}
		});
	}
	
	/**删除绑定回调*/
	public static void sendDeleteBindResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException{
		readData(data,new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				if(protoName.equals(PBMessage.DeleteBindDeviceRequestCS.getDescriptor().getFullName())){
					PBMessage.DeleteBindDeviceRequestCS.Builder builder = PBMessage.DeleteBindDeviceRequestCS.newBuilder().mergeFrom(message);
					PBMessage.DeleteBindDeviceRequestCS cs = builder.build();
					//删除绑定
					String deviceMac = cs.getDeviceMac();
					//删除channel绑定记录
					try {
						Dao<ChannelBean, Object> channelDao = ManagerFactory.getChannelManager().getDao();
						// Loads every channel and filters in memory, comparing MACs after
						// upper-casing both sides, so for example aa:bb and AA:BB count as the
						// same device.
						List<ChannelBean> list_channels = channelDao.queryForAll();
						for(ChannelBean channelBean : list_channels){
							if(channelBean.getDeviceMac().toUpperCase().equals(deviceMac.toUpperCase())){
								channelDao.delete(channelBean);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					//删除 device 绑定记录
					try {
						Dao<DeviceBean, Object> deviceDao = ManagerFactory.getDeviceManager().getDao();
						// Only devices of the current account, read from the user manager, are
						// considered; the MAC check is again case-insensitive.
						List<DeviceBean> list_devices = deviceDao.queryForEq("acctid", ManagerFactory.getUserManager().getUserBean().getAcctid());
						for(DeviceBean deviceBean : list_devices){
							if(deviceBean.getDeviceMac().toUpperCase().equals(deviceMac.toUpperCase())){
								deviceDao.delete(deviceBean);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					//删除 RemotePanel(遥控面板) 绑定记录
					try {
						Dao<InfraredBean,Object> rpbDao = ManagerFactory.getRemotePanelManager().getDao(); 
						// Unlike the two loops above, this is an exact column match against the
						// upper-cased MAC, so only rows stored in upper case are found.
						List<InfraredBean> list_rpb = rpbDao.queryForEq("mac", deviceMac.toUpperCase());
						if(list_rpb != null && list_rpb.size() > 0){
							rpbDao.delete(list_rpb);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if(listener != null){
						// The listener receives the MAC string rather than the parsed message.
						listener.onSuccess(deviceMac);
					}
				}else{
					LogUtils.e("HardWareManagerController", "protoName = " + protoName);
				}
			}
		});
	}
	
}

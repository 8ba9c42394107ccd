/*
 * Sends group requests (create, rename, delete, move devices between groups) and applies the
 * server's replies to the local GroupBean table and to the stored preferences for the current
 * group. Senders build a protobuf message and pass its bytes, with the descriptor's full name,
 * through ProtoUtil.getProtoPackage to RcTcpUtil.sendMsg. Each response handler runs its logic
 * inside a DecodeMsg callback given to readData, parsing the reply as the request's own message
 * type. Group rows are stamped with the logged-in user's account id, or with the first stored
 * user's id when there is none.
 */
package com.pelsatra.ruicher.net.controller;

import Common.PBMessage;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeManagerController extends BaseController {


	/**添加组
	 * @param groupName  组名
	 */
	public static void addGroup(String groupName) {
		PBMessage.AddGroupRequestCS.Builder addr = PBMessage.AddGroupRequestCS.newBuilder();
		addr.setGroupName(groupName);
		PBMessage.AddGroupRequestCS mT = addr.build();
		
		String protoName = PBMessage.AddGroupRequestCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, mT.toByteArray());
		RcTcpUtil.sendMsg(data);
	}


	/**
	 * 修改组名
	 * @param groupId
	 * @param groudName 新组名
	 */
	public static void modifyGroup(long groupId,String groudName){
		PBMessage.ModifyGroupRequestCS cs = PBMessage.ModifyGroupRequestCS.newBuilder()
				.setGroupId(groupId)
				.setNewGroupName(groudName).build();

		String protoName = PBMessage.ModifyGroupRequestCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, cs.toByteArray());
		RcTcpUtil.sendMsg(data);
	}



	/**添加 新的 模块到 组
	 * @param newGroupId
	 * @param oldGroupId
	 * @param deviceMac 可为null
	 * @param remotePanelId 为0时不添加
	 */
	public static void modifyDeviceGroup(long newGroupId,long oldGroupId,String deviceMac,long remotePanelId){
		PBMessage.ModifyDeviceGroupRequestCS.Builder r = PBMessage.ModifyDeviceGroupRequestCS.newBuilder();

		r.setNewGroupId(newGroupId);
		r.setOldGroupId(oldGroupId);
		// An empty or null MAC is left out, so the request may carry only the infrared id, or
		// neither.
		if (deviceMac != null && !deviceMac.equals("")) {
			r.addDeviceMac(deviceMac);
		}
		// Zero marks no panel; the repeated infrared field stays empty in that case.
		if (remotePanelId != 0 ) {
			r.addInfraredId(remotePanelId);
		}

		PBMessage.ModifyDeviceGroupRequestCS ms = r.build();
		String protoName = PBMessage.ModifyDeviceGroupRequestCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, ms.toByteArray());
		RcTcpUtil.sendMsg(data);
	}


	/**添加 新的 模块到 组
	 * @param newGroupId
	 * @param oldGroupId
	 * @param deviceMac 可为null
	 * @param infraredId 可为null
	 * @param switchId 可为null
	 */
	public static void modifyDeviceGroup(long newGroupId,long oldGroupId,List<String> deviceMac,List<Long> infraredId,List<Long> switchId){
		PBMessage.ModifyDeviceGroupRequestCS.Builder r = PBMessage.ModifyDeviceGroupRequestCS.newBuilder();

		r.setNewGroupId(newGroupId);
		r.setOldGroupId(oldGroupId);
		// Each list is optional, and null or empty lists add nothing. Inside a list, empty MACs
		// and zero ids are skipped, so infraredId [5, 0, 7] adds only 5 and 7.
		if (deviceMac != null && deviceMac.size() >0) {
			int m = deviceMac.size();
			for (int i = 0; i < m; i++) {
				String mac = deviceMac.get(i);
				if(mac != null && !mac.equals(""))	r.addDeviceMac(mac);
			}
		}
		if (infraredId != null && infraredId.size() >0) {
			int m = infraredId.size();
			for (int i = 0; i < m; i++) {
				long infrared = infraredId.get(i);
				if (infrared != 0)  r.addInfraredId(infrared);
			}
		}
		if (switchId != null && switchId.size() >0) {
			int m = switchId.size();
			for (int i = 0; i < m; i++) {
				long switchTouch = switchId.get(i);
				if (switchTouch != 0)  r.addSwitchId(switchTouch);
			}
		}

		PBMessage.ModifyDeviceGroupRequestCS ms = r.build();

		String protoName = PBMessage.ModifyDeviceGroupRequestCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, ms.toByteArray());
		RcTcpUtil.sendMsg(data);
	}

	/**删除组
	 * @param groudId
	 */
	public static void deleteGroup(long groudId){
		PBMessage.DeleteGroupRequestCS.Builder r = PBMessage.DeleteGroupRequestCS.newBuilder();
		r.setGroupId(groudId);

		PBMessage.DeleteGroupRequestCS cs = r.build();
		String protoName = PBMessage.DeleteGroupRequestCS.getDescriptor().getFullName();
		byte[] data = ProtoUtil.getProtoPackage(protoName, cs.toByteArray());
		RcTcpUtil.sendMsg(data);
	}







	/**添加组返回*/
	public static void addGroupResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException{
		readData(data, new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				if(protoName.equals(PBMessage.AddGroupRequestCS.getDescriptor().getFullName())){
					PBMessage.AddGroupRequestCS.Builder addr = PBMessage.AddGroupRequestCS.newBuilder().mergeFrom(message);
					PBMessage.AddGroupRequestCS addr_ = addr.build();
					String groupName = addr_.getGroupName();
					// The group id comes from the reply, since addGroup sends only a name.
					long groupId = addr_.getGroupId();
					GroupBean groupBean = new GroupBean();
					groupBean.setGroupId(groupId);
					groupBean.setGroupName(groupName);
					// A user whose acctid is 0 is treated like no user, and the first stored
					// user's account becomes the owner.
					if (UserManager.user != null && UserManager.user.getAcctid() != 0) {
						groupBean.setOwnerAcctid(UserManager.user.getAcctid());
					}else {
						groupBean.setOwnerAcctid(ManagerFactory.getUserManager().getFirst().getAcctid());
					}
					// A return of -1 from addOrUpdate is taken as failure and routed to onError;
					// any other count is success.
					int num = ManagerFactory.getGroupManager().addOrUpdate(groupBean);
					if (listener != null) {
						if (num != -1) {
							listener.onSuccess(groupBean);
						}else {
							listener.onError(groupBean);
						}
					}
				}else {
					LogUtils.e("HomeManangerController", "protoName = "+protoName);
				}
			}
		});

	}

	/**修改组回调*/
	public static void modifyGroupResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException{
		readData(data, new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				if(protoName.equals(PBMessage.ModifyGroupRequestCS.getDescriptor().getFullName())){
					PBMessage.ModifyGroupRequestCS modifyGroupRequestCS = PBMessage.ModifyGroupRequestCS.newBuilder().mergeFrom(message).build();
					String groupName = modifyGroupRequestCS.getNewGroupName();
					long groupId = modifyGroupRequestCS.getGroupId();
					//修改的是当前组时更新本地配置
					if (PreferenceUtil.getLong("groupId") == groupId) {
						PreferenceUtil.putLong("curGroupId", groupId);
						PreferenceUtil.putString("groupName", groupName);
					}
					GroupBean groupBean = new GroupBean();
					groupBean.setGroupId(groupId);
					groupBean.setGroupName(groupName);
					if (UserManager.user != null && UserManager.user.getAcctid() != 0) {
						groupBean.setOwnerAcctid(UserManager.user.getAcctid());
					}else {
						groupBean.setOwnerAcctid(ManagerFactory.getUserManager().getFirst().getAcctid());
					}
					// A fresh bean with only id, name and owner set is passed to addOrUpdate, and
					// -1 again selects onError.
					int num = ManagerFactory.getGroupManager().addOrUpdate(groupBean);
					if (listener != null) {
						if (num != -1) {
							listener.onSuccess(groupBean);
						}else {
							listener.onError(groupBean);
						}
					}
				}else {
					LogUtils.e("HomeManangerController", "protoName = "+protoName);
				}
			}
		});
	}

	/**
	 * Handles the delete-group reply by first repairing the current-group preferences and then
	 * removing the local row.
	 */
	public static void deleteGroupResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException{
		readData(data, new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				if(protoName.equals(PBMessage.DeleteGroupRequestCS.getDescriptor().getFullName())){
					PBMessage.DeleteGroupRequestCS.Builder r = PBMessage.DeleteGroupRequestCS.newBuilder().mergeFrom(message);
					PBMessage.DeleteGroupRequestCS cs = r.build();
					long resultGroud  = cs.getGroupId();
					// If the deleted group is the current one, the current-group preferences are
					// reset to the default house name with ids 0. A group with that default name
					// owned by the current account is then looked up to become the new current
					// group.
					if (PreferenceUtil.getLong("groupId") == resultGroud) {
						PreferenceUtil.putLong("curGroupId", 0);
						PreferenceUtil.putString("groupName", RuicherApplication.getInstance().getString(R.string.wodefangwu));
						PreferenceUtil.putInt("ownerAcctid", 0);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("groupName", RuicherApplication.getInstance().getString(R.string.wodefangwu));
						// The owner falls back to the first stored user, as in the other handlers.
						int ownerAcctid = (UserManager.user != null && UserManager.user.getAcctid() != 0)
								? UserManager.user.getAcctid()
								: ManagerFactory.getUserManager().getFirst().getAcctid();
						map.put("ownerAcctid", ownerAcctid);
						List<GroupBean> list = ManagerFactory.getGroupManager().getListByParams(map);
						// The first match supplies curGroupId and the owner; with no match,
						// curGroupId stays 0 and the stored name is blanked.
						if (list != null && list.size() > 0) {
							PreferenceUtil.putInt("ownerAcctid", ownerAcctid);
							PreferenceUtil.putLong("curGroupId", list.get(0).getGroupId());
						}else {
							PreferenceUtil.putLong("curGroupId", 0);
							PreferenceUtil.putString("groupName", "");
						}
					}
					// A group id of -1 in the reply is treated as failure: the local row is kept
					// and onError gets the message.
					if(resultGroud == -1){
						if(listener != null){
							listener.onError(cs);
						}
					}else{
						GroupBean groupBean = new GroupBean();
						groupBean.setGroupId(cs.getGroupId());
						if (UserManager.user != null && UserManager.user.getAcctid() != 0) {
							groupBean.setOwnerAcctid(UserManager.user.getAcctid());
						}else {
							groupBean.setOwnerAcctid(ManagerFactory.getUserManager().getFirst().getAcctid());
						}
						// The row is removed by id and owner; if del returns -1, the listener is
						// not called at all, neither onSuccess nor onError.
						int num = ManagerFactory.getGroupManager().del(groupBean);
						if (listener != null && num != -1) {
							listener.onSuccess(cs);
						}
					}
					
				}else {
					LogUtils.e("HomeManangerController", "protoName = "+protoName);
				}
			}
		});
	}



	/**修改组内设备回调*/
	public static void modifyDeviceGroupResponse(byte[] data, final DecodeListener listener) throws InvalidProtocolBufferException{
		readData(data, new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				if(protoName.equals(PBMessage.ModifyDeviceGroupRequestCS.getDescriptor().getFullName())){
					PBMessage.ModifyDeviceGroupRequestCS.Builder r = PBMessage.ModifyDeviceGroupRequestCS.newBuilder().mergeFrom(message);
					PBMessage.ModifyDeviceGroupRequestCS mR = r.build();
					// No local data changes here; the parsed message goes straight to the
					// listener, which must not be null since it is not checked.
					listener.onSuccess(mR);
				}else {
					LogUtils.e("HomeManangerController", "protoName = "+protoName);
				}
			}
		});
	}

}

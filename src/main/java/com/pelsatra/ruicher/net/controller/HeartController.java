/*
 * Sends the heartbeat and the reconnect request over the TCP link and reports heartbeat replies to
 * a listener. The static reConnectTime is kept between calls so that reconnect attempts go out at
 * least five seconds apart.
 */
package com.pelsatra.ruicher.net.controller;

import Network.PBNetwork;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.net.BaseController;
import com.pelsatra.ruicher.net.InitServer;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.net.tcp.RcTcpUtil;
import com.pelsatra.ruicher.util.ProtoUtil;
import com.pelsatra.ruicher.util.StringUtil;

public class HeartController extends BaseController{
	private static String TAG="HeartController";
	private static long reConnectTime = 0;//重连接时间
	
	/**发送心跳包*/
	public static void sendHeartThreadRequest(){
		// The heartbeat carries no fields; only its type name, packed with it, identifies it.
		PBNetwork.HeartBeatCS.Builder b = PBNetwork.HeartBeatCS.newBuilder();

		PBNetwork.HeartBeatCS bb = b.build();
		String protoName=PBNetwork.HeartBeatCS.getDescriptor().getFullName();

		byte[] data = ProtoUtil.getProtoPackage(protoName,bb.toByteArray());
		RcTcpUtil.sendMsg(data);
	}


	/**收到心跳包响应*/
	public static void HeartResponse(byte[] data ,final DecodeListener listener) throws InvalidProtocolBufferException {
		readData(data, new DecodeMsg() {
			@Override
			public void decodeProtoData(byte[] message, int resultCode,
					String protoName) throws InvalidProtocolBufferException {
				// A reply of any other type is ignored without logging, and the listener is called
				// without a null check, so callers must pass one.
				if(protoName.equals(PBNetwork.HeartBeatCS.getDescriptor()
						.getFullName())){
					listener.onSuccess("");
				}
			}
		});
	}
	
	/**发送断线重连接请求*/
	public static void sendRequestReConnectC(){
		// With reConnectTime at 10000 ms, a call at 13000 ms (gap 3000) returns here, while one at
		// 15000 ms (gap 5000) goes on. The starting value of 0 lets the first call through.
		if (System.currentTimeMillis() - reConnectTime < 5000) {
			LogUtils.e(TAG, "不得频繁发送断线重连请求！");
			return;
		}
		// Stamped before the checks below, so a call that sends nothing because no user is logged
		// in or auto-connect is running still starts a new five-second window.
		reConnectTime = System.currentTimeMillis();
		LogUtils.e(TAG, "断线重连发送时间为" + StringUtil.getDateStr2Second(System.currentTimeMillis()));
		try {
			if (UserManager.user != null && !InitServer.getInitServer().isIsAutoConnecting()) {
				PBNetwork.RequestReConnectC.Builder b = PBNetwork.RequestReConnectC.newBuilder();
				b.setId(UserManager.user.getAcctid());
				b.setReConnectPassport(UserManager.user.getConnectPassport());

				PBNetwork.RequestReConnectC r = b.build();
				String protoName=PBNetwork.RequestReConnectC.getDescriptor().getFullName();
				byte[] data = ProtoUtil.getProtoPackage(protoName,r.toByteArray());
				RcTcpUtil.sendMsg(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Netty inbound handler that rebuilds frames with a 4-byte length prefix from incoming byte[]
 * chunks and posts each finished frame to the main thread. There the frame goes to every listener
 * in CoreTcpUtil.listReadListener. Connect and close events are also posted to the main thread,
 * which broadcasts a status intent and updates CoreTcpUtil.isConnecting. The decode state in
 * receivePos, readData and headerRest carries over between reads. It is reset on channel active,
 * channel inactive and all-idle events. A reader-idle event closes the channel.
 */
package com.ixrelix.core.net.tcp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixrelix.core.app.CoreApplication;
import com.ixrelix.core.utils.LogUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.ArrayList;
import java.util.List;

public class CoreTcpHandler extends SimpleChannelInboundHandler<Object> {
	private final static String TAG = "CoreTcpHandler";
	private Context mContext;
	private Handler mHandler;
	private byte[] receiveData;
	private int receiveDataSize;
	private int receivePos;
	/**
	 * Buffer for the frame being assembled, sized from its header; once full it is handed to
	 * listeners and a new one is allocated for the next frame.
	 */
	private byte[] readData = null;
	/**
	 * A chunk too short to hold the 4-byte header, held back so the next chunk can be appended to
	 * it.
	 */
	private byte[] headerRest = null;
	private int curPos = 0;
	private long curTime = 0;
	private boolean isPackHeard = false;
	/**
	 * Upper bound of 1 MiB on a frame length; a larger or non-positive length causes the chunk to
	 * be dropped.
	 */
	private long maxReadSize = 1024 * 1024;

	protected CoreTcpHandler(Context context) {
		mContext = context;
		// Main-looper handler: what 0 carries a finished frame, what 1 means connected, what 2
		// means closed.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				super.handleMessage(m);
				switch (m.what) {
				case 0:
					synchronized (CoreTcpUtil.listReadListener) {
						// Iterating a copy lets readMsg call add/removeReadListener (the lock is
						// reentrant on this thread) without disturbing the loop.
						List<CoreTcpReadListener> listReadListener = new ArrayList<CoreTcpReadListener>();
						listReadListener.addAll(CoreTcpUtil.listReadListener);
						for (CoreTcpReadListener listener : listReadListener) {
							if (m != null && listener != null && m.obj != null) {
								listener.readMsg(m.obj);
							}
						}
					}

					break;
				case 1:
					Intent intent = new Intent();
					intent.setAction(CoreTcpUtil.TCP_STATUS_ACTIVE_ACTION);
					CoreApplication.getInstance().sendBroadcast(intent);
					CoreTcpUtil.isConnecting = true;
					if (CoreTcpUtil.address == null) {
						LogUtils.e(TAG, "建立链接成功端口未知");
					}
					break;
				case 2:
					Intent intent2 = new Intent();
					intent2.setAction(CoreTcpUtil.TCP_STATUS_CLOSE_ACTION);
					// Records when the connection closed.
					CoreTcpUtil.curTimestamp = System.currentTimeMillis();
					CoreApplication.getInstance().sendBroadcast(intent2);
					CoreTcpUtil.isConnecting = false;
					break;
				}
			}

		};
	}

	/**
	 * Reads bytes little-endian: byte i is shifted by 8*i, so {0x10,0,0,0} gives 16 and
	 * {0,0x01,0,0} gives 256; the & 0xFF keeps a byte such as -1 as 255 instead of sign-extending.
	 */
	public static int byteToInt(byte[] bRefArr) {
		int iOutcome = 0;
		byte bLoop;

		for (int i = 0; i < bRefArr.length; i++) {
			bLoop = bRefArr[i];
			iOutcome += (bLoop & 0xFF) << (8 * i);
		}

		return iOutcome;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
		// Earlier pipeline stages must deliver byte[]; any other type throws ClassCastException
		// here.
		byte[] bytes = (byte[]) msg;
		decode(bytes);
	}

	private void decode(byte[] bytes) {
		// A saved header fragment is put in front of this chunk, e.g. 2 held bytes plus a 5-byte
		// chunk become one 7-byte chunk.
		if (headerRest != null) {
			byte[] joined = new byte[headerRest.length + bytes.length];
			System.arraycopy(headerRest, 0, joined, 0, headerRest.length);
			System.arraycopy(bytes, 0, joined, headerRest.length, bytes.length);
			bytes = joined;
			headerRest = null;
		}

		// This chunk starts a new frame. If it holds fewer than the 4 header bytes, they are kept
		// until the rest of the header arrives. The chunk is
		// later copied from offset 0, so the header is stored in readData. That means protoLength
		// counts the header and listeners receive it too.
		if (receivePos == 0 || readData == null) {
			if (bytes.length < 4) {
				headerRest = bytes;
				return;
			}
			// 4-byte little-endian length header
			byte[] bLength = new byte[4];
			System.arraycopy(bytes, 0, bLength, 0, 4);
			int protoLength = byteToInt(bLength);
			LogUtils.e(TAG, "protoLength = " + protoLength);

			// On a bad length the whole chunk is dropped; receivePos stays 0, so the next chunk is
			// read as the start of a new frame.
			if (protoLength > maxReadSize || protoLength < 1) {
				receivePos = 0;
				readData = null;
				LogUtils.e(TAG, "异常的数据长度protoLength = " + protoLength);
				return;
			}
			readData = new byte[protoLength];
		}

		if (receivePos + bytes.length <= readData.length) {
			// 小包或者沾包中的一包或者是一包最后一包
			System.arraycopy(bytes, 0, readData, receivePos, bytes.length);
			receivePos += bytes.length;
			// Setting receivePos back to 0 makes the next chunk be parsed as a fresh header and
			// get a new readData, so the array already posted is not overwritten.
			if (receivePos == readData.length) {
				Message handlerMessage = new Message();
				handlerMessage.what = 0;
				handlerMessage.obj = readData;
				mHandler.sendMessage(handlerMessage);
				receivePos = 0;
			} else {
				LogUtils.e(TAG, "receivePos = " + receivePos + " readData.length = " + readData.length);
			}
		} else {
			// 沾包中的最后一包
			int mast = readData.length - receivePos;
			System.arraycopy(bytes, 0, readData, receivePos, mast);
			receivePos += mast;
			if (receivePos == readData.length) {
				Message handlerMessage = new Message();
				handlerMessage.what = 0;
				handlerMessage.obj = readData;
				mHandler.sendMessage(handlerMessage);
				receivePos = 0;
			}

			byte[] lastBytes = new byte[bytes.length - mast];
			System.arraycopy(bytes, mast, lastBytes, 0, lastBytes.length);
			decode(lastBytes);
		}

	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		Log.d(TAG, "Client active");
		// Decode state is cleared on each new connection, so a frame partly received on an earlier
		// connection is not continued.
		isPackHeard = true;
		super.channelActive(ctx);
		mHandler.sendEmptyMessage(1);
		receivePos = 0;
		readData = null;
		headerRest = null;
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Log.d(TAG, "Client close");
		isPackHeard = false;
		super.channelInactive(ctx);
		mHandler.sendEmptyMessage(2);
		receivePos = 0;
		readData = null;
		headerRest = null;
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		super.channelReadComplete(ctx);
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		super.userEventTriggered(ctx, evt);
		if (evt instanceof IdleStateEvent) {
			IdleStateEvent e = (IdleStateEvent) evt;
			// Closing fires channelInactive, which resets decode state and posts what 2.
			if (e.state().equals(IdleState.READER_IDLE)) {
				System.out.println("READER_IDLE");
				ctx.close();
			} else if (e.state().equals(IdleState.WRITER_IDLE)) {
				// writer idle is ignored
			} else if (e.state().equals(IdleState.ALL_IDLE)) {
				System.out.println("ALL_IDLE");
				// Unlike reader idle, the channel is not closed here; an inactive event is passed
				// on, what 2 is posted and decode state is cleared.
				isPackHeard = false;
				super.channelInactive(ctx);
				mHandler.sendEmptyMessage(2);
				receivePos = 0;
				readData = null;
				headerRest = null;
			}
		}
	}

}

package com.ixrelix.core.net.tcp;

import android.content.Context;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * Pipeline of each connection: idle detection, raw byte[] chunks in and out, and a fresh
 * CoreTcpHandler that rebuilds the frames.
 */
public class CoreTcpInitializer extends ChannelInitializer<Channel> {
	// Seconds without a read (closes the channel) and without any traffic (reported as closed).
	public static int readerIdleTime = 180;
	public static int allIdleTime = 240;
	private Context context;

	public CoreTcpInitializer(Context context) {
		this.context = context;
	}

	@Override
	protected void initChannel(Channel ch) throws Exception {
		ch.pipeline().addLast(new IdleStateHandler(readerIdleTime, 0, allIdleTime));
		ch.pipeline().addLast(new ByteArrayDecoder());
		ch.pipeline().addLast(new ByteArrayEncoder());
		ch.pipeline().addLast(new CoreTcpHandler(context));
	}
}

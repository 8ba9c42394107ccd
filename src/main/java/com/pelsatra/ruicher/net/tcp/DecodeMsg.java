package com.pelsatra.ruicher.net.tcp;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Gets the body of a decoded frame and its protocol name.
 */
public interface DecodeMsg {
	public void decodeProtoData(byte[] data, int length, String protoName) throws InvalidProtocolBufferException;
}

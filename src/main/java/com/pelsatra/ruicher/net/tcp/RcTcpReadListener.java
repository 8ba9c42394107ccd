package com.pelsatra.ruicher.net.tcp;

import com.ixrelix.core.net.tcp.CoreTcpReadListener;

/**
 * readMsg gets one whole received frame as byte[] (see CoreTcpHandler).
 */
public interface RcTcpReadListener extends CoreTcpReadListener {
}

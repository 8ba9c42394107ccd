package com.lib.smartlib.tcp.codec.base

import com.lib.smartlib.tcp.model.TcpMessage
import com.lib.smartlib.tcp.session.TcpSessionListener

/**
 * 一条到音乐云的 tcp 连接: onConnected 打开, onDisconnected 关闭
 */
interface TcpConnection : TcpSessionListener {
    /**
     * Writes one frame; false when there is no open session.
     */
    fun write(msg: TcpMessage, timeout: Long): Boolean
}

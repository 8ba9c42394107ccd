package com.lib.smartlib.tcp.codec

import com.lib.smartlib.tcp.codec.base.TcpConnection
import com.lib.smartlib.tcp.model.MessageType
import com.lib.smartlib.tcp.utils.FrameCodec
import com.lib.smartlib.tcp.utils.HexCodec

/**
 * 发送端: 把 命令码 + 文本 打成一帧 写到连接上
 * timeout: 写出等待的毫秒数
 */
class TcpClient(private val connection: TcpConnection, private val timeout: Long) {

    fun send(type: Int, data: String): Boolean {
        val msg = FrameCodec.createMessage(
            type, System.currentTimeMillis(), MessageType.DEVICE_MSG, HexCodec.encode(data)
        )
        return connection.write(msg, timeout)
    }

    /**
     * Stops the automatic reconnect and heartbeat, so the coming disconnect is final.
     */
    fun stop() {
        connection.setReconnect(false)
        connection.setHeartbeat(false)
    }
}

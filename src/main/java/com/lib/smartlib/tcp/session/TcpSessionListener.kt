/*
 * Declares what a TCP session exposes: connect, disconnect, message and error callbacks,
 * connection and activity queries, reconnect, heartbeat and timeout settings, retry count, config
 * loading that can throw JSONException, and callback registration.
 */
package com.lib.smartlib.tcp.session

import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.model.TcpMessage
import org.json.JSONException

/**
 * Tcp 会话 状态
 */
interface TcpSessionListener {
    fun onConnected()
    fun onDisconnected()
    fun onMessage(msg: TcpMessage)
    fun onError(code: Int)
    fun isConnected(): Boolean
    fun isActive(): Boolean
    fun setReconnect(enabled: Boolean)
    fun setHeartbeat(enabled: Boolean)
    fun getRetryCount(): Int
    fun setTimeout(secs: Int)
    @Throws(JSONException::class)
    fun readConfig()
    fun onDataSent(s: String, ts: Long)
    fun setCallback(cb: TcpCallback)
}

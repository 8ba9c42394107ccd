/*
 * Handles MINA service and session lifecycle events for a TcpSessionListener. Creating a session
 * triggers readConfig, closing a session only logs, and destroying a session logs the retry count
 * and may start the reconnect and error path. The service-level callbacks do nothing.
 */
package com.lib.smartlib.tcp.codec

import android.util.Log
import com.lib.smartlib.tcp.session.TcpSessionListener
import org.apache.mina.core.service.IoService
import org.apache.mina.core.service.IoServiceListener
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession
import org.json.JSONException

/**
 *
 *
 * @constructor 创建连接监听
 */
class ConnectionListener(private val minaTcpClient: TcpSessionListener) : IoServiceListener {
    override fun serviceActivated(service: IoService?) {
    }

    override fun serviceIdle(service: IoService?, idleStatus: IdleStatus?) {
    }

    override fun serviceDeactivated(service: IoService?) {
    }

    @Throws(JSONException::class)
    override fun sessionCreated(session: IoSession?) {
        Log.d("mina", "sessionCreated:" + session?.getId())
        minaTcpClient.readConfig()
    }

    override fun sessionClosed(session: IoSession?) {
        Log.d("mina", "sessionClosend:" + session?.getId())

    }

    override fun sessionDestroyed(session: IoSession?) {
        Log.d("mina", "sessionDestroyed:" + session?.getId())
        Log.d("mina", minaTcpClient.getRetryCount().toString())
        // Only an exact retry count of 103 sets reconnect, reports the disconnect and sends error
        // 30000. Any other count leaves destruction as logging only.
        if (minaTcpClient.getRetryCount() == 103) {
            minaTcpClient.setReconnect(true)
            minaTcpClient.onDisconnected()
            minaTcpClient.onError(30000)
        }

    }
}

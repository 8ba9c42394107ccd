package com.lib.smartlib

import com.lib.smartlib.callback.HttpCallback
import com.lib.smartlib.callback.MsgCallback
import com.lib.smartlib.tcp.Constants
import com.lib.smartlib.tcp.TcpConfig
import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.codec.DefaultTcpConnection
import com.lib.smartlib.tcp.codec.TcpClient
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 音乐云 入口: http 请求 (httpUrl + path) 与 tcp 帧 (TcpConfig.host:port)
 * Callbacks run on the worker or socket thread, never on the main thread.
 */
class HopeSDK private constructor() {
    private val callbacks = CopyOnWriteArrayList<MsgCallback>()
    private val connection = DefaultTcpConnection()
    private var client: TcpClient? = null

    init {
        connection.setCallback(object : TcpCallback {
            override fun onResult(id: Long, code: Int, text: String) {
                for (cb in callbacks) cb.onMsgReceive(id, code, text)
            }
        })
    }

    fun addMsgCallback(cb: MsgCallback) {
        if (!callbacks.contains(cb)) callbacks.add(cb)
    }

    fun removeMsgCallback(cb: MsgCallback) {
        callbacks.remove(cb)
    }

    /**
     * Sends one command frame; dropped when not connected.
     */
    fun tcpSend(code: Int, data: String) {
        client?.send(code, data)
    }

    /**
     * POSTs param (JSON) to httpUrl + path on a worker thread; a 200 answer goes to onSuccess, any
     * other answer or failure to onFailure.
     */
    fun httpSend(path: String, param: String, cb: HttpCallback?) {
        Thread {
            try {
                val body = post(path, param)
                if (body.first == HttpURLConnection.HTTP_OK) cb?.onSuccess(body.second) else cb?.onFailure(body.second)
            } catch (e: Exception) {
                cb?.onFailure(e.toString())
            }
        }.start()
    }

    internal fun post(path: String, param: String): Pair<Int, String> {
        val conn = URL(httpUrl + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = timeout.toInt()
            conn.readTimeout = timeout.toInt()
            conn.setRequestProperty("Content-Type", "application/json;charset=" + Constants.CHARSET_UT)
            conn.outputStream.use { it.write(param.toByteArray(charset(Constants.CHARSET_UT))) }
            val code = conn.responseCode
            val input = if (code < 400) conn.inputStream else conn.errorStream
            val text = input?.use { String(it.readBytes(), charset(Constants.CHARSET_UT)) } ?: ""
            return Pair(code, text)
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Opens the tcp link with the login token (blocking); true when connected.
     */
    internal fun connect(token: String): Boolean {
        disconnect()
        connection.onDataSent(token, timeout)
        client = TcpClient(connection, timeout)
        connection.onConnected()
        connection.setReconnect(true)
        return connection.isConnected()
    }

    internal fun disconnect() {
        client?.stop()
        client = null
        connection.onDisconnected()
    }

    companion object {
        /** Base address of the music cloud's http api. */
        @JvmStatic
        var httpUrl: String = "http://" + TcpConfig.host

        /** Connect, read and write timeout in ms. */
        @JvmStatic
        var timeout: Long = 10000L

        private val instance = HopeSDK()

        @JvmStatic
        fun getInstance(): HopeSDK = instance
    }
}

/*
 * Keeps one Mina session to TcpConfig.host:port. onDataSent must come first with the token and
 * timeout. onConnected then blocks, retrying connects, until a session opens and readConfig has
 * written the token frame and released the ready latch. Received frames reach onMessage as
 * TcpMessage through the codec filter. A close while active with reconnect on restarts
 * onConnected, and idle sessions send heartbeat frames while heartbeat is on.
 */
package com.lib.smartlib.tcp.codec

import android.util.Log
import com.lib.smartlib.tcp.Constants
import com.lib.smartlib.tcp.TcpConfig
import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.codec.base.TcpConnection
import com.lib.smartlib.tcp.model.MessageType
import com.lib.smartlib.tcp.model.TcpMessage
import com.lib.smartlib.tcp.utils.FrameCodec
import com.lib.smartlib.tcp.utils.HexCodec
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.apache.mina.core.service.IoHandlerAdapter
import org.apache.mina.core.session.IdleStatus
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.ProtocolCodecFilter
import org.apache.mina.transport.socket.nio.NioSocketConnector
import org.json.JSONObject

/**
 * Mina 连接 到 TcpConfig.host:port; 每个新会话先发送 token 帧, 收到的帧交给 TcpCallback
 */
class DefaultTcpConnection : IoHandlerAdapter(), TcpConnection {
    /**
     * Built lazily by connector() and reused for every connect attempt.
     */
    private var connector: NioSocketConnector? = null
    /**
     * Set and cleared on Mina's I/O thread, and read from caller threads by isConnected and write.
     */
    @Volatile private var session: IoSession? = null
    @Volatile private var active = false
    @Volatile private var reconnect = false
    private var heartbeat = false
    private var retries = 0
    private var idleSecs = 30
    private var authCode = ""
    private var timeout = 10000L
    private var callback: TcpCallback? = null
    /**
     * Replaced before each connect attempt; readConfig counts it down once the token frame is
     * written.
     */
    private var ready = CountDownLatch(1)

    private fun connector(): NioSocketConnector {
        var c = connector
        if (c == null) {
            c = NioSocketConnector()
            c.filterChain.addLast("codec", ProtocolCodecFilter(TcpCodecFactory()))
            c.handler = this
            c.addListener(ConnectionListener(this))
            c.sessionConfig.readBufferSize = TcpConfig.bufferSize
            connector = c
        }
        return c
    }

    /**
     * Opens the link and waits until the token frame is sent, blocking; while reconnect is on,
     * failed attempts repeat up to Constants.MAX_RETRY.
     */
    @Synchronized
    override fun onConnected() {
        active = true
        while (!isConnected() && active) {
            // A fresh latch per attempt, so a countdown from an earlier session cannot release
            // this wait.
            ready = CountDownLatch(1)
            val future = connector().connect(InetSocketAddress(TcpConfig.host, TcpConfig.port))
            future.awaitUninterruptibly(timeout)
            if (future.isConnected) {
                // Waits at most timeout ms for the token frame, then returns whether or not the
                // latch was released.
                ready.await(timeout, TimeUnit.MILLISECONDS)
                retries = 0
                return
            }
            future.cancel()
            // With reconnect off, the first failure gives up; with it on, the 103rd does. retries
            // stays at MAX_RETRY afterwards, so a later call without onDataSent gives up after one
            // failure.
            if (retries < Constants.MAX_RETRY) retries++
            if (!reconnect || retries >= Constants.MAX_RETRY) {
                onError(Constants.ERROR_DISCONNECTED)
                return
            }
            Thread.sleep(timeout)
        }
    }

    override fun onDisconnected() {
        active = false
        // active is cleared first, so the sessionClosed this close triggers starts no reconnect.
        session?.closeNow()
        session = null
    }

    override fun onMessage(msg: TcpMessage) {
        // The frame timestamp goes out as the id and the hex label is decoded to text; a missing
        // field throws here.
        callback?.onResult(msg.timestamp!!, msg.code!!, HexCodec.decode(msg.label!!))
    }

    override fun onError(code: Int) {
        Log.e("mina", "error:" + code)
    }

    override fun isConnected(): Boolean = session?.isConnected == true

    override fun isActive(): Boolean = active

    override fun setReconnect(enabled: Boolean) {
        reconnect = enabled
    }

    override fun setHeartbeat(enabled: Boolean) {
        heartbeat = enabled
    }

    override fun getRetryCount(): Int = retries

    override fun setTimeout(secs: Int) {
        idleSecs = secs
        session?.config?.setIdleTime(IdleStatus.BOTH_IDLE, secs)
    }

    /**
     * Sends the token frame on the new session.
     */
    override fun readConfig() {
        val json = JSONObject()
        json.put("token", authCode)
        // The token goes out as JSON, hex-encoded, in a SYSTEM_MSG frame with CODE_AUTH. With no
        // session nothing is written, but the latch is still released.
        session?.write(FrameCodec.createMessage(Constants.CODE_AUTH, System.currentTimeMillis(),
            MessageType.SYSTEM_MSG, HexCodec.encode(json.toString())))
        ready.countDown()
    }

    /**
     * Takes the token and the connect timeout (ms) for the next onConnected; a new token starts the
     * retry count afresh.
     */
    override fun onDataSent(s: String, ts: Long) {
        authCode = s
        timeout = ts
        retries = 0
    }

    override fun setCallback(cb: TcpCallback) {
        callback = cb
    }

    override fun write(msg: TcpMessage, timeout: Long): Boolean {
        // true means the frame was handed to Mina, not that it reached the server.
        val s = session ?: return false
        // TcpCodecFactory's encoder flushes the frame itself, so Mina never completes this request's
        // own future: waiting on it would only stall the caller for the whole timeout.
        s.write(msg)
        return true
    }

    override fun sessionCreated(session: IoSession) {
        this.session = session
        session.config.setIdleTime(IdleStatus.BOTH_IDLE, idleSecs)
    }

    override fun sessionClosed(session: IoSession) {
        // The identity check keeps a late close of an old session from clearing a newer one.
        if (this.session === session) this.session = null
        // Runs on a new thread, because onConnected blocks and sleeps and would otherwise hold
        // Mina's I/O thread.
        if (active && reconnect) Thread { onConnected() }.start()
    }

    override fun sessionIdle(session: IoSession, status: IdleStatus) {
        if (heartbeat) {
            session.write(FrameCodec.createMessage(Constants.CODE_HEARTBEAT, System.currentTimeMillis(),
                MessageType.SYSTEM_MSG, HexCodec.encode("{}")))
        }
    }

    override fun messageReceived(session: IoSession, message: Any) {
        onMessage(message as TcpMessage)
    }

    override fun exceptionCaught(session: IoSession, cause: Throwable) {
        Log.e("mina", "exception:" + cause)
        session.closeNow()
    }
}

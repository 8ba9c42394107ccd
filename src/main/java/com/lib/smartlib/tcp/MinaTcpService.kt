/*
 * Runs a TCP connection inside an Android bound service, with the connection work moved onto its
 * own background thread. Callers bind through LocalBinder, then call setCallback, setReconnect and
 * connect. connect wraps the single shared DefaultTcpConnection in a new TcpClient and posts a
 * start message. ServiceHandler then calls onConnected or onDisconnected on the background looper.
 * A connectivity receiver posts a restart when the network comes back while the connection is
 * active but not connected. onCreate starts the thread and registers the receiver, and onDestroy
 * undoes both.
 */
package com.lib.smartlib.tcp

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import com.lib.smartlib.tcp.callback.TcpCallback
import com.lib.smartlib.tcp.codec.DefaultTcpConnection
import com.lib.smartlib.tcp.codec.TcpClient
import com.lib.smartlib.tcp.codec.base.TcpConnection
import java.lang.ref.WeakReference

class MinaTcpService:Service() {
    /**
     * Created once per service instance, so every bind gets the same binder.
     */
    private val binder: IBinder = LocalBinder()
    /**
     * Stays null until connect and is set back to null by stop, so send is a no-op before connect
     * and after stop.
     */
    private var client: TcpClient? = null

    /*** 请求消息 */
    private val startWhat = 101

    /*** 删除指令*/
    private val stopWhat = 102

    /*** 重启*/
    private val restartWhat = 103

    /*** 处理Service的事件 */
    private var handler: ServiceHandler? = null
    private var handlerThread: HandlerThread? = null
    /**
     * Shared by the callback, the heartbeat flag, each TcpClient, the handler messages and the
     * receiver. It outlives the clients, because connect builds a new client around this same
     * object.
     */
    private val connection: TcpConnection = DefaultTcpConnection()


    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private val networkReceiver = NetworkStateReceiver()
    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        startThread("MinaTcpClient")
        registerNetworkReceiver()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Asks the system to recreate the service after it is killed; the intent itself is
        // ignored.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // stop runs before quitThread so its stop message is posted while the handler still
        // exists.
        stop()
        quitThread()
        unregisterReceiver(networkReceiver)
    }

    private fun startThread(name: String) {
        handlerThread = HandlerThread(name, Process.THREAD_PRIORITY_FOREGROUND)
        handlerThread?.start()
        // Reading looper waits until the started thread has created its looper, so the handler is
        // never built on a null looper.
        val looper = handlerThread!!.looper
        handler = ServiceHandler(looper)
    }

    private fun registerNetworkReceiver() {
        val filter = IntentFilter()
        // All three actions reach the receiver, but onReceive acts only on CONNECTIVITY_CHANGE and
        // ignores the two wifi actions.
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED") //wifi
        filter.addAction("android.net.wifi.STATE_CHANGE") // wifi改变
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkReceiver, filter)
    }

    private fun quitThread() {
        if (handlerThread != null) {
            if (!handlerThread!!.isInterrupted) {
                try {
                    handlerThread?.quit()
                    handlerThread?.interrupt()
                } catch (e: SecurityException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun stop(){
        // Runs four steps in order: the connection gets a timeout of 101, the client is stopped, a
        // disconnect is posted to the handler thread, and the reference is cleared.
        connection.setTimeout(101)
        client?.stop()
        handler?.sendEmptyMessage(stopWhat)
        client = null
    }

    fun send(type:Int,data:String){
        client?.send(type, data)
    }

    fun setCallback(tcpCallback:TcpCallback){
        connection.setCallback(tcpCallback)
    }

    fun connect(authCode:String,timeout:Long){
        // The auth code and timeout go to the shared connection before the new client wraps it.
        connection.onDataSent(authCode,timeout)
        client = TcpClient(connection, timeout)
        // Removing any pending start first leaves at most one start message queued, so rapid
        // repeated connect calls collapse into one.
        handler?.removeMessages(startWhat)
        handler?.sendEmptyMessage(startWhat)
    }

    fun setReconnect(reconnect:Boolean){
        connection.setHeartbeat(reconnect)
    }


    //广播接收,监听wifi状态
    inner class NetworkStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("android.net.conn.CONNECTIVITY_CHANGE" == action) {
                // A restart is posted only when all of these hold: the extra is present, the state
                // is CONNECTED and available, and the type is wifi or mobile. For example, wifi
                // returning while isActive is true and isConnected is false queues exactly one
                // restart.
                val info = intent.getParcelableExtra<NetworkInfo>("networkInfo")
                if (info != null) { //wifi状态改变 ,但是wifi不一定连接上了
                    Log.e("Connected", "网络连接可用")
                    if (NetworkInfo.State.CONNECTED == info.state && info.isAvailable) {
                        Log.e("Connected", "isConnected:available")
                        if (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_MOBILE) {
                            Log.e(
                                "Connected",
                                "mina status:" + connection.isConnected() + " " + connection.isActive()
                            )
                            if (!connection.isConnected()&&connection.isActive()&&null != handler) {
                                Log.e("Connected","mina connect start")
                                handler!!.removeMessages(restartWhat)
                                handler!!.sendEmptyMessage(restartWhat)
                            }
                        } else {
                            Log.e("Connected", "isConnected:false")
                        }
                    } else {
                        Log.e("Connected", "isConnected:false")
                    }
                }
            }
        }
    }

    /**
     * Start, stop and restart run here, off the main thread. Only send calls the client directly
     * on the caller's thread.
     */
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg?.what == startWhat) {  //开启新连接
                // Start is skipped when already connected or when getRetryCount returns 103.
                if(!connection.isConnected()&&connection.getRetryCount()!=103){
                    Log.e("TAG","minaTcpClient start")
                    connection.onConnected()
                }
            } else if (msg?.what == stopWhat) {//删除指令
                connection.onDisconnected()
            }else if(msg?.what == restartWhat){
                if(!connection.isConnected()&&connection.getRetryCount()!=103){
                    Log.e("TAG","minaTcpClient restart")
                    // Restart disconnects first and then connects, under the same guard as start.
                    connection.onDisconnected()
                    connection.onConnected()
                }
            }
        }
    }

    inner class LocalBinder : Binder() {
        /**
         * The weak reference keeps a held binder from pinning the service. The service getter
         * throws if the service has already been collected.
         */
        private val serviceRef = WeakReference(this@MinaTcpService)

        val service: MinaTcpService
            get() = serviceRef.get()!!
    }


}

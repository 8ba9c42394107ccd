/*
 * Repaints every placed WidgetControl widget once a second from a timer, using the name, icon
 * resource and curStatus values stored in PreferenceUtil. onCreate creates the Timer and its
 * TimerTask and schedules them, and onDestroy cancels both and clears the fields. The widget
 * therefore refreshes only while the service runs. WidgetControl starts the service when the
 * widget is enabled or tapped, and stops it when the widget is disabled.
 */
package com.pelsatra.ruicher.widget

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.widget.RemoteViews
import com.ixrelix.core.utils.PreferenceUtil
import com.pelsatra.ruicher.R
import com.pelsatra.ruicher.util.StringUtil
import java.util.Timer
import java.util.TimerTask

class UpdateWidgetService : Service() {

    /**
     * Both fields are set in onCreate and released in onDestroy, and the !! calls in onDestroy
     * rely on onCreate having run first.
     */
    private var timer: Timer? = null
    private var task: TimerTask? = null

    /**
     * The service is only started and never bound, so any bind attempt throws.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                // Parity picks the look below: 0 is even and gives white text on bg_item_socket,
                // while 1 is odd and gives the close colours.
                val random = PreferenceUtil.getInt("curStatus")
                val nameStr = PreferenceUtil.getString("remoteViews_name")
                val rid = PreferenceUtil.getInt("remoteViews_rid")
                PreferenceUtil.getString("remoteViews_code")
                PreferenceUtil.getInt("remoteViews_clas")
                val views = RemoteViews(packageName, R.layout.widget_control)
                // When no name is stored, the layout's default icon stays and a placeholder label
                // is shown.
                if (!StringUtil.isEmpty(nameStr)) {
                    views.setTextViewText(R.id.item_control_name, nameStr)
                    views.setImageViewResource(R.id.item_control_logo, rid)
                } else {
                    views.setTextViewText(R.id.item_control_name, "无快捷设备")
                }
                if (random % 2 == 0) {
                    views.setTextColor(R.id.item_control_name, resources.getColor(R.color.white))
                    views.setImageViewResource(R.id.widget_bg, R.color.bg_item_socket)
                } else {
                    views.setTextColor(R.id.item_control_name, resources.getColor(R.color.bg_item_close_text))
                    views.setImageViewResource(R.id.widget_bg, R.color.bg_item_close)
                }
                // Updating by ComponentName replaces the views of every placed instance of the
                // provider in one call.
                val me = ComponentName(this@UpdateWidgetService, WidgetControl::class.java)
                val awm = AppWidgetManager.getInstance(applicationContext)
                awm.updateAppWidget(me, views)
            }
        }
        // A delay of 0 draws immediately, then the task repeats every 1000 ms on the timer's own
        // background thread.
        timer!!.schedule(task!!, 0, 1000)
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer!!.cancel()
        task!!.cancel()
        timer = null
        task = null
    }
}

/*
 * Provides the home screen widget: it fills the shortcut device view from stored preferences,
 * wires its click targets, and keeps UpdateWidgetService running while the widget is enabled.
 * onUpdate builds a single RemoteViews and pushes it to each widget id. A tap on the logo panel
 * comes back as a broadcast to onReceive, which flips curStatus and starts the service so the next
 * timer repaint shows the new state. A tap on the name opens SplashActivity instead. Enabling
 * starts the service and disabling stops it.
 */
package com.pelsatra.ruicher.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.ixrelix.core.utils.PreferenceUtil
import com.pelsatra.ruicher.R
import com.pelsatra.ruicher.activity.SplashActivity
import com.pelsatra.ruicher.util.LogUtils
import com.pelsatra.ruicher.util.StringUtil
import com.pelsatra.ruicher.util.Utils

class WidgetControl : AppWidgetProvider() {

    /**
     * Every field starts out null.
     */
    class ListItemView {
        var dscPanel: LinearLayout? = null
        var logo: ImageView? = null
        var logoOffline: ImageView? = null
        var logoPanel: RelativeLayout? = null
        var name: TextView? = null
        var value: TextView? = null
        var unit: TextView? = null
        var time: ImageView? = null
        var waring: ImageView? = null
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        LogUtils.e(TAG, "更新桌面小部件")
        val views = RemoteViews(context.packageName, R.layout.widget_control)
        // These parts of the shared layout are hidden, so the widget shows only the logo, the name
        // and the background.
        views.setViewVisibility(R.id.item_control_logo_offline, View.GONE)
        views.setViewVisibility(R.id.item_control_value, View.GONE)
        views.setViewVisibility(R.id.item_control_unit, View.GONE)
        views.setViewVisibility(R.id.item_icon_waring, View.GONE)
        // The broadcast built here carries no action, and that is what lets it pass the filter in
        // onReceive and flip curStatus.
        views.setOnClickPendingIntent(R.id.item_logo_panel, getPendingIntent(context, R.id.item_logo_panel))
        val intent = Intent(context, SplashActivity::class.java)
        intent.action = CLICK_ACTION
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for this intent and
        // refreshes it on each update.
        val openActivity2Pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.item_control_name, openActivity2Pending)
        val nameStr = PreferenceUtil.getString("remoteViews_name")
        val rid = PreferenceUtil.getInt("remoteViews_rid")
        PreferenceUtil.getString("remoteViews_code")
        val clas = PreferenceUtil.getInt("remoteViews_clas")
        // This is the same fallback as in the service: with no stored name, the default icon stays
        // and a placeholder label is shown.
        if (!StringUtil.isEmpty(nameStr)) {
            views.setTextViewText(R.id.item_control_name, nameStr)
            views.setImageViewResource(R.id.item_control_logo, rid)
            Utils.getBgColor(clas)
        } else {
            views.setTextViewText(R.id.item_control_name, "无快捷设备")
        }
        // The same RemoteViews instance is sent to every id, so all placed widgets look identical.
        for (i in appWidgetIds.indices) {
            val appWidgetId = appWidgetIds[i]
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }


    override fun onEnabled(context: Context) {
        // 启动小部件更新服务
        val start_sv = Intent(context, UpdateWidgetService::class.java)
        context.startService(start_sv)
    }

    override fun onDisabled(context: Context) {
        // 停止小部件更新服务
        val stop_sv = Intent(context, UpdateWidgetService::class.java)
        context.stopService(stop_sv)
    }

    /**
     * A click broadcast that reaches this method flips curStatus, then the service is started so its
     * next tick redraws.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        val action = intent?.action
        // A null action (the logo panel's broadcast) or CLICK_ACTION goes on. Any other action
        // returns here, including the standard widget broadcasts that super has already dispatched
        // to onUpdate, onEnabled or onDisabled.
        if (action != null && action != CLICK_ACTION) return
        LogUtils.e(TAG, "单击桌面快捷方式")
        val random = PreferenceUtil.getInt("curStatus")
        // The toggle turns 0 into 1 and turns any other value, including 1, into 0.
        if (random == 0) {
            PreferenceUtil.putInt("curStatus", 1)
        } else {
            PreferenceUtil.putInt("curStatus", 0)
        }
        val start_sv = Intent(context, UpdateWidgetService::class.java)
        context?.startService(start_sv)
    }

    fun getPendingIntent(context: Context, resID: Int): PendingIntent? {
        val intent = Intent()
        intent.setClass(context, WidgetControl::class.java)
        // The data URI makes the intent distinct for each resource id, because PendingIntent
        // matching compares data but ignores extras.
        intent.setData(Uri.parse("id:" + resID))
        return PendingIntent.getBroadcast(context, 0, intent, 0)
    }

    companion object {
        val TAG = "WidgetControl"
        val CLICK_ACTION = "com.pelsatra.ruicher.widget.action.CLICK"

        internal fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

            // This acts only when the given id equals the panel's view id. It then attaches a
            // CLICK_ACTION broadcast that uses that id as its request code.
            if (appWidgetId == R.id.item_logo_panel) {
                val views = RemoteViews(context.packageName, R.layout.widget_control)

                val intent = Intent(CLICK_ACTION)
                val pendingIntent = PendingIntent.getBroadcast(context, R.id.item_logo_panel, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                views.setOnClickPendingIntent(R.id.item_logo_panel, pendingIntent)
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }

    }
}

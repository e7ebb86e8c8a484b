/*
 * Provides a bound service that owns one floating icon view. Clients bind, get the service through
 * LocalBinder, and must call createFloating before the other methods. Until then, hide, show,
 * release and isFloatingHidden do nothing and return null.
 */
package cn.elrero.gamesdk.core.impl.floating

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class FloatingCenterService : Service() {

    private var floatingView: FloatIconView? = null

    /**
     * Each bind returns a new LocalBinder, and every one points to this same service.
     */
    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 隐藏浮动
     */
    fun hideFloating() = floatingView?.hide()

    /**
     * 显示浮动
     */
    fun showFloating() = floatingView?.show()

    /**
     * 创建浮动
     */
    fun createFloating(activity: Activity, url: String) {
        // Replaces any earlier view reference, so later calls act only on the newest view.
        floatingView = FloatIconView(activity, url)
    }

    /**
     * 释放浮动
     */
    fun releaseFloating() = floatingView?.release()

    /**
     * 当前的浮动是否已被隐藏
     */
    fun isFloatingHidden() = floatingView?.isImageHidden

    /**
     * 获取服务实例的 Binder
     */
    inner class LocalBinder : Binder() {
        fun getService() = this@FloatingCenterService
    }
}

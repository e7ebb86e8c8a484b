/*
 * Keeps one floating-button controller for the whole process. It starts and binds
 * FloatingCenterService, and once the connection arrives it asks the bound service to create the
 * floating view for the stored activity and URL. After that, hide, recall and destroy calls go to
 * the service, and a shake listener brings a hidden button back for a logged-in user. Until start
 * runs, the service reference is null and the other calls do nothing. destroy clears the
 * initialized flag so start can run again.
 */
package cn.elrero.gamesdk.core.impl.floating

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Vibrator
import android.text.TextUtils
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.base.utils.SensorManagerHelper
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.evmevex.support.hawkeye.ToastUtils
import java.lang.ref.WeakReference

class FloatingCenterServiceManager private constructor() {

    private var service: FloatingCenterService? = null

    private lateinit var activity: Activity

    private lateinit var activityRef: WeakReference<Activity>

    private var serviceIntent: Intent? = null
    private var initialized = false
    private var sensorManagerHelper: SensorManagerHelper? = null

    private var url = ""

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The binder is cast to the service's local binder, so the service must run in this
            // process. The floating view is created here because the service is only reachable
            // once binding completes.
            this@FloatingCenterServiceManager.service = (service as FloatingCenterService.LocalBinder).getService()
            // Needs the activity given to start to still be reachable; if the weak reference has
            // been cleared, the !! throws.
            this@FloatingCenterServiceManager.service?.createFloating(activityRef.get()!!, url)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    fun start(activity: Activity, url: String) {
        // Only the first call after construction or after destroy does anything. Later calls only
        // log, so their activity and URL are ignored.
        if (!initialized) {
            this.activity = activity
            activityRef = WeakReference(activity)
            this.url = url
            val intent = Intent(activity.applicationContext, FloatingCenterService::class.java)
            serviceIntent = intent
            // Starting the service as well as binding it keeps it running apart from the binding
            // until destroy calls stopService.
            activity.applicationContext.startService(intent)
            activity.applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)

            sensorManagerHelper = SensorManagerHelper(activity)
            sensorManagerHelper?.setOnShakeListener(object : SensorManagerHelper.OnShakeListener {
                override fun onShake() {
                    //显示浮标界面
                    if (service?.isFloatingHidden() == true && !TextUtils.isEmpty(SdkLoginInfo.instance.openId)) {
                        // recallFloat checks openId and the backend float switch again; if the
                        // switch is off it hides the button, yet the toast and vibration below
                        // still run.
                        recallFloat()
                        ToastUtils.toastInfo(activity,"浮标已回归")
                        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        vibrator.vibrate(200)
                    }
                }
            })

            initialized = true
        } else {
           Logger.i("浮标服务已经初始化")
        }
    }

    /**
     * Yields null and does nothing while no service is bound.
     */
    fun hideFloat(): Unit? {
        return service?.hideFloating()
    }

    fun destroy() {
        sensorManagerHelper?.stop()
        sensorManagerHelper = null
        service?.releaseFloating()
        // The sensor and floating view are released before this check, so they are handled even
        // without start. The return guards activityRef, which is lateinit and unset until start
        // runs.
        if (!initialized) return
        // Unbind and stop go through the remembered activity's application context. If that
        // activity has been collected, both steps are skipped.
        activityRef.get()?.let {
            it.applicationContext.unbindService(serviceConnection)
            serviceIntent?.let { intent -> it.applicationContext.stopService(intent) }
        }
        activityRef.clear()
        initialized = false
    }

    fun recallFloat(): Unit? {
        // Shows the button only when an openId exists and isSdkFloatOn equals 1. Any other case,
        // including a missing init bean, hides it.
        return if (!TextUtils.isEmpty(SdkLoginInfo.instance.openId) && SdkBackgroundInfo.getInstance().initBean?.isSdkFloatOn == 1)
            service?.showFloating()
        else {
            hideFloat()
        }
    }

    companion object {
        /**
         * Created on first access under a lock; the private constructor leaves this as the only
         * instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FloatingCenterServiceManager()
        }
    }
}

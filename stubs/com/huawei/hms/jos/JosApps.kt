// Stand-in for Huawei HMS JOS (JosApps, AppParams, the app update client). Init succeeds unless a
// test sets JosApps.initFailure; the update check answers "no update" unless a test sets
// JosApps.availableUpdate; the update dialog shown is kept in AppUpdateClient.shownUpdate.
package com.huawei.hms.jos

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack

fun interface AntiAddictionCallback {
    fun onExit()
}

class AppParams(val params: AccountAuthParams, val antiAddictionCallback: AntiAddictionCallback)

class JosAppsClient(private val activity: Activity) {
    fun init(appParams: AppParams): Task<Void> {
        JosApps.initParams = appParams
        return JosApps.initFailure?.let { Task.failure<Void>(it) } ?: Task.success(null)
    }
}

class AppUpdateClient {
    fun checkAppUpdate(context: Context, callback: CheckUpdateCallBack) {
        val update = JosApps.availableUpdate
        // status 7: a newer version exists; 3: no update
        val intent = Intent().putExtra("status", if (update != null) 7 else 3)
        if (update != null) intent.putExtra("updatesdk_update_info", update)
        callback.onUpdateInfo(intent)
    }

    /**
     * Only records the info here, ignoring the context and forceUpdate, whereas the update SDK
     * shows its update dialog.
     */
    fun showUpdateDialog(context: Context, info: ApkUpgradeInfo, forceUpdate: Boolean) {
        shownUpdate = info
    }

    companion object {
        /** The update whose dialog was shown last. */
        var shownUpdate: ApkUpgradeInfo? = null
    }
}

object JosApps {
    var initParams: AppParams? = null

    /** Set by a test: init fails with it. */
    var initFailure: Exception? = null

    /** A newer version the store offers; null: the app is up to date. */
    var availableUpdate: ApkUpgradeInfo? = null

    @JvmStatic
    fun getJosAppsClient(activity: Activity) = JosAppsClient(activity)

    @JvmStatic
    fun getAppUpdateClient(activity: Activity) = AppUpdateClient()
}

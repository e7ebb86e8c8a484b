// Stand-in for the Bilibili game SDK (GSCPubCommon). Init needs all four ids; sign-in answers with
// an account made from the app id and package name, or fails as cancelled when a test sets
// cancelLogin; pay answers cancelled unless a test sets paid; the exit prompt answers "exit";
// heartbeat, online state and role reports are kept. switchAccount and forceExit are the SDK's
// own events (the player switching account, the SDK ending the game).
package com.gsc.pub

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bsgamesdk.android.callbacklistener.AccountCallBackListener
import com.bsgamesdk.android.callbacklistener.BSGameSdkError
import com.bsgamesdk.android.callbacklistener.CallbackListener
import com.bsgamesdk.android.callbacklistener.ExitCallbackListener
import com.bsgamesdk.android.callbacklistener.InitCallbackListener
import com.bsgamesdk.android.callbacklistener.OrderCallbackListener

class GSCPubCommon private constructor() {
    var appId = ""
    var heartRunning = false
    var online = false
    var uid = ""

    /** Role events received, oldest first ("create …", "zone …"). */
    val roleEvents = mutableListOf<String>()

    /** Set by a test: the next sign-in is cancelled. */
    var cancelLogin = false

    /** Set by a test: payments are paid. */
    var paid = false

    private var packageName = ""
    private var exitListener: ExitCallbackListener? = null
    private var accountListener: AccountCallBackListener? = null

    fun init(activity: Activity, merchantId: String, appId: String, serverId: String, appKey: String,
             callback: InitCallbackListener, exitListener: ExitCallbackListener) {
        if (listOf(merchantId, appId, serverId, appKey).any { it.isEmpty() }) {
            callback.onFailed()
            return
        }
        this.appId = appId
        this.packageName = activity.packageName
        this.exitListener = exitListener
        callback.onSuccess()
    }

    fun setAccountListener(listener: AccountCallBackListener) {
        accountListener = listener
    }

    /**
     * No sign-in page is shown, and the answer comes before login returns, unlike the Bilibili
     * SDK, where the player signs in first.
     */
    fun login(callback: CallbackListener) {
        if (cancelLogin || appId.isEmpty()) {
            callback.onFailed(BSGameSdkError(-1, "login cancelled"))
            return
        }
        uid = ((appId + packageName).hashCode().toLong() and 0xffffffL).toString()
        callback.onSuccess(Bundle().apply {
            putString("uid", uid)
            putString("username", "bili_$uid")
            putString("access_token", "bili-token-$uid")
        })
    }

    fun logout(callback: CallbackListener) {
        uid = ""
        callback.onSuccess(Bundle())
    }

    /**
     * Every argument but outTradeNo is ignored here: no order is checked or charged, unlike the
     * Bilibili SDK, which takes payment through its own pages.
     */
    fun pay(uid: Long, username: String, roleName: String, serverId: String, totalFee: Int, gameMoney: Int,
            outTradeNo: String, subject: String, body: String, extensionInfo: String, notifyUrl: String,
            sign: String, callback: OrderCallbackListener) {
        if (paid) callback.onSuccess(outTradeNo, "bs-$outTradeNo")
        else callback.onFailed(outTradeNo, BSGameSdkError(-2, "pay cancelled"))
    }

    fun exit(listener: ExitCallbackListener) {
        listener.onExit()
    }

    fun startHeart(activity: Activity) { heartRunning = true }
    fun stopHeart(activity: Activity) { heartRunning = false }
    fun appOnline(activity: Activity) { online = true }
    fun appOffline(activity: Activity) { online = false }
    fun appDestroy(activity: Activity) { online = false }

    fun createRole(roleName: String, roleId: String) {
        roleEvents.add("create $roleId $roleName")
    }

    fun notifyZone(serverId: String, serverName: String, roleId: String, roleName: String) {
        roleEvents.add("zone $serverId $roleId $roleName")
    }

    /** The player switches account in the SDK's own pages. */
    fun switchAccount() {
        uid = ""
        accountListener?.onAccountInvalid()
    }

    /** The SDK ends the game (e.g. play time used up). */
    fun forceExit() {
        exitListener?.onExit()
    }

    companion object {
        private val common = GSCPubCommon()
        var application: Application? = null

        @JvmStatic
        fun applicationAttach(application: Application) {
            this.application = application
        }

        @JvmStatic
        fun getInstance() = common
    }
}

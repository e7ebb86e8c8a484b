// Stand-in for the OPPO game-center SDK (GameCenterSDK). Sign-in makes an account from the app
// secret, package name and the device's OPPO account, or is cancelled when a test sets cancelLogin;
// user info is made from the token and ssoid asked with; pay answers cancelled
// unless a test sets paid; the exit prompt answers "exit"; role reports are kept.
package com.nearme.game.sdk

import android.app.Activity
import android.content.Context
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.callback.GameExitCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam
import org.json.JSONObject

class GameCenterSDK private constructor(private val appSecret: String, private val context: Context) {
    private var ssoid = ""
    private var token = ""

    /** Role reports received, oldest first. */
    val reports = mutableListOf<ReportUserGameInfoParam>()

    fun doLogin(activity: Activity, callback: ApiCallback) {
        if (cancelLogin) {
            callback.onFailure("login cancelled", 1004)
            return
        }
        ssoid = Integer.toHexString((appSecret + context.packageName + account).hashCode())
        token = "tk-$ssoid"
        callback.onSuccess("login success")
    }

    fun doGetTokenAndSsoid(callback: ApiCallback) {
        if (ssoid.isEmpty()) callback.onFailure("not logged in", 1003)
        else callback.onSuccess(JSONObject().put("token", token).put("ssoid", ssoid).toString())
    }

    fun doGetUserInfo(param: ReqUserInfoParam, callback: ApiCallback) {
        if (param.ssoid != ssoid || param.token != token) callback.onFailure("bad token", 1006)
        else callback.onSuccess(JSONObject().put("ssoid", param.ssoid).put("token", param.token)
            .put("userName", "oppo_${param.ssoid}").toString())
    }

    fun doPay(activity: Activity, payInfo: PayInfo, callback: ApiCallback) {
        if (paid) callback.onSuccess("paid ${payInfo.order}") else callback.onFailure("pay cancelled", 1004)
    }

    /**
     * Answers at once with no dialog, whereas the real SDK first shows its exit prompt and calls
     * exitGame only when the player confirms.
     */
    fun onExit(activity: Activity, callback: GameExitCallback) {
        callback.exitGame()
    }

    fun doReportUserGameInfoData(param: ReportUserGameInfoParam, callback: ApiCallback) {
        reports.add(param)
        callback.onSuccess("report ok")
    }

    companion object {
        private var sdk: GameCenterSDK? = null

        /** The OPPO account signed in on the device; a test may set another player. */
        var account = "player"

        /** Set by a test: the next sign-in is cancelled. */
        var cancelLogin = false

        /** Set by a test: payments are paid. */
        var paid = false

        @JvmStatic
        fun init(appSecret: String, context: Context) {
            sdk = GameCenterSDK(appSecret, context.applicationContext)
        }

        /** Throws before init, as the SDK does. */
        @JvmStatic
        fun getInstance(): GameCenterSDK = sdk ?: throw IllegalStateException("GameCenterSDK.init not called")
    }
}

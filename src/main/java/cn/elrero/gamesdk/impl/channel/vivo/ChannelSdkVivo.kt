/*
 * Connects the game SDK's channel interfaces to the vivo union SDK: login, logout, payment, the
 * exit dialog and role reporting. Calls must come in order: initApplication reads the app id and
 * starts the vivo SDK, onRequestAgreement records consent, and initialize registers the single
 * account listener. That listener answers whichever callbacks login and logout last stored and
 * keeps the openid that charge later sends with each order.
 */
package cn.elrero.gamesdk.impl.channel.vivo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.internal.IAgreement
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.IRoleData
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.JsonUtils

import com.vivo.unionsdk.open.VivoAccountCallback
import com.vivo.unionsdk.open.VivoConfigInfo
import com.vivo.unionsdk.open.VivoExitCallback
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoRoleInfo
import com.vivo.unionsdk.open.VivoUnionSDK

import org.json.JSONObject

class ChannelSdkVivo : IChannel, IAgreement, IApplication, IRoleData {
    /**
     * Filled once in initApplication and sent with every payment; it stays empty when the manifest
     * has no app_id entry.
     */
    private var appid: String = ""
    /**
     * Set on a successful login and cleared on logout; charge passes it as the external user id,
     * so a charge made before login sends an empty value.
     */
    private var openid: String = ""

    /**
     * Replaced on each login call and read only by the account listener from initialize, so a
     * login result arriving before any login call reaches no one.
     */
    private var loginCallback: IImplCallback? = null
    private var logoutCallback: IImplCallback? = null

    /**
     * Must be set through onRequestAgreement before initialize runs, because initialize reads it
     * only once.
     */
    private var isGranted = false

    override fun getChannelName(): String = "vivo"

    override fun getChannelVersion(): String = "4.7.4.1"

    override fun attachBaseContext(application: Application, context: Context) {
    }

    override fun initApplication(application: Application) {
        appid = getAppId(application)

        // Privacy is not passed here; consent is reported later in initialize through
        // onPrivacyAgreed, and only when isGranted is already true.
        VivoUnionSDK.initSdk(application, appid, false, VivoConfigInfo().apply {
            setPassPrivacy(false)
        })
    }

    override fun onRequestAgreement(isGranted: Boolean) {
        this.isGranted = isGranted
    }

    override fun initialize(activity: Activity,
                            isLandscape: Boolean,
                            callback: IImplCallback) {
        if (isGranted) {
            VivoUnionSDK.onPrivacyAgreed(activity)
        }

        VivoUnionSDK.registerAccountCallback(activity, object : VivoAccountCallback {
            override fun onVivoAccountLogin(username: String?, openId: String?, authToken: String?) {
                Logger.d("onVivoAccountLogin, username:$username, openid: $openId")
                // A login counts only when username, openId and authToken are all non-empty; if
                // any one is missing, the result is -1.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(authToken)) {
                    loginCallback?.onResult(-1, "登录失败")
                    return
                }

                openid = openId!!

                // The success payload carries openId and authToken only; username is logged but
                // not passed on.
                val json = JSONObject()
                json.put("openId", openId)
                json.put("authToken", authToken)
                loginCallback?.onResult(0, json.toString())
            }

            override fun onVivoAccountLogout(code: Int) {
                Logger.d("onVivoAccountLogout, code: ${code}")
                openid = ""
                logoutCallback?.onResult(0, "登出成功")
            }

            override fun onVivoAccountLoginCancel() {
                Logger.d("onVivoAccountLoginCancel")
                loginCallback?.onResult(-1, "登录取消")
            }
        })
        callback.onResult(0, "初始化成功")
    }

    /**
     * Always true, so callers are expected to use openExitView rather than their own exit prompt.
     */
    override fun hasExitView(activity: Activity): Boolean = true

    override fun login(activity: Activity, callback: IImplCallback) {
        loginCallback = callback
        VivoUnionSDK.login(activity)
    }

    /**
     * Only the callback is stored; the result arrives later through onVivoAccountLogout in the
     * listener from initialize.
     */
    override fun logout(activity: Activity, callback: IImplCallback) {
        logoutCallback = callback
    }

    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        // orderBean is dereferenced without a check, and its channelExtRsp must be non-empty JSON
        // that holds a "sign" key, otherwise the charge ends at once with -1.
        if (chargeInfo.orderBean!!.channelExtRsp.isNullOrEmpty()) {
            callback.onResult(-1, "解析支付参数异常")
            return
        }
        val jsonData = JSONObject(chargeInfo.orderBean!!.channelExtRsp)
        if (!JsonUtils.hasJsonKey(jsonData, "sign")) {
            callback.onResult(-1, "解析支付参数异常")
            return
        }

        // productName fills both name and description, and the amount becomes whole-number text
        // through toLong, so 600 is sent as "600".
        VivoUnionSDK.payV2(activity, VivoPayInfo.Builder()
            .setAppId(appid)
            .setCpOrderNo(chargeInfo.orderBean!!.orderId)
            .setProductName(chargeInfo.productName)
            .setProductDesc(chargeInfo.productName)
            .setOrderAmount(chargeInfo.amount.toLong().toString())
            .setVivoSignature(jsonData.getString("sign"))
            .setExtUid(openid)
            .setNotifyUrl(chargeInfo.orderBean!!.callbackUrl)
            .build()
        ) { code, result ->
            Logger.d("onVivoPayResult code: $code, result: $result")
            // Only code 0 counts as success; every other vivo code is reported as the same -1
            // failure.
            if (code == 0) {
                callback.onResult(0, "支付流程完成")
            } else {
                callback.onResult(-1, "支付失败")
            }
        }
    }
    override fun openExitView(activity: Activity, callback: IImplCallback) {
        // Cancelling the dialog reports -1 so the game keeps running, and confirming reports 0.
        VivoUnionSDK.exit(activity, object : VivoExitCallback {
            override fun onExitCancel() {
                callback.onResult(-1, "继续游戏")
            }

            override fun onExitConfirm() {
                callback.onResult(0, "退出游戏")
            }
        })
    }

    /**
     * Create, launch and upgrade all send the same five role fields, so vivo cannot tell these
     * events apart.
     */
    override fun roleCreate(activity: Activity, roleInfo: QSRoleInfo) {
        VivoUnionSDK.reportRoleInfo(VivoRoleInfo(roleInfo.roleId, roleInfo.roleLevel, roleInfo.roleName, roleInfo.serverNo, roleInfo.serverName))
    }

    override fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo) {
        VivoUnionSDK.reportRoleInfo(VivoRoleInfo(roleInfo.roleId, roleInfo.roleLevel, roleInfo.roleName, roleInfo.serverNo, roleInfo.serverName))
    }

    override fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo) {
        VivoUnionSDK.reportRoleInfo(VivoRoleInfo(roleInfo.roleId, roleInfo.roleLevel, roleInfo.roleName, roleInfo.serverNo, roleInfo.serverName))
    }

    override fun onDestroy(activity: Activity) {
    }

    // Reads the vivo app id from the manifest meta-data "app_id"
    private fun getAppId(context: Context): String {
        // toString accepts numeric meta-data values as well as strings, and the method returns an
        // empty string when the key is absent.
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        if (appInfo.metaData.containsKey("app_id")) {
            return appInfo.metaData["app_id"]!!.toString()
        }
        return ""
    }
}

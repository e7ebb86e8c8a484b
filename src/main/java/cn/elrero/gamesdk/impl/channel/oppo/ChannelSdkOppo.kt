/*
 * Adapts the game center SDK to the program's channel interfaces, so a generic caller can drive
 * init, login, payment, exit and role reporting through one object. SDK setup happens once in
 * initApplication, after which initialize only reports success, so initApplication has to run
 * first. Login chains three asynchronous SDK calls, each started from the previous one's success
 * callback, and only the last hands the caller a result. Caller-facing outcomes go through
 * IImplCallback.onResult with 0 for success and -1 for failure, while role reports only log their
 * outcome. The object holds no state of its own between calls.
 */
package cn.elrero.gamesdk.impl.channel.oppo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.QSRoleInfo
import cn.elrero.gamesdk.base.internal.IApplication
import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.IRoleData
import cn.elrero.gamesdk.base.utils.Logger
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam
import org.json.JSONObject
import java.util.HashMap

class ChannelSdkOppo : IChannel, IApplication, IRoleData {

    /**
     * Empty, so nothing is done before initApplication.
     */
    override fun attachBaseContext(application: Application, context: Context) {
    }

    override fun initApplication(application: Application) {
        // initializes the SDK
        GameCenterSDK.init("", application)
    }

    /**
     * Always reports 0 at once without calling the SDK, and the isLandscape flag is not used.
     */
    override fun initialize(activity: Activity, isLandscape: Boolean, callback: IImplCallback) {
        // the SDK is already initialized with the application
        callback.onResult(0, "初始化成功")
    }

    override fun login(activity: Activity, callback: IImplCallback) {
        // Step one of login: a failure here ends the chain with -1 and nothing is fetched.
        GameCenterSDK.getInstance().doLogin(activity, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                Logger.d("doLogin onSuccess, resultMsg: $resultMsg")
                doGetTokenAndSsoid(activity, callback)
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                Logger.d("login onFailure, resultCode:$resultCode, resultMsg: $resultMsg")
                callback.onResult(-1, "登录失败")
            }
        })
    }

    /**
     * Step two: the SDK answers with a JSON string, and the token and ssoid taken from it are the
     * input for step three.
     */
    private fun doGetTokenAndSsoid(activity: Activity, callback: IImplCallback) {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                // parses a string containing a Ssoid and token to get the Ssoid and token
                if (TextUtils.isEmpty(resultMsg)) {
                    callback.onResult(-1, "解析登录参数异常")
                    return
                }

                Logger.d("doGetTokenAndSsoid onSuccess, resultMsg: $resultMsg")
                // resultMsg must be a JSON object with string fields token and ssoid; malformed
                // text or a missing key makes JSONObject or getString throw JSONException from
                // this callback.
                val jsonObject = JSONObject(resultMsg)
                val token = jsonObject.getString("token")
                val ssoid = jsonObject.getString("ssoid")

                doGetUserInfo(activity, token, ssoid, callback)
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                Logger.d("doGetTokenAndSsoid onFailure, resultCode: $resultCode, resultMsg: $resultMsg")
                callback.onResult(-1, "解析登录参数失败")
            }
        })
    }

    /**
     * Final step: the text the SDK returns for the user info goes to the caller unchanged as the
     * success message, so any parsing of the account data is left to the caller.
     */
    private fun doGetUserInfo(activity: Activity, token: String, ssoid: String, callback: IImplCallback) {
        GameCenterSDK.getInstance().doGetUserInfo(ReqUserInfoParam(token, ssoid), object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                if (TextUtils.isEmpty(resultMsg)) {
                    callback.onResult(-1, "解析登录参数异常")
                    return
                }
                Logger.d("doGetUserInfo onSuccess, resultMsg: $resultMsg")
                // Non-null here because isEmpty returned above for both null and the empty string.
                callback.onResult(0, resultMsg!!)
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                Logger.d("doGetUserInfo onFailure, resultCode: $resultCode, resultMsg: $resultMsg")
                callback.onResult(-1, "解析登录参数失败")
            }
        })
    }

    /**
     * Reports success immediately without asking the SDK to sign the player out.
     */
    override fun logout(activity: Activity, callback: IImplCallback) {
        callback.onResult(0, "账号退出成功")
    }

    override fun charge(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        // Every orderBean access uses !!, so a charge with no orderBean throws
        // NullPointerException before doPay runs. The order id fills both order and attach, and
        // the product name fills both name and description.
        val payInfo = PayInfo()

        // the order number of the developer
        payInfo.order = chargeInfo.orderBean!!.orderId
        // the attach information of the developer
        payInfo.attach = chargeInfo.orderBean!!.orderId
        // The amount is copied as given, with no unit conversion here.
        payInfo.amount = chargeInfo.amount
        payInfo.productName = chargeInfo.productName
        payInfo.productDesc = chargeInfo.productName
        payInfo.callbackUrl = chargeInfo.orderBean!!.callbackUrl

        GameCenterSDK.getInstance().doPay(activity, payInfo, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                Logger.d("doPay onSuccess, resultMsg: $resultMsg")
                // Success only tells the caller that the SDK's pay flow ended; the message carries
                // no order id or amount.
                callback.onResult(0, "支付流程完成")
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                Logger.d("doPay onFailure, resultCode: $resultCode, resultMsg: $resultMsg")
                callback.onResult(-1, "支付失败")
            }
        })
    }

    override fun openExitView(activity: Activity, callback: IImplCallback) {
        // the OPPO platform has its own exit view
        GameCenterSDK.getInstance().onExit(activity) {
            // The caller hears back only when the SDK runs this block, and always with code 0.
            callback.onResult(0, "退出游戏")
        }
    }

    override fun hasExitView(activity: Activity): Boolean {
        // the OPPO platform has its own exit view
        return true;
    }

    /**
     * parseInt needs roleLevel to be a plain integer string: "12" becomes 12, while "Lv12" throws
     * NumberFormatException before the report is sent. The outcome is only logged, so callers
     * learn nothing of a failed report.
     */
    override fun roleCreate(activity: Activity, roleInfo: QSRoleInfo) {
        // reports role id, name, level, server id, server name, vip information and an empty data map
        GameCenterSDK.getInstance().doReportUserGameInfoData(
            ReportUserGameInfoParam(
                roleInfo.roleId,
                roleInfo.roleName,
                Integer.parseInt(roleInfo.roleLevel),
                roleInfo.serverNo,
                roleInfo.serverName,
                "",
                HashMap()
            ), object : ApiCallback {
                override fun onSuccess(resultMsg: String?) {
                    Logger.d("doReportUserGameInfoData onSuccess, resultMsg: $resultMsg")
                }

                override fun onFailure(resultMsg: String?, resultCode: Int) {
                    Logger.d("doReportUserGameInfoData onFailure, resultCode: $resultCode, resultMsg: $resultMsg")
                }
            })
    }

    /**
     * Sends the same report as roleCreate, under the same parseInt rule for roleLevel.
     */
    override fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo) {
        // reports role id, name, level, server id, server name, vip information and an empty data map
        GameCenterSDK.getInstance().doReportUserGameInfoData(
            ReportUserGameInfoParam(
                roleInfo.roleId,
                roleInfo.roleName,
                Integer.parseInt(roleInfo.roleLevel),
                roleInfo.serverNo,
                roleInfo.serverName,
                "",
                HashMap()
            ), object : ApiCallback {
                override fun onSuccess(resultMsg: String?) {
                    Logger.d("doReportUserGameInfoData onSuccess, resultMsg: $resultMsg")
                }

                override fun onFailure(resultMsg: String?, resultCode: Int) {
                    Logger.d("doReportUserGameInfoData onFailure, resultCode: $resultCode, resultMsg: $resultMsg")
                }
            })
    }

    /**
     * Identical to roleCreate as well; the SDK call carries no event type, so the three reports
     * differ only in the role data at the time of the call.
     */
    override fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo) {
        // reports role id, name, level, server id, server name, vip information and an empty data map
        GameCenterSDK.getInstance().doReportUserGameInfoData(
            ReportUserGameInfoParam(
                roleInfo.roleId,
                roleInfo.roleName,
                Integer.parseInt(roleInfo.roleLevel),
                roleInfo.serverNo,
                roleInfo.serverName,
                "",
                HashMap()
            ), object : ApiCallback {
                override fun onSuccess(resultMsg: String?) {
                    Logger.d("doReportUserGameInfoData onSuccess, resultMsg: $resultMsg")
                }

                override fun onFailure(resultMsg: String?, resultCode: Int) {
                    Logger.d("doReportUserGameInfoData onFailure, resultCode: $resultCode, resultMsg: $resultMsg")
                }
            })
    }

    override fun getChannelName(): String = "oppo"

    /**
     * Does nothing, so no SDK teardown happens when the activity is destroyed.
     */
    override fun onDestroy(activity: Activity) {
    }

    override fun getChannelVersion(): String = "V3.9"
}

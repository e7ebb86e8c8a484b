/*
 * Wraps the operator one-tap login SDK. init starts the SDK and records a failure, and login
 * configures the popup UI and opens the SDK's login screen. The token the SDK returns is sent to
 * the server through LoginViewModel.loginByJson. operatorName is shared state: configureUi sets it
 * from the current network and oneClickLoginCompletion reads it later, so configureUi must run
 * before the SDK returns a token.
 */
package cn.elrero.gamesdk.core.impl.login

import android.app.Activity
import android.app.Application
import android.content.Context
import cn.evmevex.support.ResUtils
import com.ixrenix.jiyansdk.AuthHelper
import com.ixrenix.jiyansdk.GlobalAuthInfo
import com.ixrenix.jiyansdk.ui.CustomUIConfig
import com.ixrenix.jiyansdk.ui.LoginActivityCallback
import com.ixrenix.jiyansdk.utils.CompletionCallback
import com.ixrenix.jiyansdk.utils.JiYanException
import com.ixrenix.jiyansdk.utils.NetworkInfo
import com.ixrenix.jiyansdk.utils.OperatorType
import cn.elrero.gamesdk.base.utils.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

object OneKeyLogin {
    private var operatorName = ""
    /**
     * Starts true and is cleared only by a failed init, so login is allowed before init has
     * answered; nothing sets it back to true.
     */
    private var initialized : AtomicBoolean  = AtomicBoolean(true)

    fun getInitialized(): AtomicBoolean {
        return initialized
    }

    fun init(application: Application?) {
        AuthHelper.initJiYanSDK(application, InitCallback())
    }

    fun closeLogin() {
        // 关闭一键登录页面
        AuthHelper.closeLoginActivity()
    }

    private fun configureUi(context : Context){
        // Reset first so settings from an earlier call do not carry over.
        CustomUIConfig.reset()

        CustomUIConfig.defaultResFromRid = false
        CustomUIConfig.isLandspace = LoginManager.instance.config.isLandscape

        CustomUIConfig.isPopupStyle = true
        CustomUIConfig.landScapeLayoutType = CustomUIConfig.LandScapeLayoutType.CENTER

        CustomUIConfig.logoImgID = ResUtils.getResId(context,"qs_quicklogin_icon","drawable")

        CustomUIConfig.switchAccText = "切换其他登录方式"

        CustomUIConfig.clauseCheckState = false

        // A fresh map on each call means exactly one agreement entry is shown, the one chosen
        // below.
        CustomUIConfig.clauseArray = LinkedHashMap()

        CustomUIConfig.clauseString = "登录注册代表同意{*}"

        // Kept in the object field because oneClickLoginCompletion sends it as op_type and uses it
        // to decide whether to include an auth code.
        operatorName = OperatorType.getString(NetworkInfo.getOperatorType(context))
        // Any operator name other than the three listed falls back to a generic agreement title.
        val mapEntry = when(operatorName){
            "telecom" -> Pair("『中国电信认证服务协议』","https://e.189.cn/sdk/agreement/detail.do?hidetop=true")
            "unicom" -> Pair("『中国联通认证服务协议』","https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true")
            "mobile" -> Pair("『中国移动认证服务协议』","https://wap.cmpassport.com/resources/html/contract.html")
            else -> Pair("『运营商认证服务协议』","https://wap.cmpassport.com/resources/html/contract.html")
        }
        CustomUIConfig.clauseArray.put(mapEntry.first,mapEntry.second)
    }

    fun login(activity: Activity, viewModel: LoginViewModel, callback: (Int, String) -> Unit) {
        // Returns -1 at once when init reported an error, without opening the SDK screen.
        if(!initialized.get()){
            callback(-1,"手机一键登录SDK还未初始化或初始化失败")
            return
        }
        configureUi(activity)
        AuthHelper.startLoginActivity(activity, null, LoginCallback(callback, viewModel, activity))
    }

    /**
     * Maps the SDK's UI events to the caller's codes: -1 for an SDK exception, 1 for switching to
     * another login method and 2 for closing. A returned token is sent for server login, and that
     * result is passed through unchanged.
     */
    class LoginCallback(val callback : (Int, String) -> Unit, private val viewModel: LoginViewModel,private val activity: Activity) : LoginActivityCallback {
        override fun aExceptionOccurred(e: JiYanException) {
            // Only the log keeps the SDK's code and message; the caller gets a fixed text.
            Logger.e("aExceptionOccurred error, code: "+e.code+", msg: "+e.msg)
            callback.invoke(-1, "手机一键登录失败" )
        }

        override fun clickedCloseButton() {
            callback.invoke(2, "取消一键登录" )
        }

        override fun clickedSwitchAccountButton() {
            callback.invoke(1, "切换其他登录方式" )
        }

        @Throws(JSONException::class)
        override fun oneClickLoginCompletion(token: String) {
            Logger.d("oneClickLoginCompletion")
            // 使用token请求登录
            val data = JSONObject().apply {
                put("token", token)
                put("op_type", operatorName)
                put("sdk_version", AuthHelper.getSDKVersion())
                // The auth code is filled only when the operator name is "telecom"; other
                // operators send an empty string.
                put("auth_code", if(operatorName == "telecom") GlobalAuthInfo.getAuthCode() else "")
            }
            viewModel.loginByJson(activity, data) { code, msg ->
                callback.invoke(code, msg)
            }
        }
    }

    class InitCallback : CompletionCallback {
        /**
         * The result t is ignored; only the presence of an error changes state.
         */
        override fun <T : Any?> handler(t: T?, e: JiYanException?) {
            if (e != null) {
                initialized.set(false)
                Logger.e("OneKeyLoginImpl init error, code: "+e.code+", msg: "+e.msg)
            } else {
                Logger.d("OneKeyLoginImpl success")
            }
        }
    }
}

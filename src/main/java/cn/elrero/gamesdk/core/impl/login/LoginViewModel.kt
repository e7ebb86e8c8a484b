/*
 * Runs each login or registration request through SdkRequest, shows a loading dialog while it is
 * pending, and turns the answer into a saved Session and two callbacks. Every login method follows
 * the same path. It shows the dialog, sends the request and dismisses the dialog on response. On
 * success it parses into the shared SdkLoginInfo instance, merges into the stored Session for that
 * openId and reports 0. On failure it shows a message and reports -1. The per-call callback always
 * runs before implCallback, and register relies on loginByPassword instead of saving anything
 * itself.
 */
package cn.elrero.gamesdk.core.impl.login

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.entity.Session
import cn.elrero.gamesdk.core.ext.showError
import cn.elrero.gamesdk.core.ext.showInfo
import cn.elrero.gamesdk.core.ext.showSuccess
import cn.elrero.gamesdk.core.ext.showWarning
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.utils.LoginSessionStore
import cn.elrero.gamesdk.core.widget.dialog.ScaleLoadingDialog
import org.json.JSONException
import org.json.JSONObject

/**
 * @param config [LoginConfig]，决定加载框和提示信息的样式。
 * @param implCallback 返回登录状态，和登录返回信息
 */
class LoginViewModel(private val config: LoginConfig, private val implCallback: (Int, String) -> Unit) {

    /**
     * Holds the most recent loading dialog; only one is meant to be visible, because showDialog
     * dismisses the held one before replacing it.
     */
    private var dialog: ScaleLoadingDialog? = null

    private fun showDialog(context: Context) {
        // Dismissing first means a new request does not leave an earlier dialog on screen with no
        // reference left to close it.
        dismissDialog()
        dialog = ScaleLoadingDialog(context, "", config.skin)
        dialog!!.show()
    }

    /**
     * Does nothing when no dialog has been shown yet; the field still holds its reference after
     * dismissal.
     */
    private fun dismissDialog() {
        dialog?.let {
            it.dismiss()
        }
    }

    // 根据配置的样式选择提示方式
    fun Context.showMessage(message: String) {
        // The skin value picks the message style: 9 uses showSuccess, 10 showWarning, 11
        // showError, and any other value showInfo. As a member extension, it can only be called on
        // a Context inside this class's scope.
        when (config.skin) {
            9 -> showSuccess(message)
            10 -> showWarning(message)
            11 -> showError(message)
            else -> showInfo(message)
        }
    }

    /**
     * Logs in with a login token. Unlike the other paths, the session's loginType comes from the
     * caller, so the saved type is whatever the caller passes in.
     */
    fun loginByToken(activity: Activity, loginToken: String, loginType: Int, callback: (Int, String) -> Unit) {
        showDialog(activity)
        SdkRequest.instance.autoLogin(activity, loginToken, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // Dismissed before branching so the dialog closes on both success and failure.
                dismissDialog()
                // Success needs both code 0 and a non-empty data body; code 0 with empty data
                // takes the failure branch.
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    // SdkLoginInfo is a shared instance, so parsing overwrites whatever an earlier
                    // login left in it.
                    val sdkLoginInfo: SdkLoginInfo = SdkLoginInfo.instance
                    sdkLoginInfo.parseJson(resultInfo.data)
                    // Reusing the stored session for this openId keeps the fields this path does
                    // not set, such as a saved phone number or password. The fields below are
                    // overwritten.
                    var session: Session? = LoginSessionStore.findSession(sdkLoginInfo.openId)
                    if (session == null) {
                        session = Session()
                    }
                    session.openId = sdkLoginInfo.openId
                    session.userName = sdkLoginInfo.userName
                    session.loginToken = sdkLoginInfo.loginToken
                    session.loginType = loginType
                    LoginSessionStore.saveSession(session)
                    val username = sdkLoginInfo.userName
                    // The caller receives only the server's user name, while implCallback receives
                    // the full login info as JSON.
                    callback(0, username)
                    implCallback.invoke(0, sdkLoginInfo.toJsonString())
                } else {
                    // An empty server message falls back to a fixed failure text, so callers never
                    // get an empty msg here.
                    val msg = if (TextUtils.isEmpty(resultInfo.msg)) "登录失败" else resultInfo.msg
                    activity.showMessage(msg)
                    callback(-1, msg)
                    implCallback.invoke(-1, msg)
                }
            }
        })
    }

    /**
     * Logs in with a phone number and captcha; type is passed to the request unchanged. The
     * session stores the number the user typed instead of a user name, with loginType 3.
     */
    fun loginByPhone(activity: Activity, phoneNum: String, captcha: String, type: String, callback: (Int, String) -> Unit) {
        showDialog(activity)
        SdkRequest.instance.phoneLogin(activity, phoneNum, captcha, type, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                dismissDialog()
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    val sdkLoginInfo: SdkLoginInfo = SdkLoginInfo.instance
                    sdkLoginInfo.parseJson(resultInfo.data)
                    var session: Session? = LoginSessionStore.findSession(sdkLoginInfo.openId)
                    if (session == null) {
                        session = Session()
                    }
                    session.openId = sdkLoginInfo.openId
                    session.phoneNum = phoneNum
                    session.loginToken = sdkLoginInfo.loginToken
                    session.loginType = 3
                    LoginSessionStore.saveSession(session)
                    val username = sdkLoginInfo.userName
                    callback(0, username)
                    implCallback.invoke(0, sdkLoginInfo.toJsonString())
                } else {
                    val msg = if (TextUtils.isEmpty(resultInfo.msg)) "登录失败" else resultInfo.msg
                    activity.showMessage(msg)
                    callback(-1, msg)
                    implCallback.invoke(-1, msg)
                }
            }
        })
    }

    /**
     * Account login. The session keeps the typed name and password as entered, with loginType 1,
     * while the callback gets the server's userName.
     */
    fun loginByPassword(activity: Activity, uname: String, upass: String, callback: (Int, String) -> Unit) {
        showDialog(activity)
        SdkRequest.instance.accountLogin(activity, uname, upass, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                dismissDialog()
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    val sdkLoginInfo: SdkLoginInfo = SdkLoginInfo.instance
                    sdkLoginInfo.parseJson(resultInfo.data)
                    var session: Session? = LoginSessionStore.findSession(sdkLoginInfo.openId)
                    if (session == null) {
                        session = Session()
                    }
                    session.openId = sdkLoginInfo.openId
                    session.userName = uname
                    session.userPwd = upass
                    session.loginToken = sdkLoginInfo.loginToken
                    session.loginType = 1
                    LoginSessionStore.saveSession(session)
                    val username = sdkLoginInfo.userName
                    callback(0, username)
                    implCallback.invoke(0, sdkLoginInfo.toJsonString())
                } else {
                    val msg = if (TextUtils.isEmpty(resultInfo.msg)) "登录失败" else resultInfo.msg
                    activity.showMessage(msg)
                    callback(-1, msg)
                    implCallback.invoke(-1, msg)
                }
            }
        })
    }

    /**
     * Guest login with no credentials; the session takes its user name from the server answer,
     * with loginType 2.
     */
    fun loginByOneKey(activity: Activity, callback: (Int, String) -> Unit) {
        showDialog(activity)
        SdkRequest.instance.guestLogin(activity, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                dismissDialog()
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    val sdkLoginInfo: SdkLoginInfo = SdkLoginInfo.instance
                    sdkLoginInfo.parseJson(resultInfo.data)
                    var session: Session? = LoginSessionStore.findSession(sdkLoginInfo.openId)
                    if (session == null) {
                        session = Session()
                    }
                    session.openId = sdkLoginInfo.openId
                    session.userName = sdkLoginInfo.userName
                    session.loginToken = sdkLoginInfo.loginToken
                    session.loginType = 2
                    LoginSessionStore.saveSession(session)
                    val username = sdkLoginInfo.userName
                    callback(0, username)
                    implCallback.invoke(0, sdkLoginInfo.toJsonString())
                } else {
                    val msg = if (TextUtils.isEmpty(resultInfo.msg)) "登录失败" else resultInfo.msg
                    activity.showMessage(msg)
                    callback(-1, msg)
                    implCallback.invoke(-1, msg)
                }
            }
        })
    }

    /**
     * Logs in with a prepared JSON body, which OneKeyLogin builds from the operator token. Only
     * openId, loginToken and loginType 4 are written, so a reused session keeps any name, phone or
     * password stored earlier.
     */
    @Throws(JSONException::class)
    fun loginByJson(activity: Activity, data: JSONObject, callback: (Int, String) -> Unit) {
        showDialog(activity)
        SdkRequest.instance.cmccLogin(activity, data, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                dismissDialog()
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    val sdkLoginInfo: SdkLoginInfo = SdkLoginInfo.instance
                    sdkLoginInfo.parseJson(resultInfo.data)
                    var session: Session? = LoginSessionStore.findSession(sdkLoginInfo.openId)
                    if (session == null) {
                        session = Session()
                    }
                    session.openId = sdkLoginInfo.openId
                    session.loginToken = sdkLoginInfo.loginToken
                    session.loginType = 4
                    LoginSessionStore.saveSession(session)
                    val username = sdkLoginInfo.userName
                    callback(0, username)
                    implCallback.invoke(0, sdkLoginInfo.toJsonString())
                } else {
                    val msg = if (TextUtils.isEmpty(resultInfo.msg)) "登录失败" else resultInfo.msg
                    activity.showMessage(msg)
                    callback(-1, msg)
                    implCallback.invoke(-1, msg)
                }
            }
        })
    }

    /**
     * Registers an account and, on success, logs in with the same credentials. The register
     * response data itself is never parsed or saved.
     */
    fun register(activity: Activity, uname: String, upass: String, callback: (Int, String) -> Unit) {
        showDialog(activity)
        SdkRequest.instance.accountRegister(activity, uname, upass, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                dismissDialog()
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    // is_reg becomes 1 after the login answer is parsed and before the game is told.
                    loginByPassword(activity, uname, upass) { code, msg ->
                        if (code == 0) SdkLoginInfo.instance.isReg = 1
                        // The caller's callback gets the login result, not the register result.
                        // loginByPassword already invokes implCallback, so it is not called again
                        // here.
                        callback(code, msg)
                    }
                } else {
                    // A failed registration reports the server message to the caller but only the
                    // fixed string "error" to implCallback.
                    val msg = if (TextUtils.isEmpty(resultInfo.msg)) "注册失败" else resultInfo.msg
                    activity.showMessage(msg)
                    callback(-1, msg)
                    implCallback.invoke(-1, "error")
                }
            }
        })
    }
}

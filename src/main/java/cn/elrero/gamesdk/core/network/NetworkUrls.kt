/*
 * Holds the server addresses the SDK posts to. Each field starts as a relative path, and init
 * reads the server environment, picks a base address for it and rewrites every path into a full
 * address. SdkRequest reads the public getters when it sends each request, so init has to run
 * before any request for the addresses to be complete.
 */
package cn.elrero.gamesdk.core.network

import android.content.Context

import cn.elrero.gamesdk.base.utils.ParamsUtils
import cn.evmevex.support.HostModelUtils

object NetworkUrls {
    /**
     * 基础地址
     */
    private var baseUrl: String = ""

    /**
     * 服务器环境
     */
    private var hostModel: Int = 3

    /**
     * 短信地址
     */
    var smsSendUrl: String = "/sms/send"
        private set

    /**
     * 游戏内账号注册
     */
    var accountRegisterUrl: String = "/user/account_register"
        private set

    /**
     * 游戏内账号登录
     */
    var accountLoginUrl: String = "/user/account_login"
        private set

    /**
     * 游戏内自动登录
     */
    var autoLoginUrl: String = "/user/auto_login"
        private set

    /**
     * Read by SdkRequest.cmccLogin; it is rewritten in setEnvironment like the other paths.
     */
    var cmccLoginUrl: String = "/user/cmcc_login"
        private set

    /**
     * 游戏内手机注册
     */
    private var phoneRegisterUrl: String = "/user/phone_register"

    /**
     * 游戏内手机登录
     */
    var phoneLoginUrl: String = "/user/phone_login"
        private set

    /**
     * 游客登录
     */
    var guestUrl: String = "/user/guest"
        private set

    /**
     * 注销地址
     */
    var logoutUrl: String = "/user/loginout"
        private set

    var oidUrl: String = "/report/getOid"
        private set

    var channelUrl: String = "/report/channel"
        private set

    private var channelLoginUrl: String = "/user/channelLogin"

    /**
     * 初始化，获取hostModel
     * @param context Context
     */
    fun init(context: Context) {
        // hostModel has to be set before setEnvironment runs, because setEnvironment picks the
        // base address from it.
        hostModel = HostModelUtils.getHostModel(context)
        setEnvironment(context)
    }

    /**
     * 根据服务器环境，设置对应的网络地址
     *
     * @param context Context
     */
    private fun setEnvironment(context: Context) {
        // 1、2 使用测试环境，3 使用正式环境
        when (hostModel) {
            // Values 1 and 2 both select the test base address. Any value other than 1, 2 or 3
            // leaves baseUrl as it was, and the paths are prefixed with that.
            1, 2 -> baseUrl =
                ParamsUtils.getQsTestEnv(context)

            3 -> baseUrl = ParamsUtils.getQsOnlineEnv(context)
        }

        // Each address is built from the field's current value. For example, with hostModel 3,
        // "/sms/send" becomes the online base followed by "/v1/sms/send".
        smsSendUrl = "$baseUrl/v1$smsSendUrl"

        accountRegisterUrl = "$baseUrl/v1$accountRegisterUrl"
        accountLoginUrl = "$baseUrl/v1$accountLoginUrl"
        autoLoginUrl = "$baseUrl/v1$autoLoginUrl"
        cmccLoginUrl = "$baseUrl/v1$cmccLoginUrl"
        phoneRegisterUrl = "$baseUrl/v1$phoneRegisterUrl"
        phoneLoginUrl = "$baseUrl/v1$phoneLoginUrl"
        guestUrl = "$baseUrl/v1$guestUrl"
        logoutUrl = "$baseUrl/v1$logoutUrl"
        oidUrl = "$baseUrl/v1$oidUrl"
        channelUrl = "$baseUrl/v1$channelUrl"
        channelLoginUrl = "$baseUrl/v1$channelLoginUrl"
    }

    /**
     * Lets Java callers write NetworkUrls.getHostModel() instead of going through INSTANCE.
     */
    @JvmStatic
    fun getHostModel(): Int {
        return hostModel
    }
}

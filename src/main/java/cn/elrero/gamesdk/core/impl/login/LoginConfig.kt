/*
 * Holds the login options passed to LoginManager.login, which picks the login screen by skin; the
 * login activities read the options back through LoginManager. The fields are @JvmField, so Java
 * callers use them as plain fields.
 */
package cn.elrero.gamesdk.core.impl.login

class LoginConfig {

    // 皮肤
    @JvmField
    var skin = 0

    // 是否自动登录
    @JvmField
    var isAutoLogin = true

    // 登录页是否横屏
    @JvmField
    var isLandscape = false

    // 联系客服地址
    @JvmField
    var serviceUrl = ""

    // 登录协议地址
    @JvmField
    var agreementUrl = ""

    // 忘记密码地址
    @JvmField
    var forgetPwdUrl = ""

    // 是否支持一键登录
    @JvmField
    var oneKeyLogin = 0

    // 是否支持账号注册
    @JvmField
    var isAccountRegOn = 0

    // 是否隐藏登录协议
    @JvmField
    var hideLoginAgreement = 0

    // 是否嵌入Taptap登录
    @JvmField
    var embedTaptapLogin = false

    // 其他的拓展信息
    @JvmField
    var extraInfo = ""

    /**
     * extraInfo is left out of this string.
     */
    override fun toString(): String {
        return "LoginConfig(skin=$skin, isAutoLogin=$isAutoLogin, isLandscape=$isLandscape, serviceUrl='$serviceUrl', agreementUrl='$agreementUrl', forgetPwdUrl='$forgetPwdUrl', oneKeyLogin=$oneKeyLogin, isAccountRegOn=$isAccountRegOn, hideLoginAgreement=$hideLoginAgreement, embedTaptapLogin=$embedTaptapLogin)"
    }

}

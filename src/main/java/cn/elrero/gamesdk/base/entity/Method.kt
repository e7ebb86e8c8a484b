/*
 * Holds string constants that name lifecycle hooks, callbacks and SDK operations. Each value
 * equals its constant name written in camelCase, for example GET_CURRENT_OPEN_ID is
 * "getCurrentOpenId". Any code that matches on these strings depends on them staying unchanged.
 */
package cn.elrero.gamesdk.base.entity

/**
 * 定义方法名
 */
object Method {
    /**
     * First group: Activity lifecycle hooks followed by agreement, permission and
     * callback-registration hooks. The lifecycle values match the Android framework method names
     * exactly.
     */
    const val ATTACH_BASE_CONTEXT = "attachBaseContext"                    // attachBaseContext
    const val ON_START = "onStart"                              // 生命周期onStart
    const val ON_RESTART = "onRestart"                          // 生命周期onRestart
    const val ON_RESUME = "onResume"                            // 生命周期onResume
    const val ON_PAUSE = "onPause"                              // 生命周期onPause
    const val ON_STOP = "onStop"                                // 生命周期onStop
    const val ON_NEW_INTENT = "onNewIntent"                     // 生命周期onNewIntent
    const val ON_DESTROY = "onDestroy"                          // 生命周期onDestroy
    const val ON_EVENT_CHECK = "onEventCheck"                   // 事件检测
    const val REQUEST_AGREEMENT = "requestAgreement"            // 请求协议
    const val ON_REQUEST_AGREEMENT = "onRequestAgreement"       // 请求协议回调
    const val REQUEST_PERMISSION = "requestPermission"          // 动态授权
    const val REGISTER_FLOAT_LOGOUT_CALLBACK = "registerFloatLogoutCallback"// 悬浮窗退出登录回调
    const val REGISTER_AUTH_EXIT_CALLBACK = "registerAuthExitCallback"      // 授权退出回调

    /**
     * Second group: application setup, initialization, account, role, order, payment, exit-view
     * and configuration operations.
     */
    const val INIT_APPLICATION = "initApplication"              // Application级别初始化
    const val INITIALIZE = "initialize"                         // 初始化
    const val LOGIN = "login"                                   // 登录
    const val LOGOUT = "logout"                                 // 登出
    const val ON_LOGIN_VERIFY = "onLoginVerify"                 // 登录回调
    const val ROLE_LAUNCHER = "roleLauncher"
    const val ROLE_CREATE = "roleCreate"
    const val ROLE_UPGRADE = "roleUpgrade"
    const val CREATE_ORDER = "createOrder"                      // 创建订单
    const val CHARGE = "charge"                                 // 支付
    const val HAS_EXIT_VIEW = "hasExitView"                     // 有自己的退出界面
    const val OPEN_EXIT_VIEW = "openExitView"                   // 打开退出界面
    const val INSTALL_CONFIG = "installConfig"                  // 额外设置
    /**
     * These two share their strings with the QSGameSdk methods that WelcomeActivity calls,
     * initWelcomeActivity and callAgreementDialog.
     */
    const val INIT_WELCOME_ACTIVITY = "initWelcomeActivity"     // 启动页初始化
    const val CALL_AGREEMENT_DIALOG = "callAgreementDialog"     // 启动页初始化，调用协议对话框
    const val ON_ACTIVITY_RESULT = "onActivityResult"           // Activity.onActivityResult
    const val GET_CURRENT_OPEN_ID = "getCurrentOpenId"          // 获取当前使用的openId
}

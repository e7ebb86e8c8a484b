package cn.elrero.gamesdk.impl.channel.huawei

/**
 * 华为回调标识类
 * Desc：For HuaWei onActivityResult
 */
object HwOnResultSignal {

    /**
     * Request codes for startResolutionForResult. They must differ so onActivityResult can tell
     * login results from payment results.
     */
    const val ON_LOGIN_RESULT = 8888
    const val ON_IAP_RESULT = 9999

}

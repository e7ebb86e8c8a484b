/*
 * Holds the server URLs for every SDK request and picks test or production hosts. Each path field
 * starts as a relative path. init reads the environment model and then calls applyBaseUrl, which
 * overwrites every path field with a full URL. The getters only return the stored field, so any
 * getter called before init returns the bare relative path.
 */
package cn.elrero.gamesdk.base.network

import android.content.Context
import cn.elrero.gamesdk.base.utils.ParamsUtils
import cn.evmevex.support.HostModelUtils

/**
 * API端点配置类
 * 统一管理所有网络请求的路径和基础URL
 *
 * 根据环境模型(hostModel)切换测试环境和生产环境
 */
object ApiEndpoints {
    private var baseUrl: String = ""   // API基础URL，根据环境动态设置
    /**
     * The default of 3 holds only until init replaces it with the value from HostModelUtils.
     * Values 1 and 2 select the test base and 3 selects production. Any other value leaves baseUrl
     * unchanged, so on a first init the paths get an empty prefix.
     */
    private var hostModel: Int = 3 // 环境模型标识：1、2-测试环境，3-生产环境

    // 各API路径，在baseUrl设置后拼接为完整URL
    private var privacyPath: String = "/v2/privacy/getPrivacy"       // 隐私协议接口
    private var initPath: String = "/app/init"                       // SDK初始化接口
    private var channelLoginPath: String = "/user/channelLogin"      // 渠道登录接口
    private var orderPath: String = "/od/create"                     // 订单创建接口
    private var oidPath: String = "/report/getOid"                   // 获取OID接口
    private var rolePath: String = "/role/report"                    // 角色上报接口
    private var onlinePath: String = "/role/online"                  // 在线时长上报接口
    private var eventCheckPath: String = "/report/event_check"       // 事件检查接口
    private var channelReportPath: String = "/report/channel"        // 渠道上报接口

    /**
     * 根据环境模型获取基础URL并拼接完整路径
     */
    private fun applyBaseUrl(context: Context) {
        when (hostModel) {
            1, 2 -> // 测试环境
                baseUrl = ParamsUtils.getQsTestEnv(context)

            3 -> // 生产环境
                baseUrl = ParamsUtils.getQsOnlineEnv(context)
        }
        // Only the privacy path is joined without the "/v1" segment. For a base B, privacy becomes
        // B + "/v2/privacy/getPrivacy", while init becomes B + "/v1/app/init".
        privacyPath = baseUrl + privacyPath
        initPath = baseUrl + "/v1" + initPath
        channelLoginPath = baseUrl + "/v1" + channelLoginPath
        orderPath = baseUrl + "/v1" + orderPath
        rolePath = baseUrl + "/v1" + rolePath
        onlinePath = baseUrl + "/v1" + onlinePath
        eventCheckPath = baseUrl + "/v1" + eventCheckPath
        channelReportPath = baseUrl + "/v1" + channelReportPath
        oidPath = baseUrl + "/v1" + oidPath
    }

    /**
     * 获取渠道上报接口完整URL
     */
    fun getChannelReportPath(): String {
        return channelReportPath
    }

    /**
     * 初始化端点配置
     * 根据环境模型设置对应环境的基础URL和各接口路径
     *
     * @param context 上下文对象，用于获取环境参数
     */
    fun init(context: Context) {
        // hostModel must be assigned before applyBaseUrl runs, because the when branch there reads
        // it to choose the base URL.
        hostModel = HostModelUtils.getHostModel(context)
        applyBaseUrl(context)
    }

    /**
     * 获取渠道登录接口完整URL
     */
    fun getChannelLoginPath(): String {
        return channelLoginPath
    }

    /**
     * 获取订单创建接口完整URL
     */
    fun getOrderPath(): String {
        return orderPath
    }

    /**
     * 获取事件检查接口完整URL
     */
    fun getEventCheckPath(): String {
        return eventCheckPath
    }

    /**
     * 获取隐私协议接口完整URL
     */
    fun getPrivacyPath(): String {
        return privacyPath
    }

    /**
     * 获取SDK初始化接口完整URL
     */
    fun getInitPath(): String {
        return initPath
    }

    /**
     * 获取在线时长上报接口完整URL
     */
    fun getOnlinePath(): String {
        return onlinePath
    }

    /**
     * 获取角色上报接口完整URL
     */
    fun getRoleReportPath(): String {
        return rolePath
    }
}

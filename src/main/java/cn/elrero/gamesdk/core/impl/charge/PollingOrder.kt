/*
 * Keeps pending payment orders in an MMKV store keyed by order id and polls the server for each
 * one on an IO coroutine. The polling checks at nodes 1, 5, 9 and 12, with a four-minute wait
 * after each check. When a response carries c_b_status, the cached order is deleted, its job is
 * cancelled and the callback gets success if the status is 0. A failed request saves the node
 * reached so pollCachedOrders can resume later, and the order is dropped after the fourth check.
 * The jobs map and orderKV are shared by all methods through the single instance.
 */
package cn.elrero.gamesdk.core.impl.charge

import android.content.Context
import android.text.TextUtils
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.base.utils.MMKVUtils
import cn.elrero.gamesdk.core.entity.CacheOrder
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.evmevex.support.JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor is private, so callers share one instance through getInstance.
 */
class PollingOrder private constructor() {

    // 存储所有活跃的 Job
    private val jobs = ConcurrentHashMap<String, Job>()

    /// 从 MMKV 加载所有已保存的订单信息
    private fun loadCachedOrders(): List<CacheOrder> {
        val list = mutableListOf<CacheOrder>()
        val allKeys = MMKVUtils.instance.orderKV.allKeys()
        if (allKeys.isNullOrEmpty()) return list
        // Every stored key is read back as JSON. Empty or missing values are skipped rather than
        // parsed.
        allKeys.forEach {
            val jsonString = MMKVUtils.instance.orderKV.decodeString(it)
            if (!TextUtils.isEmpty(jsonString)) {
                list.add(CacheOrder.fromJson(jsonString!!))
            }
        }
        return list
    }

    // 轮询所有缓存中的订单
    fun pollCachedOrders(context: Context, callback: (cacheOrder: CacheOrder, isPaySuc: Boolean) -> Unit) {
        val orders = loadCachedOrders()
        if (orders.isEmpty()) {
            Logger.e("没有缓存的订单信息")
            return
        }

        Logger.i("开始轮询缓存的订单信息")
        orders.forEach { cacheOrder ->
            Logger.d("cacheOrder: $cacheOrder")
            // Calling this again for an orderId that is already polling replaces its jobs entry,
            // so cancelJob then reaches only the newest job.
            startPolling(context, cacheOrder, callback)
        }
    }

    // 启动单个订单的轮询
    fun startPolling(
        context: Context,
        cacheOrder: CacheOrder,
        callback: (cacheOrder: CacheOrder, isPaySuc: Boolean) -> Unit
    ) {
        // The job runs in a new scope that is not tied to any lifecycle, so it stops only through
        // cancelJob, cancelAll or by finishing its loop.
        val job: Job = flow<Unit> {
            // 从上次的节点开始，每隔 4 分钟查询一次订单状态
            val start = cacheOrder.lastNode
            // Worked numbers: start 1 gives end 9, so i runs 1, 5, 9 and then the last node 12;
            // start 5 gives 5, 9, 12; start 12 gives 12; start above 12 gives end 12 and nothing
            // runs.
            val end = if (start > 12) 12 else start + (12 - start) / 4 * 4
            if (start > end) return@flow
            // Appending 12 makes the last node always run, and distinct stops 12 from running
            // twice when start is 12. A start of 2 gives end 10 and the nodes 2, 6, 10, 12, but
            // the when below only acts on 12.
            for (i in ((start..end step 4) + 12).distinct()) {
                // lastNode and count are set before each request so that saveOrder on failure
                // stores the node to resume from.
                when (i) {
                    1 -> {
                        Logger.d("第一次查询: ${cacheOrder.orderId}")
                        cacheOrder.lastNode = 1
                        cacheOrder.count = 1
                        requestOrderStatus(context, cacheOrder, callback)
                    }
                    5 -> {
                        Logger.d("第二次查询: ${cacheOrder.orderId}")
                        cacheOrder.lastNode = 5
                        cacheOrder.count = 2
                        requestOrderStatus(context, cacheOrder, callback)
                    }
                    9 -> {
                        Logger.d("第三次查询: ${cacheOrder.orderId}")
                        cacheOrder.lastNode = 9
                        cacheOrder.count = 3
                        requestOrderStatus(context, cacheOrder, callback)
                    }
                    12 -> {
                        Logger.d("第四次查询: ${cacheOrder.orderId}")
                        cacheOrder.lastNode = 12
                        cacheOrder.count = 4
                        requestOrderStatus(context, cacheOrder, callback)
                    }
                }
                // The wait also follows the final node. The request is asynchronous, so its
                // response can arrive during this delay.
                delay(240000L)
            }
        }.launchIn(CoroutineScope(Dispatchers.IO))
        // 将 Job 保存到 jobs 中
        jobs[cacheOrder.orderId] = job
    }

    /**
     * 请求订单状态
     *
     * @param context 上下文
     * @param cacheOrder 订单信息
     * @param callback 回调函数
     */
    private fun requestOrderStatus(
        context: Context,
        cacheOrder: CacheOrder,
        callback: (cacheOrder: CacheOrder, isPaySuc: Boolean) -> Unit
    ) {
        SdkRequest.instance.requestOrderId(
            context,
            cacheOrder.orderId,
            object : IRequestCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    // A successful response without c_b_status changes nothing, so the order stays
                    // cached and polling continues.
                    if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                        val json = JSONObject(resultInfo.data)
                        if (JsonUtils.hasJsonKey(json, "c_b_status")) {
                            // 删除缓存
                            removeOrder(cacheOrder.orderId)
                            // 停止轮询
                            cancelJob(cacheOrder.orderId)
                            // 回调
                            callback.invoke(cacheOrder, json.getInt("c_b_status") == 0)
                        }
                    } else {
                        // A count of 4 means the last node has already run, so the order is
                        // removed without calling the callback.
                        if (cacheOrder.count >= 4) {
                            Logger.d("查询次数越界，移除缓存订单: ${cacheOrder.orderId}")
                            removeOrder(cacheOrder.orderId)
                            return
                        }
                        saveOrder(cacheOrder)
                    }
                }
            }
        )
    }

    /// 取消指定的job
    fun cancelJob(orderId: String) {
        // Unknown ids are ignored.
        if (jobs.containsKey(orderId)) {
            jobs[orderId]?.cancel()
        }
    }

    /**
     * 保存订单信息
     *
     * @param cacheOrder 订单信息
     * @return 是否保存成功
     */
    fun saveOrder(cacheOrder: CacheOrder): Boolean {
        // Writing the same orderId again overwrites the stored JSON. The result is whatever MMKV's
        // encode returns.
        return MMKVUtils.instance.orderKV.encode(cacheOrder.orderId, cacheOrder.toJsonString())
    }

    fun removeOrder(orderId: String) {
        MMKVUtils.instance.orderKV.removeValueForKey(orderId)
    }

    /**
     * Cached orders stay in MMKV, so a later pollCachedOrders can restart them.
     */
    fun cancelAll() {
        jobs.forEach { (_, job) -> job.cancel() }
    }

    companion object {
        /**
         * SYNCHRONIZED mode ensures concurrent first calls to getInstance create only one
         * instance.
         */
        private val instanceLazy: Lazy<PollingOrder> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PollingOrder() }

        // 获取单例实例
        fun getInstance(): PollingOrder = instanceLazy.value
    }
}

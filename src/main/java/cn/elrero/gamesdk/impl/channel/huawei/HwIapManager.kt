/*
 * Runs a consumable in-app purchase through Huawei's IAP client as a chain of asynchronous steps,
 * each started from the success listener of the step before. startIap stores the callback and
 * charge info in the shared singleton and checks the environment. It then reports and consumes any
 * leftover owned purchases before querying the product and opening the checkout page. The checkout
 * result comes back through onPurchaseResult, which the hosting activity must call with the intent
 * it receives for HwOnResultSignal.ON_IAP_RESULT. Each paid order is posted to the charge info's
 * callback URL and consumed only after the server answers code 0.
 */
package cn.elrero.gamesdk.impl.channel.huawei

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.elrero.gamesdk.base.entity.QSChargeInfo
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IImplCallback
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.base.network.VolleyRequest
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.base.widget.dialog.BaseScaleLoadingDialog

import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.PurchaseIntentReq

import org.json.JSONObject

/**
 * 华为IAP支付工具管理类
 * Desc：For HuaWei IAP
 */
class HwIapManager private constructor() {

    /**
     * Set on each run by checkIapEnvReady and read by every later step, so a later startIap sends
     * the results of any still-running steps to the new callback.
     */
    private var callback: IImplCallback? = null
    /**
     * Read with !! by the product, purchase and notify steps, so startIap must have set it before
     * any of them run, including onPurchaseResult.
     */
    private var chargeInfo: QSChargeInfo? = null
    private var iapLoadingDialog: BaseScaleLoadingDialog? = null
    /**
     * Count of leftover orders still to be consumed: set to the list size in obtainOwnedPurchases
     * and lowered on each successful consume. With 2 leftovers it goes 2 -> 1 -> 0, and only the
     * second consume calls obtainProductInfo.
     */
    private var pendingMarkUps = 0

    /**
     * The whole flow runs asynchronously and ends by calling callback.onResult; code 0 is sent
     * only after a fresh purchase has been verified and consumed.
     */
    fun startIap(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        checkIapEnvReady(activity, chargeInfo, callback)
    }

    /**
     * Return code 0 (paid) goes on to the server; 60000 (cancelled) and any other code close the
     * loading dialog and answer -1.
     */
    fun onPurchaseResult(activity: Activity, data: Intent) {
        // Data must be the intent delivered to onActivityResult for the request code used when the
        // checkout page was opened.
        val purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
        when (purchaseResultInfo.returnCode) {
            //支付成功
            0 -> {
                Logger.d("inAppPurchaseData: " + purchaseResultInfo.inAppPurchaseData)
                // False marks this as the new purchase, so a successful consume ends the flow with
                // code 0 instead of resuming the product lookup.
                notifyOrder(activity, purchaseResultInfo.inAppPurchaseData, false)
            }
            //用户取消
            60000 -> {
                dismissLoadingDialog()
                callback?.onResult(-1, "取消支付")
            }
            else -> {
                dismissLoadingDialog()
                callback?.onResult(-1, "支付失败")
            }
        }
    }

    /**
     * 检查环境
     * @param chargeInfo 充值信息
     * @param callback 外部回调
     */
    private fun checkIapEnvReady(activity: Activity, chargeInfo: QSChargeInfo, callback: IImplCallback) {
        this.callback = callback
        this.chargeInfo = chargeInfo

        showLoadingDialog(activity)
        Iap.getIapClient(activity)
                .isEnvReady()
                .addOnSuccessListener {
                    Logger.d("checkIapEnvReady success")
                    Iap.getIapClient(activity).enablePendingPurchase()
                    //查询未完成订单
                    obtainOwnedPurchases(activity)
                }
                .addOnFailureListener { e ->
                    Logger.e("checkIapEnvReady failed, error: " + e.message)
                    dismissLoadingDialog()
                    callback.onResult(-1, "Iap支付环境异常")
                }
    }

    /**
     * 查询未消耗订单
     */
    private fun obtainOwnedPurchases(activity: Activity) {
        val client: IapClient = Iap.getIapClient(activity)
        val req = OwnedPurchasesReq()
        // Only consumable items are queried, matching the price type used for the product lookup
        // and the purchase.
        req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE

        client.obtainOwnedPurchases(req)
                .addOnSuccessListener { result ->
                    Logger.d("obtainOwnedPurchases onSuccess")
                    // A null list and an empty list both mean there is nothing to settle, so the
                    // flow goes straight to the product lookup.
                    if (result.inAppPurchaseDataList == null || result.inAppPurchaseDataList.isEmpty()) {
                        //无未消耗订单，直接继续
                        obtainProductInfo(activity)
                    } else {
                        //查到订单，告知服务端验签并发货
                        pendingMarkUps = result.inAppPurchaseDataList.size
                        // All notify requests start at once without waiting on each other. Their
                        // order of completion does not matter because every consume lowers the
                        // same counter.
                        for (order in result.inAppPurchaseDataList) {
                            Logger.e("should notify order: $order")
                            // Each leftover order is reported and consumed on its own; the new
                            // purchase resumes from consumeOwnedPurchase once the last of them
                            // is consumed.
                            notifyOrder(activity, order, true)
                        }
                    }
                }
                .addOnFailureListener { e ->
                    Logger.e("obtainOwnedPurchases failed, error: " + e.message)
                    dismissLoadingDialog()
                    callback?.onResult(-1, "查询未消耗订单异常")
                }
    }

    /**
     * 查询商品信息
     */
    private fun obtainProductInfo(activity: Activity) {
        val client: IapClient = Iap.getIapClient(activity)
        val req = ProductInfoReq()
        req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        // Asks for only the charged product, so the first entry of the reply is the only one
        // checked below.
        req.productIds = mutableListOf(chargeInfo!!.productId)

        client.obtainProductInfo(req).addOnSuccessListener { result ->
            Logger.d("obtainProductInfo onSuccess")
            if (result.productInfoList == null
                    || result.productInfoList.isEmpty()) {
                callback?.onResult(-1, "查询商品信息失败")
                dismissLoadingDialog()
            } else {
                //商品信息
                val productInfo = result.productInfoList[0]
                // A reply that names a different product id is treated the same as a failed
                // lookup.
                if (productInfo.productId.equals(chargeInfo!!.productId)) {
                    //可以进行开启应用内支付流程啦
                    createPurchaseIntent(activity)

                } else {
                    callback?.onResult(-1, "查询商品信息失败")
                    dismissLoadingDialog()
                }
            }
        }.addOnFailureListener { e ->
            Logger.e("obtainProductInfo onFailure, error: " + e.message)
            dismissLoadingDialog()
            callback?.onResult(-1, "查询商品信息失败")
        }
    }

    /**
     * 开启应用内支付流程
     */
    private fun createPurchaseIntent(activity: Activity) {
        val client: IapClient = Iap.getIapClient(activity)
        val req = PurchaseIntentReq()
        req.productId = chargeInfo!!.productId
        req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        // The SDK order id travels as the developer payload; notifyOrder reads it back from the
        // purchase data and sends it as order_id.
        req.developerPayload = chargeInfo!!.orderBean!!.orderId
        client.createPurchaseIntent(req).addOnSuccessListener { result ->
            if (result.status.hasResolution()) {
                Logger.d("启动IAP返回的收银台页面")
                // Opens the checkout page. Its result arrives in the activity's onActivityResult
                // with this request code and has to be passed on to onPurchaseResult.
                result.status.startResolutionForResult(activity, HwOnResultSignal.ON_IAP_RESULT)
            } else {
                dismissLoadingDialog()
                callback?.onResult(-1, "启动收银台页面失败")
            }
        }.addOnFailureListener { e ->
            Logger.e("createPurchaseIntent onFailure, error: " + e.message)
            dismissLoadingDialog()
            callback?.onResult(-1, "启动收银台页面失败")
        }
    }

    /**
     * 通知研发服验签
     * @param inAppPurchaseData 支付数据
     */
    private fun notifyOrder(activity: Activity, inAppPurchaseData: String, isMarkUp: Boolean) {
        val json = JSONObject()
        // Parses the purchase JSON to get the payload and the token, while the raw string is still
        // sent unchanged as order_notify_data.
        val inAppPurchaseDataBean = InAppPurchaseData(inAppPurchaseData)
        json.put("order_id", inAppPurchaseDataBean.developerPayload)
        json.put("order_notify_data", inAppPurchaseData)
        // Posts to the callback URL of the current chargeInfo, even for leftover orders from
        // earlier runs.
        VolleyRequest.post(activity, chargeInfo!!.orderBean!!.callbackUrl, json, object : IRequestCallback {
            override fun onResponse(resultInfo: ResultInfo) {
                // The dialog is dismissed on any response, so no dialog shows while leftover
                // orders are consumed and the product is queried.
                dismissLoadingDialog()
                // Only code 0 leads to consuming. Any other code leaves the purchase owned, so the
                // next obtainOwnedPurchases finds it again.
                if (resultInfo.code == 0) {
                    consumeOwnedPurchase(activity, inAppPurchaseDataBean.purchaseToken, isMarkUp)
                } else {
                    callback?.onResult(-1, "通知服务端验签异常")
                }
            }
        })
    }

    /**
     * 消耗订单
     * @param purchaseToken 支付token
     */
    private fun consumeOwnedPurchase(activity: Activity, purchaseToken: String, isMarkUp: Boolean) {
        val client: IapClient = Iap.getIapClient(activity)
        val req = ConsumeOwnedPurchaseReq()
        req.purchaseToken = purchaseToken
        client.consumeOwnedPurchase(req)
                .addOnSuccessListener { result ->
                    Logger.d("consumeOwnedPurchase onSuccess")
                    // The last leftover order, once consumed, lets the pending new purchase
                    // continue. A fresh purchase ends the flow.
                    if (isMarkUp) {
                        // The prefix decrement lowers the counter before comparing it, so the
                        // consume that brings it to 0 continues the purchase.
                        if (--pendingMarkUps == 0) obtainProductInfo(activity)
                    } else {
                        dismissLoadingDialog()
                        callback?.onResult(0, "支付流程完成")
                    }
                }
                .addOnFailureListener { e ->
                    Logger.e("consumeOwnedPurchase onFailure, error: " + e.message)
                    callback?.onResult(-1, "消耗订单异常")
                }
    }

    /**
     * 展示loading
     */
    private fun showLoadingDialog(context: Context) {
        // Closes any dialog left from an earlier run before a new one replaces the field.
        dismissLoadingDialog()
        iapLoadingDialog = BaseScaleLoadingDialog(context, "")
        iapLoadingDialog?.show()
    }

    /**
     * 隐藏loading
     */
    private fun dismissLoadingDialog(): BaseScaleLoadingDialog? {
        // Returns the dismissed dialog, or null when none is held. The field is cleared, so a
        // second call returns null and does nothing.
        return iapLoadingDialog?.run {
            if (isShowing)
                dismiss()
            iapLoadingDialog = null
            this
        }
    }

    companion object {
        /**
         * One shared instance is created on first access under a lock, and all flow state lives in
         * it.
         */
        val instance: HwIapManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HwIapManager() }
    }

}

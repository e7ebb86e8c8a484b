// Stand-in for Huawei HMS in-app purchases (Iap, IapClient). Every product id asked for exists.
// The cashier answers cancelled (60000) unless a test sets Iap.paid or Iap.failed (-1); a paid
// purchase stays owned until it is consumed.
package com.huawei.hms.iap

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.iap.entity.Status
import org.json.JSONObject

class IapClient {
    object PriceType {
        const val IN_APP_CONSUMABLE = 0
    }

    /**
     * Always succeeds in this stub, unlike HMS, which fails the task when the environment is not
     * ready, for example when no Huawei account is signed in.
     */
    fun isEnvReady(): Task<Void> = Task.success(null)

    fun enablePendingPurchase() {}

    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> =
        Task.success(OwnedPurchasesResult(ArrayList(Iap.owned)))

    fun obtainProductInfo(req: ProductInfoReq): Task<ProductInfoResult> =
        Task.success(ProductInfoResult(req.productIds.map { ProductInfo(it) }))

    /**
     * A product still owned and not consumed is not refused here, unlike HMS, which fails the
     * purchase request as already owned.
     */
    fun createPurchaseIntent(req: PurchaseIntentReq): Task<PurchaseIntentResult> {
        val intent = Intent(Iap.ACTION_CASHIER)
            .putExtra("productId", req.productId)
            .putExtra("developerPayload", req.developerPayload)
        return Task.success(PurchaseIntentResult(Status(intent)))
    }

    fun consumeOwnedPurchase(req: ConsumeOwnedPurchaseReq): Task<ConsumeOwnedPurchaseResult> {
        val removed = Iap.owned.removeAll { InAppPurchaseData(it).purchaseToken == req.purchaseToken }
        return if (removed) Task.success(ConsumeOwnedPurchaseResult(req.purchaseToken))
        else Task.failure(ApiException(60051, "purchase not owned"))
    }

    /** The cashier's answer for its own Intent: paid only when a test set Iap.paid. */
    fun parsePurchaseResultInfoFromIntent(data: Intent): PurchaseResultInfo {
        val productId = data.getStringExtra("productId")
        if (Iap.failed) return PurchaseResultInfo(-1, "")
        if (!Iap.paid || productId == null) return PurchaseResultInfo(60000, "")
        val payload = data.getStringExtra("developerPayload") ?: ""
        val purchase = JSONObject()
            .put("productId", productId)
            .put("developerPayload", payload)
            .put("purchaseToken", "pt-$payload-${Iap.owned.size}")
            .toString()
        Iap.owned.add(purchase)
        return PurchaseResultInfo(0, purchase)
    }
}

object Iap {
    const val ACTION_CASHIER = "com.huawei.hms.iap.cashier"

    /** Set by a test: the cashier's next answers are "paid". */
    var paid = false

    /** Set by a test: the cashier's next answers are "failed" (-1). */
    var failed = false

    /** Purchase data of paid purchases not consumed yet. */
    val owned = mutableListOf<String>()

    private val client = IapClient()

    @JvmStatic
    fun getIapClient(activity: Activity) = client
}

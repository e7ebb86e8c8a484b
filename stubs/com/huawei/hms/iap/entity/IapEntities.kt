// Stand-in for Huawei HMS in-app purchases (com.huawei.hms.iap.entity): requests, results and the
// purchase data the cashier hands back.
package com.huawei.hms.iap.entity

import android.app.Activity
import android.content.Intent
import org.json.JSONObject

class OwnedPurchasesReq {
    var priceType = 0
}

class ProductInfoReq {
    var priceType = 0
    var productIds: List<String> = emptyList()
}

class PurchaseIntentReq {
    var productId = ""
    var priceType = 0
    var developerPayload = ""
}

class ConsumeOwnedPurchaseReq {
    var purchaseToken = ""
}

class OwnedPurchasesResult(val inAppPurchaseDataList: List<String>?)

class ProductInfo(val productId: String)

class ProductInfoResult(val productInfoList: List<ProductInfo>?)

class ConsumeOwnedPurchaseResult(val purchaseToken: String)

/** The cashier page: started for a result, it hands its Intent back when closed. */
class Status(private val intent: Intent?) {
    fun hasResolution() = intent != null

    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(intent, requestCode)
    }
}

class PurchaseIntentResult(val status: Status)

class PurchaseResultInfo(val returnCode: Int, val inAppPurchaseData: String)

/** Parses the purchase data JSON of a paid purchase. */
class InAppPurchaseData(data: String) {
    private val json = JSONObject(data)
    val developerPayload: String = json.optString("developerPayload")
    val purchaseToken: String = json.optString("purchaseToken")
    val productId: String = json.optString("productId")
}

package cn.elrero.gamesdk.core.network

import android.webkit.JavascriptInterface
import cn.elrero.gamesdk.base.network.BaseJsImpl
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.JsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Each bridge method forwards a fixed code to callback, and the receiver tells the actions apart
 * only by that code. WebView calls these methods on its JavaBridge thread, not the main thread.
 */
class SdkJsImpl(callback: (code: Int, value: String) -> Unit) : BaseJsImpl(callback) {

    private val callback: (code: Int, value: String) -> Unit = callback

    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        if (url.startsWith("mqqwpa://")) {
            openq0q0(url)
            return
        }
        callback(1004, url)
    }

    @JavascriptInterface
    fun openq0q0(url: String) {
        callback(1002, url)
    }

    @JavascriptInterface
    fun openw0x0() {
        callback(1003, "")
    }

    @JavascriptInterface
    fun payNotify(result: String) {
        callback(1005, result)
    }

    @JavascriptInterface
    fun JavascriptPaymentOrder(orderId: String) {
        callback(1006, orderId)
    }

    @JavascriptInterface
    fun JavascriptSwitchUser() {
        callback(1007, "")
    }

    @JavascriptInterface
    fun closeWebPageAndOpenUserCenter(url: String) {
        Logger.d("closeWebPageAndOpenUserCenter")
        callback(1009, url)
    }

    @JavascriptInterface
    fun JavascriptOpenTurntable(url: String) {
        Logger.d("JavascriptOpenTurntable")
        callback(1008, url)
    }

    @JavascriptInterface
    fun authNeed() {
        Logger.d("authNeed")
        callback(1013, "")
    }

    @Throws(JSONException::class)
    @JavascriptInterface
    fun customView(data: String) {
        // Malformed JSON throws JSONException, and without a "type" key nothing is sent. Type
        // "common" maps to 1012; every other type maps to 1010.
        val json = JSONObject(data)
        if (!JsonUtils.hasJsonKey(json, "type")) {
            return
        }
        if (json.optString("type") == "common") {
            callback(1012, json.toString())
        } else {
            callback(1010, json.toString())
        }
    }

    @JavascriptInterface
    fun notification(notification: Boolean) {
        Logger.i("notification:$notification")
        // Sent as the string "true" or "false".
        callback(1011, notification.toString())
    }
}

/*
 * Exposes methods that page JavaScript in a WebView can call. Each one turns the call into a
 * JsAction code plus a string and hands both to the callback kept by BaseJsImpl, and actions
 * without a payload pass an empty string. Android runs JavascriptInterface methods on a WebView
 * background thread, so the callback runs there and not on the main thread.
 */
package cn.elrero.gamesdk.core.network

import android.webkit.JavascriptInterface
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.base.network.BaseJsImpl
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.JsonUtils
import org.json.JSONException
import org.json.JSONObject

class SdkJsImpl(callback: (code: Int, value: String) -> Unit) : BaseJsImpl(callback) {

    @JavascriptInterface
    fun loadUrlByBrowser(url: String) {
        if (url.startsWith("mqqwpa://")) {
            openq0q0(url)
            return
        }
        callback(JsAction.ACTION_LOAD_BROWSER, url)
    }

    @JavascriptInterface
    fun openq0q0(url: String) {
        callback(JsAction.ACTION_OPEN_QQ, url)
    }

    @JavascriptInterface
    fun openw0x0() {
        callback(JsAction.ACTION_OPEN_WX, "")
    }

    @JavascriptInterface
    fun payNotify(result: String) {
        callback(JsAction.ACTION_PAY_RESULT, result)
    }

    @JavascriptInterface
    fun JavascriptPaymentOrder(orderId: String) {
        callback(JsAction.ACTION_GET_ORDER_ID, orderId)
    }

    @JavascriptInterface
    fun JavascriptSwitchUser() {
        callback(JsAction.ACTION_SWITCH_ACCOUNT, "")
    }

    @JavascriptInterface
    fun closeWebPageAndOpenUserCenter(url: String) {
        Logger.d("closeWebPageAndOpenUserCenter")
        callback(JsAction.ACTION_CLOSE_TURNABLE, url)
    }

    @JavascriptInterface
    fun JavascriptOpenTurntable(url: String) {
        Logger.d("JavascriptOpenTurntable")
        callback(JsAction.ACTION_OPEN_TURNABLE, url)
    }

    @JavascriptInterface
    fun authNeed() {
        Logger.d("authNeed")
        callback(JsAction.ACTION_AUTH_NEED, "")
    }

    @Throws(JSONException::class)
    @JavascriptInterface
    fun customView(data: String) {
        // Malformed JSON throws JSONException to the JavaScript caller, and a payload without
        // "type" produces no callback.
        val json = JSONObject(data)
        if (!JsonUtils.hasJsonKey(json, "type")) {
            return
        }
        // Only the exact value "common" picks the common webview; any other type opens a new
        // webview. In both cases the JSON is re-serialized rather than passed on as received.
        if (json.optString("type") == "common") {
            callback(JsAction.ACTION_OPEN_COMM_WEBVIEW, json.toString())
        } else {
            callback(JsAction.ACTION_OPEN_NEW_WEBVIEW, json.toString())
        }
    }

    @JavascriptInterface
    fun notification(notification: Boolean) {
        Logger.i("notification:$notification")
        // The flag is sent as the string "true" or "false".
        callback(JsAction.ACTION_SHOW_RED_POINT, notification.toString())
    }
}

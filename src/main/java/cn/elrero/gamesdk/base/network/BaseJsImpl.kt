/*
 * Exposes methods an H5 page can call from JavaScript. Each method forwards a JsAction code with
 * an empty string to the callback given at construction.
 */
package cn.elrero.gamesdk.base.network

import android.webkit.JavascriptInterface
import cn.elrero.gamesdk.base.entity.bean.JsAction

/**
 * WebView JavaScript接口实现
 * 提供H5页面与SDK之间的交互通道
 *
 * @param callback 回调函数，用于处理WebView事件
 */
open class BaseJsImpl(protected val callback: (Int, String) -> Unit) {
    /**
     * 关闭WebView
     * 由H5页面调用，通知SDK关闭当前WebView
     */
    @JavascriptInterface
    fun closeWebView() {
        // Android runs JavascriptInterface methods on a WebView background thread, not the UI
        // thread, so the callback runs there too.
        callback(JsAction.ACTION_CLOSE, "")
    }

    /**
     * 返回上一页
     * 由H5页面调用，通知SDK处理返回操作
     */
    @JavascriptInterface
    fun back() {
        callback(JsAction.ACTION_RETURN, "")
    }
}

/*
 * A full-screen dialog shows a web notice from the given url in a WebView, or a short inline
 * network-error page when the device is offline. It cannot be closed by tapping outside it. On
 * first show, onCreate runs initView, which sets up the window and layout and then calls
 * initWebView to configure and load the WebView. Page script reaches the dialog through a
 * SdkJsImpl that wraps the callback, which can close the dialog or act as a back press. Back
 * presses step through the WebView history before the dialog is dismissed.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Description:登录之前的显示公告
 */

class LoginNoticeDialog(context: Context, private val url: String) : Dialog(context) {

    /**
     * Assigned in initWebView during onCreate, so onBackPressed must not run before the dialog has
     * been created.
     */
    private lateinit var webView: WebView

    // JS callback: 1000 closes the dialog, 1001 acts like a back press
    private val callback: (Int, String) -> Unit = { code, result ->
        when (code) {
            // Only these two codes do anything; other codes are ignored, and the result string is
            // never read.
            JsAction.ACTION_CLOSE -> {
                // Calls through a JavaScript interface arrive on a WebView background thread, so
                // dialog work is moved to the main thread; the isShowing check skips the dismiss
                // if the dialog is already closed.
                CoroutineScope(Dispatchers.Main).launch {
                    if (isShowing) {
                        dismiss()
                    }
                }
            }

            // Reuses onBackPressed, so a script-driven return behaves exactly like the hardware
            // back key.
            JsAction.ACTION_RETURN -> {
                CoroutineScope(Dispatchers.Main).launch { onBackPressed() }
            }
        }
    }

    private fun initView() {
        setCanceledOnTouchOutside(false)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.run {
            setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        // The layout is looked up by name at runtime and must contain a WebView with the id
        // qs_core_webview.
        val view = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "qs_core_login_notice", "layout"), null
        )

        setContentView(view)
        // Set after setContentView so the dialog window fills the whole screen.
        window?.attributes?.apply {
            height = WindowManager.LayoutParams.MATCH_PARENT
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
        initWebView(view)
    }

    private fun initWebView(view: View) {
        webView = view.findViewById(ResUtils.getResId(context, "qs_core_webview", "id"))
        webView.isVerticalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.setBackgroundColor(Color.TRANSPARENT)

        // Registered before anything is loaded, so the first page can already call the dialog
        // through the name jimiJS.
        webView.addJavascriptInterface(SdkJsImpl(callback), "jimiJS")
        val settings = webView.settings
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.builtInZoomControls = false
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        //设置是否开启DOM存储API权限，默认false未开启，设置为true，WebView能够使用DOM storage API
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true  //支持js
        //是否使用以下缓存支持定位.为地理定位设置数据库路径 true：使用
        settings.setGeolocationEnabled(true)
        //设置为数据库本地存储路径
        settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).path)
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path)
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // The notice is fetched from the network on every show and is never served from cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()

        // When offline, the url is not requested; the text below is shown as inline HTML instead.
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webView.loadUrl(url)
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }
        webView.webViewClient = LoginNoticeWebViewClient()
    }

    /**
     * Walks back through the pages the user has visited and dismisses the dialog only at the first
     * page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
}

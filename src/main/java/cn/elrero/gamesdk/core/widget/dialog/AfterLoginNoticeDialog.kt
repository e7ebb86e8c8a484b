/*
 * Shows a centred, borderless dialog that hosts a web page in a RoundedWebView and reacts to
 * actions the page sends back through a JavaScript bridge. onCreate runs initView, which sizes the
 * window and then calls initWebView to configure the view and load the URL. Bridge calls reach the
 * callback lambda, which can close the dialog, call back into the page, or log out and switch
 * accounts. The webView field is assigned only during onCreate, and dismiss destroys it, so every
 * webView access assumes onCreate has already run.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.ICallback
import cn.elrero.gamesdk.core.QSCoreSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsManager
import cn.elrero.gamesdk.core.impl.floating.FloatingCenterServiceManager
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.elrero.gamesdk.core.widget.RoundedWebView
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AfterLoginNoticeDialog(context: Context,private val url:String) :Dialog(context) {
    private lateinit var webView: RoundedWebView
    /**
     * Maps each action code from SdkJsImpl to a handler, and codes not listed are ignored. Each
     * handler launches on Dispatchers.Main so that dismiss and evaluateJavascript run on the main
     * thread, whatever thread the bridge calls from.
     */
    private val callback = { type: Int, data: String ->
        when (type) {
            JsAction.ACTION_CLOSE -> {
                CoroutineScope(Dispatchers.Main).launch {
                    if (isShowing)
                        dismiss()
                }
            }
            JsAction.ACTION_AUTH_NEED -> {
                CoroutineScope(Dispatchers.Main).launch {
                    webView.evaluateJavascript("javascript:wk.authNeed()", null)
                }
            }
            // Calls logout, which only sends the request, and then sets pendingFlag and dismisses
            // at once, without waiting for the logout response.
            JsAction.ACTION_SWITCH_ACCOUNT -> {
                CoroutineScope(Dispatchers.Main).launch {
                    logout()
                    SdkLoginInfo.instance.pendingFlag = true
                    if (isShowing)
                        dismiss()
                }
            }
        }
    }

    private fun initView(){
        //去除边框
        this.setCanceledOnTouchOutside(false)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val view = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "qs_core_after_login_notice", "layout"), null
        )
        setContentView(view)
        window?.attributes?.apply {
            // In landscape, width is half the first entry from getHeightAndWidth and height is the
            // second minus 150, so entries 2400 and 1080 give 1200 by 930. In portrait, entries
            // 1080 and 2400 give a width of 1000 and a height of 1200.
            if (SdkBackgroundInfo.getInstance().isLandscape) {
                width = DensityUtils.getHeightAndWidth(context)[0] / 2
                height = DensityUtils.getHeightAndWidth(context)[1] - 150
            } else {
                width = DensityUtils.getHeightAndWidth(context)[0] - 80
                height = DensityUtils.getHeightAndWidth(context)[1] / 2
            }
            gravity = Gravity.CENTER
        }
        initWebView(view)
        // The key listener is attached last, after the web view has been set up, so back presses
        // are filtered through isBackKey.
        setOnKeyListener(DialogInterface.OnKeyListener {di, i, keyEvent ->
            isBackKey(di,i,keyEvent)
        })
    }
    private fun initWebView(view: View){
        webView = view.findViewById(ResUtils.getResId(context, "qs_core_webview", "id"))
        webView.isVerticalScrollBarEnabled = true // 显示垂直滚动条
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Exposes the bridge to page scripts as jimiJS, and SdkJsImpl forwards page calls to the
        // callback lambda above.
        webView.addJavascriptInterface(SdkJsImpl(callback),"jimiJS")
        val webSettings: WebSettings = webView.settings
        // 是否允许在WebView中访问文件
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 支持内容重新布局
        webSettings.setSupportZoom(true) // 支持缩放
        webSettings.builtInZoomControls = false //设置内置的缩放控件，默认false
        webSettings.useWideViewPort = true // 将图片调整到适合webView的大小
        webSettings.setSupportMultipleWindows(false) // 多窗口，默认false
        webSettings.domStorageEnabled =true //设置启用或禁用DOM存储API，默认false
        webSettings.javaScriptEnabled = true //设置启用或禁用JavaScript执行
        webSettings.setGeolocationEnabled(true) // 启用地理定位
        webSettings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).path)
        webSettings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        // 设置缓存模式
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        // When there is no connection, the URL is not loaded, and a short inline HTML message is
        // shown in its place.
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webView.loadUrl(url)
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }
        webView.webViewClient = object : WebViewClient(){
            // Every branch returns false, so the WebView itself always performs the navigation.
            // When there is history and the hit-test type is known, loadUrl is also called before
            // returning.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (view.canGoBack()) {
                        return if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                            false
                        } else {
                            view.loadUrl(url)
                            false
                        }
                    }
                    return false
                }
                return false
            }
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling the handler stops loading any page whose certificate reports an
                // error.
                if (handler != null) {
                    handler.cancel()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

    }
    /**
     * The first back press, with repeatCount 0, returns true and is consumed, so the dialog stays
     * open. Repeated back events and all other keys return false and go to default handling.
     */
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return keyEvent.repeatCount == 0
        }
        return false
    }
    /**
     * Sends the logout request only when QSCoreSdk.sFloatLogoutCallback is set, and returns that
     * callback, which may be null. A response code of 0 clears login info, reports 0 to the
     * callback, hides the floating view, records the logout and dismisses the dialog. Any other
     * code reports -1.
     */
    private fun logout(): ICallback? {
        val callback = QSCoreSdk.sFloatLogoutCallback
        if (callback != null) {
            SdkRequest.instance.logout(context, object : IRequestCallback {
                override fun onResponse(resultInfo: ResultInfo) {
                    if (resultInfo.code == 0) {
                        SdkLoginInfo.instance.clear()
                        callback.onResult(0, "账号登出成功")
                        FloatingCenterServiceManager.instance.hideFloat()
                        AnalyticsManager.instance.onLogout(context)
                        if (isShowing) dismiss()
                    } else {
                        callback.onResult(-1, "账号登出失败")
                    }
                }
            })
        }
        return callback
    }

    override fun dismiss() {
        super.dismiss()
        // Destroys the WebView after the dialog closes, so the dialog cannot be shown again with
        // the same view.
        webView.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
}

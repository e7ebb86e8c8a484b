/*
 * Shows a centered dialog whose body is a WebView loading the given URL, sized by screen
 * orientation. The page calls back through a JavaScript object registered as jimiJS. Its callback
 * receives an action code and either closes the dialog or steps back, always on the main thread.
 * Back navigation walks the WebView history before dismissing. The WebViewClient keeps same-host
 * http(s) links inside the view and sends other hosts to the browser.
 */
package cn.elrero.gamesdk.core.impl.floating

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.AppUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TurnableDialog(context: Context, private val url: String) : Dialog(context) {

    private lateinit var webView: WebView

    private fun initWebView(view: View) {
        // The id is looked up by name at runtime, so the inflated layout must contain a view named
        // qs_core_webview.
        webView = view.findViewById(ResUtils.getResId(context, "qs_core_webview", "id"))
        webView.apply {
            isVerticalScrollBarEnabled = true
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // callback is a property set when the dialog is constructed, so it already has its
            // value when onCreate reaches this call.
            addJavascriptInterface(SdkJsImpl(callback), "jimiJS")
            settings.apply {
                javaScriptCanOpenWindowsAutomatically = true
                allowFileAccess = true
                // 设置可以支持缩放
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
                setSupportZoom(true)
                builtInZoomControls = false
                useWideViewPort = true
                setSupportMultipleWindows(false)
                // HTML5
                domStorageEnabled = true
                javaScriptEnabled = true
                setGeolocationEnabled(true)
                // Every load ignores the cache and goes to the network.
                cacheMode = WebSettings.LOAD_NO_CACHE
                // 地理数据库路径
                setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).path)
                setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path)
                setPluginState(WebSettings.PluginState.ON_DEMAND)
            }
            // createInstance must come before getInstance, which throws IllegalStateException
            // otherwise.
            CookieSyncManager.createInstance(this@TurnableDialog.context)
            CookieSyncManager.getInstance().sync()
            // When offline, a fixed inline HTML message is shown instead and no request for the
            // URL is made.
            if (DeviceInfoUtils.isNetworkConnected(this@TurnableDialog.context)) {
                loadUrl(this@TurnableDialog.url)
            } else {
                loadData("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u91cd\u8bd5", "text/html; charset=UTF-8", null)
            }
            webViewClient = WebClient()
        }
    }

    /**
     * Each action is moved to Dispatchers.Main because dialog and WebView calls must run on the UI
     * thread, and a new scope is made for each action. Codes not listed here are ignored, and
     * result is never read.
     */
    private val callback: (Int, String) -> Unit = { code, result ->
        when (code) {
            JsAction.ACTION_CLOSE, JsAction.ACTION_CLOSE_TURNABLE -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // Skips dismiss if the dialog is already gone when a close action arrives.
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
            JsAction.ACTION_RETURN -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // Goes through onBackPressed so a return action steps back in page history
                    // first and closes the dialog only on the first page.
                    onBackPressed()
                }
            }
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else
            dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context)
            .inflate(ResUtils.getResId(context, "qs_core_turnable", "layout"), null)
        setContentView(view)

        window?.let {
            it.decorView.setPadding(0, 0, 0, 0) //消除边距
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Lets the content extend behind the status bar and, from Android P, into the display
            // cutout.
            it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                it.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            // Element 0 is used as width and element 1 as height. With [2400, 1080] in landscape,
            // the dialog is 1200 by 980; with [1080, 2400] in portrait, it is 980 by 2000.
            if (SdkBackgroundInfo.getInstance().isLandscape) {
                it.attributes.width = DensityUtils.getHeightAndWidth(it.context)[0] / 2
                it.attributes.height = DensityUtils.getHeightAndWidth(it.context)[1] - 100
            } else {
                it.attributes.width = DensityUtils.getHeightAndWidth(it.context)[0] - 100
                it.attributes.height = DensityUtils.getHeightAndWidth(it.context)[1] - 400
                it.attributes.gravity = Gravity.CENTER
            }
            // Set after both branches so the landscape dialog is centered as well.
            it.attributes.gravity = Gravity.CENTER
        }
        // The WebView is set up last, after the content view exists and the window is sized.
        initWebView(view)
    }

    inner class WebClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Any certificate error cancels the load, so the page is not shown.
            handler?.cancel()
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Non-http schemes return false and are left to the WebView's default handling.
            return if (url.startsWith("http:") || url.startsWith("https:")) {
                // Pages of another host open in the browser, out of reach of the jimiJS bridge.
                if (Uri.parse(url).host != Uri.parse(this@TurnableDialog.url).host) {
                    AppUtils.openInBrowser(view.context, url)
                    true
                } else if (view.canGoBack() && view.hitTestResult.type != WebView.HitTestResult.UNKNOWN_TYPE) {
                    view.loadUrl(url)
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }
}

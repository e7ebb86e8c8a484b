/*
 * Shows a URL in a centred, untitled dialog holding a WebView, and lets the page's JavaScript
 * close the dialog or step back through it. Construction runs setupLayout, which inflates the
 * layout and then calls initWebView to configure the WebView, register the JS bridge, add a
 * loading animation and start the load. Both the bridge callback and the back button go through
 * onBackPressed, which walks WebView history before dismissing. The loading animation is hidden
 * once a page finishes.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.ui.GifView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * url is loaded once, during construction, and only when the device reports a network connection.
 */
class PrivacyDialog(context: Context, private val url: String) : Dialog(context) {

    private lateinit var webView: WebView

    private var loadingView: GifView? = null

    // Handles calls from the page's JS bridge: 1000 closes the dialog, 1001 goes back
    private val callback = object : (Int, String) -> Unit {
        override fun invoke(code: Int, result: String) {
            when (code) {
                JsAction.ACTION_CLOSE -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        if (isShowing) {
                            dismiss()
                        }
                    }
                }

                JsAction.ACTION_RETURN -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Back first unwinds page history. With two pages visited, the first press returns to the
     * first page and the second press dismisses.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            dismiss()
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so callback is already set
     * when initWebView hands it to the bridge.
     */
    init {
        setupLayout(context)
    }

    private fun hideLoading() {
        // The null check makes this do nothing if the GIF view does not exist yet. After the first
        // finished page, the view stays paused and gone for every later page.
        loadingView?.let {
            it.setPaused(true)
            it.visibility = View.GONE
        }
    }

    private fun setupLayout(context: Context) {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context)
            .inflate(ResUtils.getResId(context, "qs_core_privacy_dialog", "layout"), null)
        setContentView(view)

        window?.attributes?.apply {
            height = WindowManager.LayoutParams.WRAP_CONTENT
            width = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
        initWebView(view)
    }

    private fun initWebView(view: View) {
        val webViewContainer: FrameLayout = view.findViewById(
            ResUtils.getResId(
                context,
                "qs_core_webview_container",
                "id"
            )
        )

        webView = view.findViewById(ResUtils.getResId(context, "qs_core_webview", "id"))
        webView.isVerticalScrollBarEnabled = true
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        // Exposes the bridge to page scripts under the name jimiJS. JavaScript is enabled further
        // down, before any load starts.
        webView.addJavascriptInterface(SdkJsImpl(callback), "jimiJS")
        loadingView = GifView(context).apply {
            setGifResource(
                ResUtils.getResId(
                    context, "qs_core_loading_img2", "drawable"
                )
            )
        }
        // Added last to the container, so it draws above earlier children until hideLoading hides
        // it.
        webViewContainer.addView(loadingView)
        val settings: WebSettings = webView.settings
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.builtInZoomControls = false
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.setGeolocationEnabled(true)
        settings.databasePath = context.getDir("databases", Context.MODE_PRIVATE).path
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path)
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        // When offline, a short inline message is rendered instead, and its onPageFinished still
        // hides the loader.
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webView.loadUrl(url)
        } else {
            webView.loadData(
                "网络异常,请检查重试",
                "text/html; charset=UTF-8",
                null
            )
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load the link itself. This happens on the first
                // page, where there is no back history, and when the tapped target's type is
                // unknown.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (!view.canGoBack()) {
                        return false
                    }

                    if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false
                    }

                    view.loadUrl(url)
                }
                return false
            }

            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler?, error: SslError?
            ) {
                // Any certificate error cancels the load, so a page with an invalid certificate is
                // not shown.
                handler?.cancel()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }
        }
    }
}

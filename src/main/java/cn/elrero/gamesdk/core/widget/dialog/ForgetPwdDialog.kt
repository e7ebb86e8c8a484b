/*
 * Shows the page at the given URL in a centred web view inside a dialog, with a looping loading
 * image until the page finishes. The constructor runs initWindow, which sizes the window and then
 * calls initWebView to attach the script bridge, configure settings and start loading. Page
 * scripts report actions through the bridge into the callback field: close and return act on the
 * dialog, and two further codes open an external app or link. Back presses step through the web
 * history before closing the dialog, and the return action reuses that same path.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.AppUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.ui.GifView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgetPwdDialog(
    context: Context,
    private val url: String,
) : Dialog(context) {

    private var gifView: GifView? = null
    private lateinit var webView: WebView

    /**
     * Close and return are moved onto the main dispatcher because they change the dialog. The two
     * open actions run on whatever thread the bridge calls from.
     */
    private val callback: (operation: Int, result: String) -> Unit = { operation, result ->
        when (operation) {
            JsAction.ACTION_CLOSE -> CoroutineScope(Dispatchers.Main).launch {
                // The isShowing check makes a repeated close request harmless.
                if (isShowing) {
                    dismiss()
                }
            }
            JsAction.ACTION_RETURN -> CoroutineScope(Dispatchers.Main).launch {
                onBackPressed()
            }
            JsAction.ACTION_OPEN_QQ -> openQqOrUrl(result)
            JsAction.ACTION_OPEN_WX -> launchWeChat()
        }
    }

    init {
        initWindow(context)
    }

    private fun hideLoading() {
        gifView?.let {
            it.setPaused(true)
            it.visibility = View.GONE
        }
    }

    private fun initWindow(context: Context) {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "qs_core_forget_pwd_dialog", "layout"),
            null,
        )
        setContentView(contentView)
        window?.attributes?.apply {
            height = WindowManager.LayoutParams.WRAP_CONTENT
            // Width comes from the first value of getHeightAndWidth. With a first value of 2340, a
            // landscape dialog is 1170 wide and a portrait one is 2260 wide.
            width = if (SdkBackgroundInfo.getInstance().isLandscape) {
                DensityUtils.getHeightAndWidth(context)[0] / 2
            } else {
                DensityUtils.getHeightAndWidth(context)[0] - 80
            }
            gravity = Gravity.CENTER
        }
        initWebView(contentView)
    }

    private fun initWebView(contentView: View) {
        // This lookup goes through the dialog, which only works because setContentView has already
        // run.
        val container = findViewById<FrameLayout>(
            ResUtils.getResId(context, "qs_core_webview_container", "id"),
        )

        webView = contentView.findViewById(
            ResUtils.getResId(context, "qs_core_webview", "id"),
        )
        webView.isVerticalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // The bridge is added before any load, so page scripts can reach it under the name jimiJS.
        webView.addJavascriptInterface(SdkJsImpl(callback), "jimiJS")

        gifView = GifView(context).apply {
            setGifResource(ResUtils.getResId(context, "qs_core_loading_img2", "drawable"))
        }
        // Because the container is a FrameLayout, the loading image stacks over the earlier
        // children until hideLoading hides it.
        container.addView(gifView)

        webView.settings.apply {
            setAllowFileAccess(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            builtInZoomControls = false
            useWideViewPort = true
            setSupportMultipleWindows(false)
            domStorageEnabled = true
            javaScriptEnabled = true
            setGeolocationEnabled(true)
            setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).path)
            setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path)
            pluginState = WebSettings.PluginState.ON_DEMAND
            // With no cache, the page is always fetched again from the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webView.loadUrl(url)
        } else {
            // When there is no network, a short error text is loaded instead. Its finish event
            // still hides the loading image.
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Every path returns false, so the web view loads the link itself. For http and https
            // links, when history exists and the tap hit a known element, the URL is also loaded
            // explicitly.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (view.canGoBack()) {
                        if (view.hitTestResult.type != WebView.HitTestResult.UNKNOWN_TYPE) {
                            view.loadUrl(url)
                        }
                    } else {
                        return false
                    }
                }
                return false
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any certificate error cancels the load instead of proceeding.
                handler?.cancel()
            }
        }
    }

    /**
     * An empty result launches the installed app, or shows a toast if the app is missing. Any
     * other value is handed to startExternalIntent as a link.
     */
    private fun openQqOrUrl(url: String) {
        if (TextUtils.isEmpty(url)) {
            if (AppUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                context.startActivity(
                    context.packageManager.getLaunchIntentForPackage("com.tencent.mobileqq"),
                )
            } else {
                ToastUtils.toastInfo(context, "请先安装QQ")
            }
            return
        }
        AppUtils.startExternalIntent(context, url)
    }

    private fun launchWeChat() {
        if (AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
            context.startActivity(
                context.packageManager.getLaunchIntentForPackage("com.tencent.mm"),
            )
        } else {
            ToastUtils.toastInfo(context, "请先安装微信")
        }
    }

    /**
     * This is also reached through the return action, so scripts get the same history-first
     * behaviour as the hardware back key.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            dismiss()
        }
    }
}

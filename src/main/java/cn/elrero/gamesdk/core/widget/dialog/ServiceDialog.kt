/*
 * Shows a web page in a borderless, centered dialog, with a looping GIF over the web view until a
 * page finishes loading. The constructor stores the address, then inflates the layout, configures
 * the WebView and starts the load. The dialog closes from the close icon, the back key, or
 * JavaScript calling the bridge registered as "jimiJS". Bridge calls reach the callback property,
 * which closes the dialog, steps back or opens an external target. Back navigation walks the
 * WebView history first and dismisses the dialog only when there is nothing left to go back to.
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
import android.view.ViewGroup
import android.view.Window
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.AppUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.ui.GifView


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServiceDialog : Dialog {

    /**
     * Assigned in the constructor body before initView runs, because initWebView reads it to start
     * the load.
     */
    private val url: String
    /**
     * Created in initWebView; hideLoading pauses and hides it but never removes it from the
     * container.
     */
    private var gifLoading: GifView? = null

    /**
     * With no primary constructor, property initializers such as callback run before this body, so
     * callback already exists when initWebView hands it to the bridge.
     */
    constructor(context: Context,url:String) : super(context) {
        this.url = url
        initView(context)
    }

    /**
     * Assigned in initWebView during construction, so onBackPressed can use it without a null
     * check.
     */
    private lateinit var webView:WebView

    /**
     * Runs on every finished page, including later navigations, which just leaves an already
     * hidden view hidden.
     */
    private fun hideLoading() {
        if (gifLoading != null){
            gifLoading?.setPaused(true)
            gifLoading?.setVisibility(View.GONE)
        }
    }

    private fun initView(context: Context){
        setCanceledOnTouchOutside(false)
        //去掉标题栏
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The no-title feature must be requested before setContentView, so this step comes before
        // inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        var layoutView=LayoutInflater.from(context).inflate(ResUtils.getResId(context,"qs_core_service_dialog","layout"), null)
        setContentView(layoutView)
        val mWindow = window
        if (mWindow != null) {
            // Sizes the window to its content and centers it, so the layout's own dimensions
            // decide the dialog size.
            val params = mWindow.attributes
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.gravity = Gravity.CENTER
            }
        }
        initWebView(layoutView)
    }

    private fun initWebView(layoutView:View){
        val webviewContainer=layoutView.findViewById<FrameLayout>(ResUtils.getResId(context, "qs_core_webview_container", "id"))
        webView=layoutView.findViewById(ResUtils.getResId(context, "qs_core_webview", "id"))
        //设置滚动条样式
        webView.setVerticalScrollBarEnabled(true)
        webView.scrollBarStyle=WebView.SCROLLBARS_INSIDE_OVERLAY
        //设置与js交互
        webView.addJavascriptInterface(SdkJsImpl(callback),"jimiJS")
        val ivClose=layoutView.findViewById<ImageView>(ResUtils.getResId(context, "qs_core_iv_close", "id"))
        ivClose.setOnClickListener{
            // Disabling the icon before dismissing and enabling it again 1000 ms later keeps rapid
            // repeated taps from dismissing twice.
            ivClose.isClickable=false
            if (isShowing) {
                dismiss()
            }
            ivClose.postDelayed({ivClose.isClickable=true},1000)
        }

        // Added to the same container as the WebView, so it covers the page area until hideLoading
        // runs.
        gifLoading= GifView(context)
        gifLoading?.setGifResource(ResUtils.getResId(context, "qs_core_loading_img2", "drawable"))
        webviewContainer.addView(gifLoading)
        val settings=webView.settings
        settings.setAllowFileAccess(true)
        settings.layoutAlgorithm=WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.builtInZoomControls = false
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).path)
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE)
                .path)
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND)
        // settings ，管理browser的各种使用设置。
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        // createInstance must run before getInstance below; sync then writes in-memory cookies to
        // storage before the page loads.
        CookieSyncManager.createInstance(context)
        // Cookie相当于一个用来记录身份的ID卡。
        CookieSyncManager.getInstance().sync()

        //加载网页
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            // Without a connection, a short inline HTML message replaces the address; a null
            // encoding means the text is not treated as base64.
            webView.loadUrl(url)
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        webView.webViewClient=object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling the handler stops any load that has a certificate error instead of
                // letting it continue.
                handler?.cancel()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This is the only place the animation is hidden, so a page that never finishes
                // keeps it showing.
                hideLoading()
            }

            // Every branch returns false, so the WebView handles the navigation itself; http and
            // https links with back history and a known hit-test type also get an explicit
            // loadUrl.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (view.canGoBack()) {
                        if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                            return false
                        }
                        view.loadUrl(url)
                    } else {
                        return false
                    }
                }
                return false
            }
        }
    }

    /**
     * Receives bridge actions as (type, result); close and return touch the dialog and are posted
     * to the main dispatcher, while the external-link case runs on the calling thread and unknown
     * types are ignored.
     */
    private val callback = fun(type:Int,result:String){
        when(type){
            JsAction.ACTION_CLOSE -> CoroutineScope(Dispatchers.Main).launch {
                if (isShowing) {
                    dismiss()
                }
            }
            JsAction.ACTION_RETURN -> CoroutineScope(Dispatchers.Main).launch {
                onBackPressed()
            }
            JsAction.ACTION_OPEN_QQ -> openExternalLink(result)
        }
    }

    /**
     * An empty url launches the app installed under the fixed package name, or shows a toast if
     * that app is missing; any other value goes to AppUtils.startExternalIntent.
     */
    private fun openExternalLink(url:String){
        if (TextUtils.isEmpty(url)){
            if (AppUtils.isPackageInstalled(context,"com.tencent.mobileqq")){
                context.startActivity(context.packageManager.getLaunchIntentForPackage("com.tencent.mobileqq"))
            }else{
                ToastUtils.toastInfo(context,"请先安装QQ")
            }
        }else{
            AppUtils.startExternalIntent(context, url)
        }
    }

    /**
     * The ACTION_RETURN bridge action also reaches this method, so page-driven back and the
     * hardware back key behave the same way.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            dismiss()
        }
    }
}

/*
 * Loads a remote page in a WebView dialog that is transparent and flagged fullscreen, sized from
 * the screen and the SDK's landscape flag. The page reports back through a JavaScript interface
 * built from the callback field. When it reports JsAction.ACTION_CLOSE, the dialog dismisses
 * itself on the main thread. Everything is set up in init, which inflates the layout, sizes the
 * window, configures the WebView and starts the load. It then installs the key listener, which
 * reads the offline flag set during loading.
 */
package cn.elrero.gamesdk.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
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
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.base.network.BaseJsImpl
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HeartBeatDialog(context: Context, private val url: String) : Dialog(context) {

    companion object {
        // 按键状态过滤，监听返回键
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
        }
    }

    // 页面回调 code 为 1000 时关闭对话框
    private val callback: (code: Int, result: String) -> Unit = { code, _ ->
        if (code == JsAction.ACTION_CLOSE) {
            // JavaScript interface methods are invoked on a WebView background thread, so
            // dismissal is posted to the main dispatcher; the isShowing check skips dismiss when
            // the dialog is already gone.
            CoroutineScope(Dispatchers.Main).launch {
                if (isShowing) dismiss()
            }
        }
    }

    // Set when the page could not load for want of a network, so the back key may close the dialog.
    private var offline = false

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val rootView = LayoutInflater.from(getContext()).inflate(ResUtils.getResId(getContext(), "qs_base_heart_beat_dialog", "layout"), null)
        setContentView(rootView)
        window?.let {
            val params = it.attributes
            params?.apply {
                // Orientation comes from SdkBackgroundInfo, not the current configuration. With
                // values 1920 and 1080 from getHeightAndWidth, landscape gives 960 by 930; in
                // portrait, 1080 and 1920 give 1000 by 960.
                if (SdkBackgroundInfo.getInstance().isLandscape) {
                    width = DensityUtils.getHeightAndWidth(getContext())[0] / 2
                    height = DensityUtils.getHeightAndWidth(getContext())[1] - 150
                } else {
                    width = DensityUtils.getHeightAndWidth(getContext())[0] - 80
                    height = DensityUtils.getHeightAndWidth(getContext())[1] / 2
                }
                gravity = Gravity.CENTER
            }
        }
        initWebView(rootView)
        // The back key is consumed and outside touches are ignored. The page callback, or code
        // calling dismiss, is the only way to close the dialog, unless the page could not load:
        // then the back key closes it.
        setOnKeyListener { dialog, keyCode, event -> !offline && isBackKey(dialog, keyCode, event) }
    }

    /**
     * Runs from init before the key listener is installed; it may set offline, which that listener
     * reads on each key event.
     */
    private fun initWebView(rootView: View) {
        val webView: WebView = rootView.findViewById(ResUtils.getResId(getContext(), "qs_base_webview", "id"))
        webView.let {
            webView.isVerticalScrollBarEnabled = true
            webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            webView.setBackgroundColor(Color.TRANSPARENT)

            // Registered before any load, so the page can reach BaseJsImpl under the name jimiJS
            // from its first script; this is how the page reaches callback.
            webView.addJavascriptInterface(BaseJsImpl(callback), "jimiJS")
            val mSettings = webView.settings
            //启用或禁用WebView访问文件数据
            mSettings.allowFileAccess = true
            //设置网页布局类型
            mSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

            //支持缩放
            mSettings.setSupportZoom(true)
            //隐藏原生的缩放控件
            mSettings.builtInZoomControls = false

            //页面.加载视图大于WebView控件时，使用缩小方式
            mSettings.useWideViewPort = true
            //不支持开启新的窗口
            mSettings.setSupportMultipleWindows(false)

            //启用或禁用WebView的DOM存储API
            mSettings.domStorageEnabled = true

            mSettings.javaScriptEnabled = true

            //设置是否允许使用地理位置
            mSettings.setGeolocationEnabled(true)
            //设置数据库路径
            mSettings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).path)
            //设置地理位置数据库路径
            mSettings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path)

            //按需启用插件
            mSettings.pluginState = WebSettings.PluginState.ON_DEMAND
            //不使用缓存,始终从网络加载
            mSettings.cacheMode = WebSettings.LOAD_NO_CACHE

            //同步Cookie
            CookieSyncManager.createInstance(getContext())
            // createInstance must run before getInstance, which otherwise throws.
            CookieSyncManager.getInstance().sync()
        }

        // When offline, a short error message replaces the remote page and offline becomes true,
        // which lets the back key close the dialog.
        if (DeviceInfoUtils.isNetworkConnected(getContext())) {
            webView.loadUrl(url)
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
            offline = true
        }

        webView.webViewClient = object : WebViewClient() {
            // These two overrides only call through to the base class.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The handler may be null here; when it is present, any SSL error cancels the
                // load.
                handler?.cancel()
            }

            // An http link followed by the user once there is history is loaded here with loadUrl;
            // the WebView itself loads every other URL. HitTestResult type 0 (UNKNOWN_TYPE)
            // returns without an explicit loadUrl.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (view.canGoBack()) {
                        if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE)
                            return false
                        view.loadUrl(url)
                        // Returning true tells the WebView not to load the URL itself, since
                        // loadUrl has already been called for it.
                        return true
                    }
                }
                return false
            }
        }
    }
}

/*
 * Shows a centred WebView dialog that the user cannot dismiss by touch or the back key; it loads a
 * payment page and passes the page's results to the caller's callback. Construction calls
 * setupWindow, which inflates the layout and then calls setupWebView. That method connects the
 * page's script bridge, the close icon, an optional GIF loading overlay, the WebView settings and
 * a client that hands payment-app schemes to external activities. The callback receives code 2
 * with an order id, 1 or 0 with the pay result, and -2 when the close icon is tapped, and it can
 * fire more than once for one dialog.
 */
package cn.elrero.gamesdk.core.impl.charge

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.text.TextUtils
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
import android.widget.FrameLayout
import android.widget.ImageView
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.AppUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.encryption.Md5Utils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.ui.GifView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChargeDialog(
    context: Context,
    private val url: String,
    private val loadingUrl: String,
    private val callback: (Int, String) -> Unit,
) : Dialog(context) {

    private var gifView: GifView? = null
    /**
     * Maps script actions to callback codes or app launches; any other action code is ignored.
     */
    private val jsCallback: (Int, String) -> Unit = { code, result ->
        when(code){
            JsAction.ACTION_OPEN_QQ-> openScheme(result)
            // An empty order id is dropped and never reaches the callback.
            JsAction.ACTION_GET_ORDER_ID-> if (!TextUtils.isEmpty(result)) callback(2, result)
            JsAction.ACTION_OPEN_WX-> openWeChat()
            // Dismissal goes through the main dispatcher because this lambda is given to the
            // page's script interface and may be called off the UI thread.
            JsAction.ACTION_CLOSE->CoroutineScope(Dispatchers.Main).launch {
                if (isShowing) dismiss()
            }
            // Only the exact text "1" counts as success; anything else, including an empty result,
            // gives 0, and the message is the same either way.
            JsAction.ACTION_PAY_RESULT->callback(
                if (!TextUtils.isEmpty(result) && result.equals("1")) 1 else 0, "支付流程完成"
            )
        }
    }

    private fun setupWindow(context: Context){

        // Together with the key listener below, this leaves the close icon and the script close
        // action as the only ways to dismiss the dialog.
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootView = LayoutInflater.from(context)
            .inflate(ResUtils.getResId(context, "qs_core_charge_dialog", "layout"), null)
        setContentView(rootView)
        // The attributes are changed in place so the window wraps its content and stays centred.
        val lps = window?.attributes
        if (lps != null) {
            lps.height = WindowManager.LayoutParams.WRAP_CONTENT
            lps.width = WindowManager.LayoutParams.WRAP_CONTENT
            lps.gravity = Gravity.CENTER
        }
        setupWebView(rootView)
        // The down and up events of a plain back press both have repeatCount 0, so both are
        // consumed here and the dialog stays open.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                //按返回键不允许关闭dialog
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

    }

    private fun setupWebView(rootView: View){
        val progressBarView = rootView.findViewById<FrameLayout>(
            ResUtils.getResId(
                context,
                "qs_core_webview_container",
                "id"
            )
        )
        val webview =
            rootView.findViewById<WebView>(ResUtils.getResId(context, "qs_core_webview", "id"))
        webview.setVerticalScrollBarEnabled(true)
        webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Registers SdkJsImpl under the name "jimiJS", which is how the page's script reaches
        // jsCallback.
        webview.addJavascriptInterface(SdkJsImpl(jsCallback),"jimiJS")
        val ivCancel = rootView.findViewById<ImageView>(
            ResUtils.getResId(
                context,
                "qs_core_iv_close",
                "id"
            )
        )
        // After a tap the icon stays unclickable for 1000 ms, so a double tap cannot report -2
        // twice.
        ivCancel.setOnClickListener(
            CancelClickListener(ivCancel,1000L,this)
        )


        // The overlay is built only for a .gif loading URL; otherwise gifView stays null and
        // onPageFinished has nothing to hide.
        if (loadingUrl.endsWith(".gif")) {
            // The cached file is named after the MD5 of the URL inside the external "image"
            // directory; this code only reads it and falls back to the bundled drawable when the
            // file is missing.
            val md5 = Md5Utils.encodeByMD5(loadingUrl)
            val dir = context.getExternalFilesDir("image")
            val fileName = dir!!.absolutePath + File.separator + md5 //获取文件名
            val file = File(fileName)
            gifView = GifView(context)
            if (file.exists()) {
                gifView?.setGifResource(file)

            } else {
                gifView?.setGifResource(ResUtils.getResId(context, "qs_core_loading_img", "drawable"))
            }
            progressBarView.addView(gifView)
        }


        val settings = webview.settings
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true // 设置允许访问文件数据
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 支持内容重新布局
        settings.setSupportZoom(true) // 支持缩放
        settings.builtInZoomControls = false // 隐藏原生的缩放控件
        settings.useWideViewPort = true // 支持缩放至屏幕

        settings.setSupportMultipleWindows(false)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.setGeolocationEnabled(true)

        settings.setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).path) // 设置数据库缓存路径
        settings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).path) // 设置地理定位缓存路径
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()


        // When the device is offline, a fixed message page is loaded instead of the charge URL.
        if (DeviceInfoUtils.isNetworkConnected(context)) {
            webview.loadUrl(url)
        } else {
            webview.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // When the package is installed, the pay URL is parsed into an intent and
                // launched; true is returned even if the launch throws, so the WebView does not
                // try to load the scheme itself.
                if (url.startsWith("weixin://wap/pay")) {
                    if (AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
                        try {
                            val intent = AppUtils.parseExternalIntent(url)
                            view.context.startActivity(intent)
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return true
                        }

                    } else {
                        // When the package is not installed, the page is replaced with a message
                        // page and false is returned.
                        webview.loadData("请先安装微信", "text/html; charset=UTF-8", null)
                        return false
                    }
                }
                // This scheme is launched without an install check; a failed launch is only
                // logged, and the URL is still consumed.
                if (url.startsWith("alipays://")) {
                    try {
                        val intent = AppUtils.parseExternalIntent(url)
                        view.context.startActivity(intent)
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return true
                    }

                }
                // Every other URL loads inside the WebView as usual.
                return false
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any certificate error cancels the load instead of proceeding.
                handler?.cancel()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every finished page, so the overlay is paused and hidden after the
                // first load and stays hidden.
                gifView?.let {
                    it.setPaused(true)
                    it.visibility = View.GONE
                }
            }

        }

    }


    /**
     * Starts the package's launcher activity, or shows a toast when the package is not installed.
     */
    private fun openWeChat() {
        if (AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
            val intent = context.packageManager
                .getLaunchIntentForPackage("com.tencent.mm")
            context.startActivity(intent)
        } else {
            ToastUtils.toastInfo(context, "请先安装微信")
        }
    }

    private fun openScheme(url:String) {
        if (TextUtils.isEmpty(url) || url == "mqqwpa://") {
            if (AppUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                val intent = context.packageManager
                    .getLaunchIntentForPackage("com.tencent.mobileqq")
                context.startActivity(intent)
            } else {
                ToastUtils.toastInfo(context, "请先安装QQ")
            }
        } else {
            AppUtils.startExternalIntent(context, url)

        }
    }


    private class CancelClickListener(
        private val view:View,
        private val delayMillis:Long,
        private val dialog: ChargeDialog
    ): View.OnClickListener {

        private class ClickableResetTask(private val view:View): Runnable{
            override fun run() {
            view.isClickable  = true
            }
        }

        override fun onClick(v: View) {
            // The callback gets -2 on every accepted tap, even if the dialog was already hidden;
            // clickability is restored by ClickableResetTask after delayMillis.
            view.isClickable = false
            if (dialog.isShowing ) {
                dialog.dismiss()
            }
            dialog.callback(-2, "取消支付")
            view.postDelayed(
                ClickableResetTask(view),delayMillis
            )
        }

    }

    /**
     * This block must stay last: property initialisers run in order, and an earlier position would
     * hand SdkJsImpl an uninitialised callback and let gifView's "= null" wipe out the overlay.
     */
    init {
        setupWindow(context)
    }

}

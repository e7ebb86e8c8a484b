/*
 * Shows a web page in a dialog configured by a JSON string. The "data" field gives the URL, and
 * "percentL" or "percentP" give the width and height as fractions of the screen in landscape or
 * portrait. onCreate inflates the layout, makes the window draw edge to edge, sizes and centers
 * it, then calls setupWebView to configure the WebView, register a JavaScript bridge and load the
 * page. Page script reports events through callback, which goes back in history or closes the
 * dialog on the main thread. Back presses walk the WebView history before closing, and dismiss
 * also destroys the WebView.
 */
package cn.elrero.gamesdk.core.impl.floating

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import android.widget.ImageView

import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class CommWbviewDialog(context: Context, private val json :String,themeResId: Int) : Dialog(context,themeResId) {
    private lateinit var webView: WebView
    /**
     * Fractions of the screen size, where 1.0 fills it. onCreate overwrites both from the JSON.
     */
    private var widthPercent = 1.0 //初始宽度比例 默认全屏
    private var heightPercent = 1.0 //初始高度比例

    /**
     * Receives event codes from SdkJsImpl. Handled events are posted to Dispatchers.Main because
     * dialog and WebView methods must run on the UI thread. Other codes are ignored, and
     * responseData is not read here.
     */
    private val callback = { eventCode: Int, responseData: String ->
        when (eventCode) {
            // Acts like the back key: it steps back in page history if it can, otherwise it closes
            // the dialog.
            JsAction.ACTION_RETURN->{
                CoroutineScope(Dispatchers.Main).launch {
                    onBackPressed()
                }
            }
            JsAction.ACTION_CLOSE_TURNABLE, JsAction.ACTION_CLOSE -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // Skips dismiss when the dialog is already closed, for example when a second
                    // close event arrives.
                    if (isShowing) {
                        dismiss()
                    }
                }
            }


        }
    }




    /**
     * Must run after setContentView because it finds the WebView in the inflated view. It is the
     * only place webView is assigned, so dismiss and onBackPressed depend on onCreate having run.
     */
    private fun setupWebView(view: View) {
        webView = view.findViewById(ResUtils.getResId(context, "qs_core_webview", "id"))


        webView.isVerticalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Page script reaches SdkJsImpl under the name "jimiJS", and its events end in callback.
        webView.addJavascriptInterface(SdkJsImpl(callback), "jimiJS")
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowFileAccess = true
        webView.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        webView.settings.setSupportZoom(true)
        webView.settings.setBuiltInZoomControls(false)
        webView.settings.useWideViewPort = true
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.setGeolocationEnabled(true)
        // Every load is fetched from the network rather than the cache.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.setDatabasePath(webView.context.getDir("databases", Context.MODE_PRIVATE).path)
        webView.settings.setGeolocationDatabasePath(webView.context.getDir("geolocation", Context.MODE_PRIVATE).path)
        webView.settings.pluginState = WebSettings.PluginState.ON_DEMAND

        //Sync cookie
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        // JSONObject throws JSONException if json is not valid JSON.
        val url = JSONObject(json).optString("data")
        if(DeviceInfoUtils.isNetworkConnected(context)){
            webView.loadUrl(url)

        }else{
            // With no network, a fixed message is rendered as HTML in place of the URL.
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }
        webView.webViewClient = DialogWebViewClient()

    }

    override fun dismiss() {
        super.dismiss()
        webView.destroy()
    }

    /**
     * After following two links, the first two back presses return through history and the third
     * dismisses.
     */
    override fun onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack()
        }else{
            dismiss()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view =
            LayoutInflater.from(context).inflate(ResUtils.getResId(context, "qs_core_comm_webview","layout"), null)
        setContentView(view)


        val window: Window? = window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            //----------------设置全屏----------------
            // 绘制系统bar区域
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            // The display-cutout mode exists only from API 28 onward.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            //根据配置文件的百分比适配传入的宽高
            // 如果是横屏
            if(SdkBackgroundInfo.getInstance().isLandscape){
                // getJSONObject throws if "percentL" is absent, whereas a missing "0" (width) or
                // "1" (height) entry falls back to 1.0.
                widthPercent = JSONObject(json).getJSONObject("percentL").optDouble("0", 1.0)
                heightPercent = JSONObject(json).getJSONObject("percentL").optDouble("1", 1.0)

            }else{// 如果是竖屏
                widthPercent = JSONObject(json).getJSONObject("percentP").optDouble("0", 1.0)
                heightPercent = JSONObject(json).getJSONObject("percentP").optDouble("1", 1.0)
            }
            // Element 0 is scaled by widthPercent and element 1 by heightPercent, and toInt drops
            // the fraction. For example, 2400 × 0.8 gives 1920 px and 1081 × 0.5 gives 540 px.
            window.attributes.width =
                (DensityUtils.getHeightAndWidth(window.context)[0] * widthPercent).toInt()
            window.attributes.height =
                (DensityUtils.getHeightAndWidth(window.context)[1] * heightPercent).toInt()
            window.attributes.gravity = Gravity.CENTER
        }
        setupWebView(view)





        val ivClose: ImageView = view.findViewById(ResUtils.getResId(context, "tv_colse_view", "id"))
        // The close view is locked for 1000 ms after a tap.
        ivClose.setOnClickListener(DismissClickListener(ivClose, 1000,this))


    }

    /**
     * onClick makes the view unclickable, dismisses the dialog, then posts a task that restores
     * clickability after delay ms, so rapid repeat taps do nothing in between.
     */
    private class DismissClickListener(
        private val view: View,
        private val delay: Long
        ,private val dialog: CommWbviewDialog
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            view.isClickable = false

            // 执行关闭对话框的操作
            dialog.dismiss()

            // 启动一个延迟任务，用于在延迟结束后恢复按钮点击事件
            view.postDelayed(EnableClickRunnable(view), delay)
        }

        private class EnableClickRunnable(private val view: View) : Runnable {
            override fun run() {
                view.isClickable = true
            }
        }
    }




    private class DialogWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Any certificate error cancels the load instead of continuing with it.
            handler?.cancel()
        }

        /**
         * Returning false lets the WebView load the URL itself. Returning true after loadUrl means
         * it was loaded explicitly here. Non-http(s) schemes, a page with no history and
         * navigations not tied to a touched element (UNKNOWN_TYPE, such as script or redirects)
         * are all left to the WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (url.startsWith("http:") || url.startsWith("https:")) {
                if (!view.canGoBack()) {
                    return false
                }
                if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false
                }
                //加载的url是指向网页的
                view.loadUrl(url)
                true
            } else {
                false
            }
        }
    }

}

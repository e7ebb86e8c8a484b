/*
 * Shows a half-screen dialog hosting a WebView whose page drives the SDK through a JavaScript
 * bridge. onCreate sizes and places the window, then calls setupWebView, which looks up views in
 * the inflated layout and so must run after setContentView. Actions sent by the page arrive in
 * callback and are moved to the main thread. Each action either steps back, opens another dialog
 * or floating window and dismisses this one, launches an external app or browser, or starts a
 * logout. LogoutCallback passes the logout result to the registered SDK callback and closes the
 * dialog on success.
 */
package cn.elrero.gamesdk.core.impl.floating

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.entity.SdkBackgroundInfo
import cn.elrero.gamesdk.base.entity.bean.JsAction
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.core.ICallback
import cn.elrero.gamesdk.core.QSCoreSdk
import cn.elrero.gamesdk.core.entity.SdkLoginInfo
import cn.elrero.gamesdk.core.impl.analytics.AnalyticsManager
import cn.elrero.gamesdk.core.impl.floating.chat.ChatFloatManager
import cn.elrero.gamesdk.core.network.SdkJsImpl
import cn.elrero.gamesdk.core.network.SdkRequest
import cn.evmevex.support.AppUtils
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils
import cn.evmevex.support.encryption.Md5Utils
import cn.evmevex.support.hawkeye.ToastUtils
import cn.evmevex.support.ui.GifView

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 浮动中心 Dialog
 * @param activity Activity
 * @param url 请求 url
 * @param loadingUrl 如果地址以 .gif 结尾, 则进行 gif 路径替换
 */
class FloatCenterDialog(
    private val activity: Activity,
    private val url: String,
    private val loadingUrl: String,
) : Dialog(activity) {

    /**
     * Assigned only in setupWebView, which onCreate calls, so onBackPressed or a JS action
     * reaching it before onCreate would throw UninitializedPropertyAccessException.
     */
    private lateinit var mWebView: WebView
    /**
     * Created only when loadingUrl ends with ".gif"; otherwise it stays null and pauseAndHideGif
     * does nothing.
     */
    private var gifView: GifView? = null

    // JS 回调, 切换到主线程处理
    private val callback: (Int, String) -> Unit = { actionId, url ->
        CoroutineScope(Dispatchers.Main).launch {
            // Inside this lambda, url is the lambda parameter sent by the page, not the class
            // field; action ids that match no branch are ignored.
            when (actionId) {
                JsAction.ACTION_RETURN -> {
                    // Reuses the back logic, so the page's own history is walked first and the
                    // dialog closes only from the first page.
                    onBackPressed()
                }
                JsAction.ACTION_OPEN_COMM_WEBVIEW -> {
                    // The replacement dialog is shown before this one is dismissed, so there is no
                    // gap with nothing on screen.
                    CommWbviewDialog(context, url, ResUtils.getResId(activity, "IOSDialogStyle", "style")).show()
                    dismiss()
                }
                JsAction.ACTION_OPEN_NEW_WEBVIEW -> {
                    ChatFloatManager.instance.initialize(activity, url)
                    ChatFloatManager.instance.show()
                    dismiss()
                }
                JsAction.ACTION_OPEN_QQ -> {
                    openQq(url)
                }
                JsAction.ACTION_SWITCH_ACCOUNT -> {
                    // The dismissal below happens right away, whatever the logout result; if no
                    // logout callback is registered, no request is sent at all.
                    performLogout()
                    if (isShowing) {
                        dismiss()
                    }
                }
                JsAction.ACTION_CLOSE -> {
                    if (isShowing) {
                        dismiss()
                    }
                }
                JsAction.ACTION_OPEN_TURNABLE -> {
                    TurnableDialog(context, url).show()
                    dismiss()
                }
                JsAction.ACTION_OPEN_WX -> {
                    openWeChat()
                }
                JsAction.ACTION_LOAD_BROWSER -> {
                    AppUtils.openInBrowser(context, url)
                }
            }
        }
    }

    /**
     * 启动微信
     */
    private fun openWeChat() {
        // Launches the installed app for this package, or shows a toast when it is missing.
        if (AppUtils.isPackageInstalled(context, "com.tencent.mm")) {
            val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
            context.startActivity(intent)
        } else {
            ToastUtils.toastInfo(context, "请先安装微信")
        }
    }

    /**
     * 拉取QQ聊天
     */
    private fun openQq(url: String) {
        if (TextUtils.isEmpty(url) || "mqqwpa://" == url) {
            if (AppUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mobileqq")
                context.startActivity(intent)
            } else {
                ToastUtils.toastInfo(context, "请先安装QQ")
            }
        } else {
            AppUtils.startExternalIntent(context, url)
        }
    }

    /**
     * 创建 WebView
     */
    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    private fun setupWebView(contentView: View) {
        // This container holds the WebView and, when present, the loading gif.
        val mWebViewContainer =
            contentView.findViewById<FrameLayout>(ResUtils.getResId(context, "qs_core_webview_container", "id"))
        mWebView = contentView.findViewById(ResUtils.getResId(context, "qs_core_webview", "id"))

        // 配置WebView
        mWebView.isVerticalScrollBarEnabled = true
        mWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // 打入 stub
        mWebView.addJavascriptInterface(SdkJsImpl(callback), "jimiJS")

        // gif 初始化
        if (this.loadingUrl.endsWith(".gif")) {
            // The cached gif is looked up by the MD5 of loadingUrl inside the app's external
            // "image" directory; if that file exists it is played, otherwise the bundled
            // qs_core_loading_img2 drawable is used.
            val basePath = context.getExternalFilesDir("image")!!.absolutePath + File.separator +
                    Md5Utils.encodeByMD5(this.loadingUrl)
            val gifFile = File(basePath)
            gifView = GifView(context)
            if (gifFile.exists()) {
                gifView!!.setGifResource(gifFile)
            } else {
                gifView!!.setGifResource(
                    ResUtils.getResId(
                        gifView!!.context,
                        "qs_core_loading_img2",
                        "drawable"
                    )
                )
            }
            // Added after the WebView, so in the FrameLayout it draws on top of the page until
            // onPageFinished hides it.
            mWebViewContainer.addView(gifView)
        }

        // 配置 web 属性
        val settings = mWebView.settings
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.builtInZoomControls = false // 隐藏原生网页界面缩放控件
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.setGeolocationEnabled(true)

        // No cache is used, so every open fetches the page again from the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.databasePath = context.getDir("databases", Context.MODE_PRIVATE).path
        settings.setGeolocationDatabasePath(
            context.getDir(
                "geolocation", Context.MODE_PRIVATE
            ).path
        )
        settings.pluginState = WebSettings.PluginState.ON_DEMAND

        // 配置 WebView 的 cookie 管理
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        // When offline, a fixed message is loaded instead of url; onPageFinished still fires for
        // it, so the gif is hidden either way.
        if (DeviceInfoUtils.isNetworkConnected(context)) { // 加载 Url
            mWebView.loadUrl(this.url)
        } else { // 加载空内容
            mWebView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        // 模拟 webview 回退
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // Links other than http and https return false, so the WebView handles those
                // itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) return false
                // With no history yet, the first navigation proceeds normally.
                if (!webView.canGoBack()) {
                    return false
                }
                val hit = webView.hitTestResult
                // 重定向
                if (hit.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false
                }
                // A tapped link is loaded explicitly, and true tells the WebView not to load it a
                // second time.
                webView.loadUrl(url) // reload
                return true
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Any certificate error cancels the load, so such pages never render.
                handler?.cancel()
            }

            // Runs for every finished page, so the gif is hidden after the first load and stays
            // hidden.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // close loading animation
                pauseAndHideGif()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }
        }
        // 弹出软键盘
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(mWebViewContainer, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * 调用登出回调
     * @return ICallback?
     */
    private fun performLogout(): ICallback? {
        // Returns this callback, or null when none is registered, in which case no logout request
        // is made.
        val sdkCallback: ICallback? = QSCoreSdk.sFloatLogoutCallback
        if (sdkCallback != null) {
            SdkRequest.instance.logout(context, LogoutCallback(sdkCallback, this))
        }
        return sdkCallback
    }

    /**
     * 隐藏 gif 并暂停播放
     * @return GifView? 如果为空表示 gif 没有显示, 否则返回 gif 对象
     */
    private fun pauseAndHideGif(): GifView? {
        // Pauses the gif first, then removes it from layout; the return value lets callers tell
        // whether a gif was ever created.
        if (gifView != null) { // pause
            gifView!!.setPaused(true)
            // hide
            gifView!!.visibility = View.GONE
        }
        return gifView
    }

    override fun onBackPressed() {
        // Back steps through the WebView history and closes the dialog only when no history
        // remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            dismiss()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A tap outside the half-screen window dismisses the dialog.
        setCanceledOnTouchOutside(true)

        val window = window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = LayoutInflater.from(context).inflate(
            ResUtils.getResId(
                context,
                "qs_core_floating_center",
                "layout"
            ), null
        )
        setContentView(contentView)
        if (window != null) {
            // set view
            window.decorView.setPadding(0, 0, 0, 0)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            // 适配异形屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            // Landscape uses the left half: on a display 2400 wide the window is 1200 wide and
            // full height, placed at START. Portrait uses the bottom half: a display 2400 high
            // gives a 1200-high window at BOTTOM.
            if (SdkBackgroundInfo.getInstance().isLandscape) {
                window.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes.width = DensityUtils.getDisplayWidth(activity) / 2
                window.attributes.gravity = Gravity.START
            } else {
                window.attributes.height = DensityUtils.getDisplayHeigth(activity) / 2
                window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes.gravity = Gravity.BOTTOM
            }
            // The window pans instead of resizing when the keyboard appears, so the fixed
            // half-screen size is kept.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }

        // set WebView
        setupWebView(contentView)
    }

    /**
     * Holds the dialog so it can close it once the logout request succeeds.
     */
    class LogoutCallback(
        private val callback: ICallback,
        private val dialog: FloatCenterDialog
    ) : IRequestCallback {
        override fun onResponse(resultInfo: ResultInfo) {
            // Only code 0 counts as success; every other code is reported to the caller as -1.
            if (resultInfo.code == 0) {
                // 登出成功 - 帐号状态置空
                SdkLoginInfo.instance.clear()

                // 用户回调
                callback.onResult(
                    0,
                    "账号登出成功"
                )

                // The floating icon is hidden after the login state is cleared and the caller has
                // been told.
                FloatingCenterServiceManager.instance.hideFloat()

                AnalyticsManager.instance.onLogout(dialog.getContext())

                // 关闭对话框
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            } else { // 账号登出失败
                callback.onResult(
                    -1,
                    "账号登出失败"
                )
            }
        }
    }

}

/*
 * Shows a caller-supplied HTML fragment inside a WebView in a dialog that neither the back key nor
 * outside touches can cancel. The fragment is first wrapped in a full UTF-8 page with a fixed,
 * non-scalable viewport. The constructor runs initView, so every view is inflated and bound before
 * it returns. Callers then attach their own listeners to the public cancel and confirm buttons,
 * which this class leaves unset. The back image steps through WebView history, and the page client
 * shows it only while there is history to return to. Without a network, only an error message is
 * loaded and the content is never shown.
 */
package cn.elrero.gamesdk.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.device.DeviceInfoUtils

/*
*  用户协议以Html文本的格式显示的dialog
* */
class AgreementDialog(context: Context, content: String) : Dialog(context) {

    // 取消按钮
    lateinit var btnCancel: Button

    // 确认按钮
    lateinit var btnConfirm: Button

    /**
     * Assigned in initView during construction, so both are set before goBack or any click can
     * reach them.
     */
    private lateinit var webView: WebView
    private lateinit var ivBack: ImageView

    /**
     * requestWindowFeature must run before initView, because initView calls setContentView and
     * Android rejects window feature requests once content exists.
     */
    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initView(content)
    }

    /**
     * webView 返回上一级
     */
    internal fun goBack() {
        // Does nothing when the WebView has no history, so calls made on the first page have no
        // effect.
        if (webView.canGoBack()) webView.goBack()
    }

    /**
     * The parameter holds the HTML body content, not an Android Context; getContext() supplies the
     * dialog's context throughout.
     */
    private fun initView(context: String) {
        // 包装处理html文本
        val htmlContext = StringBuilder()
            .append("<html>")
            .append("<head>")
            .append("<meta http-equiv='content-type' content='text/html; charset=utf-8'>")
            .append("<meta charset='utf-8' content='1'>")
            .append("<meta name='viewport' content='initial-scale=1.0, maximum-scale=1.0, user-scalable=no'>")
            .append("</head>")
            .append("<body>")
            .append(context)
            .append("</body>")
            .append("</html>")

        val rootView = LayoutInflater.from(getContext())
            .inflate(
                ResUtils.getResId(getContext(), "qs_base_agreement_dialog", "layout"),
                null
            )
        setContentView(rootView)

        // The width is set only in landscape, to two thirds of the first value from
        // DensityUtils.getHeightAndWidth (1920 gives 1280); portrait keeps the layout's default
        // width.
        window!!.let {
            val params = it.attributes
            params?.apply {
                gravity = Gravity.CENTER
                if (getContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = DensityUtils.getHeightAndWidth(getContext())[0] * 2 / 3
                }
            }
        }

        ivBack = rootView.findViewById(ResUtils.getResId(getContext(), "qs_base_iv_back", "id"))
        // Each click disables the image for 1000 ms, so taps within that window cannot step back
        // more than one page.
        ivBack.setOnClickListener {
            ivBack.isClickable = false
            goBack()
            ivBack.postDelayed({ ivBack.isClickable = true }, 1000)
        }
        // No listeners are set on these buttons here; the caller attaches them, since the back key
        // and outside touches do not cancel this dialog.
        btnCancel = rootView.findViewById(ResUtils.getResId(getContext(), "qs_base_btn_cancel", "id"))
        btnConfirm = rootView.findViewById(ResUtils.getResId(getContext(), "qs_base_btn_confirm", "id"))

        webView = rootView.findViewById(ResUtils.getResId(getContext(), "qs_base_webview", "id"))
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false

        webView.let {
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
            mSettings.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).path)
            //设置地理位置数据库路径
            mSettings.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).path)

            //按需启用插件
            mSettings.pluginState = WebSettings.PluginState.ON_DEMAND
            //不使用缓存,始终从网络加载
            mSettings.cacheMode = WebSettings.LOAD_NO_CACHE
            //将Cookie同步到持久存储
            CookieManager.getInstance().flush()
        }

        // 判断网络，无网络时显示 错误页面
        if (DeviceInfoUtils.isNetworkConnected(getContext())) {
            // The wrapped page is loaded with an explicit UTF-8 MIME type and encoding, matching
            // the charset declared in its head.
            webView.loadDataWithBaseURL("", htmlContext.toString(), "text/html; charset=UTF-8", "UTF-8", "")
        } else {
            webView.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Refreshed after each page finishes, so the back image is visible only while the
                // WebView has history.
                ivBack.visibility = if (view.canGoBack()) View.VISIBLE else View.GONE
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel()
            }

            // Every path returns false, so the WebView still handles each navigation itself. The
            // extra loadUrl call runs only for http or https links, once history exists and the
            // hit test type is not UNKNOWN_TYPE.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (view.canGoBack()) {
                        if (view.hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE)
                            return false
                        view.loadUrl(url)
                    }
                }
                return false
            }
        }
    }
}

/*
 * Shows a customer-service web page inside a dialog and lets the panel shrink to a hidden 10x10
 * window and grow back. onCreate reads size ratios from the JSON string, sizes the window, sets up
 * the WebView and loads the "data" URL, then wires the minimize and close buttons. The page calls
 * back through a JS bridge whose callback closes the dialog, runs the back-key flow or toggles a
 * red point through ChatFloatManager. minimize and expand also tell the page its state through
 * wk.minimize. Image picking goes through the host Activity, which must pass its results to
 * handleActivityResult.
 */
package cn.elrero.gamesdk.core.impl.floating.chat

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import cn.elrero.gamesdk.base.ICallback
import cn.elrero.gamesdk.base.QSGameSdk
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

class ChatDialog : Dialog {
    private val activity: Activity
    /**
     * Both lateinit fields are assigned only in initWebView, which runs from onCreate, so calling
     * minimize, expand or handleActivityResult before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fileChooserClient: FileChooserClient
    private lateinit var webView: WebView
    /**
     * Expected to hold "percentL" and "percentP" objects with ratios under keys "0" and "1", plus
     * a "data" URL string.
     */
    private val json: String
    /**
     * The ratios default to 1.0 (full extent) and are kept after onCreate so that expand can
     * rebuild the same size that minimize throws away.
     */
    private var widthRatio: Double = 1.0
    private var heightRatio: Double = 1.0

    constructor(activity: Activity, json: String, themeResId: Int) : super(activity, themeResId) {
        this.activity = activity
        this.json = json
    }

    /**
     * The back key never just dismisses the panel; it opens the SDK exit view, and ExitCallback
     * ends the process if that view reports code 0.
     */
    override fun onBackPressed() {
        QSGameSdk.instance.openExitView(activity, ExitCallback())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView =
            LayoutInflater.from(context).inflate(ResUtils.getResId(context, "qs_core_chat", "layout"), null)
        setContentView(contentView)

        // This later call wins over the one above, so tapping outside never cancels the dialog.
        setCanceledOnTouchOutside(false)

        window?.let {
            // With FLAG_NOT_TOUCH_MODAL, touches outside the dialog's bounds pass to the window
            // behind it instead of being swallowed.
            it.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            if (SdkBackgroundInfo.getInstance().isLandscape) {
                // getJSONObject throws JSONException when "percentL" is absent, while optDouble
                // falls back to 1.0 for a missing key. For example, {"0":0.6,"1":0.8} gives
                // widthRatio 0.6 and heightRatio 0.8.
                widthRatio = JSONObject(json).getJSONObject("percentL").optDouble("0", 1.0)
                heightRatio = JSONObject(json).getJSONObject("percentL").optDouble("1", 1.0)
            } else {
                widthRatio = JSONObject(json).getJSONObject("percentP").optDouble("0", 1.0)
                heightRatio = JSONObject(json).getJSONObject("percentP").optDouble("1", 1.0)
            }

            // toInt truncates. For example, an index-0 extent of 2400 px times 0.6 gives a width
            // of 1440.
            it.attributes.width = (DensityUtils.getHeightAndWidth(it.context)[0] * widthRatio).toInt()
            it.attributes.height = (DensityUtils.getHeightAndWidth(it.context)[1] * heightRatio).toInt()
            it.attributes.gravity = Gravity.CENTER
        }
        // initWebView runs first so webView exists before any button wired in initView can call
        // minimize.
        initWebView(contentView)
        initView(contentView)
    }

    private fun initView(contentView: View) {
        contentView.findViewById<Button>(
            ResUtils.getResId(context, "btn_minisize", "id")
        ).let {
            // 点击后 1 秒内不可重复点击
            it.setOnClickListener { _ ->
                it.isClickable = false
                minimize()
                it.postDelayed({ it.isClickable = true }, 1000L)
            }
        }
        contentView.findViewById<ImageView>(
            ResUtils.getResId(context, "tv_colse_chat_view", "id")
        ).let {
            it.setOnClickListener { _ ->
                it.isClickable = false
                // Each tap builds a new confirmation dialog. Confirm dismisses it and calls
                // ChatFloatManager.instance.release(); cancel only dismisses it. Both buttons use
                // the same one-second lockout as the icon.
                val closeDialog = ChatExitDialog(activity)
                val confirmView = closeDialog.btnExit
                confirmView.setOnClickListener { _ ->
                    confirmView.isClickable = false
                    closeDialog.dismiss()
                    ChatFloatManager.instance.release()
                    confirmView.postDelayed({ confirmView.isClickable = true }, 1000L)
                }
                val cancelView = closeDialog.btnCancel
                cancelView.setOnClickListener { _ ->
                    cancelView.isClickable = false
                    closeDialog.dismiss()
                    cancelView.postDelayed({ cancelView.isClickable = true }, 1000L)
                }
                closeDialog.show()
                it.postDelayed({ it.isClickable = true }, 1000L)
            }
        }
    }

    /**
     * 拓展客服面板大小
     */
    fun expand() {
        if (window != null) {
            // Fresh params replace everything minimize() set, including position and
            // FLAG_NOT_FOCUSABLE. FLAG_NOT_TOUCH_MODAL from onCreate is set again, so touches
            // outside still reach the game.
            val layoutParams = WindowManager.LayoutParams()
            // This drops the transparent background drawable set in onCreate.
            window?.setBackgroundDrawable(null)
            layoutParams.width = (DensityUtils.getHeightAndWidth(context)[0] * widthRatio).toInt()
            layoutParams.height = (DensityUtils.getHeightAndWidth(context)[1] * heightRatio).toInt()
            layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            layoutParams.gravity = Gravity.CENTER
            // On API 28 and above, the panel may extend into a display cutout on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window!!.setAttributes(layoutParams)
            // data 0 tells the page it is expanded, the opposite of the 1 sent by minimize.
            webView.evaluateJavascript("javascript:wk.minimize('{\"data\": 0}')", null)
        }
    }

    /**
     * Only code 0 ends the process, through System.exit; any other code leaves the game and the
     * dialog running.
     */
    private class ExitCallback : ICallback {
        override fun onResult(code: Int, result: String) {
            if (code == 0) {
                System.exit(0)
            }
        }
    }

    private fun initWebView(contentView: View) {
        webView = contentView.findViewById(
            ResUtils.getResId(
                context,
                "qs_core_webview",
                "id"
            )
        )
        webView.let {
            it.isVerticalScrollBarEnabled = true
            it.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // The page reaches SdkJsImpl under the name "jimiJS". jsCallback is declared below but
            // is a property initialized at construction, so it is already set when onCreate
            // reaches this line.
            it.addJavascriptInterface(SdkJsImpl(jsCallback), "jimiJS") // 添加 js 交互接口类

            it.settings.let { settings ->
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.allowFileAccess = true
                settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                // 支持缩放
                settings.setSupportZoom(true)
                // 隐藏缩放控制
                settings.builtInZoomControls = false
                // 启用宽视口
                settings.useWideViewPort = true
                // 关闭多窗
                settings.setSupportMultipleWindows(false)
                // 支持存储
                settings.domStorageEnabled = true
                // 支持 js
                settings.javaScriptEnabled = true
                // 支持地理定位
                settings.setGeolocationEnabled(true)
                // 不使用缓存
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                // 设置数据库路径
                settings.setDatabasePath(it.context.getDir("databases", Context.MODE_PRIVATE).path)
                // 设置地理定位数据库路径
                settings.setGeolocationDatabasePath(it.context.getDir("geolocation", Context.MODE_PRIVATE).path)
                // 设置插件模式
                settings.pluginState = WebSettings.PluginState.ON_DEMAND
                // 允许文件访问
                settings.allowFileAccess = true

                // The client is stored in a field so that handleActivityResult can later pass
                // picker results back to the WebView callback it holds.
                fileChooserClient = FileChooserClient(activity)
                it.webChromeClient = fileChooserClient
                // createInstance has to come before getInstance, which otherwise throws
                // IllegalStateException.
                CookieSyncManager.createInstance(context)
                CookieSyncManager.getInstance().sync()

                // The "data" URL is loaded only when the device reports a network connection;
                // otherwise an inline HTML message is shown and nothing is fetched.
                JSONObject(json).optString("data").let { url ->
                    if (DeviceInfoUtils.isNetworkConnected(context)) {
                        it.loadUrl(url)
                    } else {
                        it.loadData("网络异常,请检查重试", "text/html; charset=UTF-8", null)
                    }

                }
                it.webViewClient = ChatWebViewClient()
            }
        }
    }

    /**
     * Every handled action moves to Dispatchers.Main before touching the dialog or the floating
     * views, since those calls must run on the UI thread. Codes not listed here are ignored.
     */
    private val jsCallback: (Int, String) -> Unit = { code: Int, result: String ->
        when (code) {
            // 关闭客服面板
            JsAction.ACTION_CLOSE, JsAction.ACTION_CLOSE_TURNABLE -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // Checking isShowing first means that repeated close actions from the page
                    // dismiss the dialog only once.
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
            // 触发返回键逻辑
            JsAction.ACTION_RETURN -> {
                CoroutineScope(Dispatchers.Main).launch {
                    onBackPressed()
                }
            }
            // 更新红点显示
            JsAction.ACTION_SHOW_RED_POINT -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // The result must be exactly the string "true" to show the point; any other
                    // value, including "True", hides it.
                    if (result == "true") {
                        ChatFloatManager.instance.showRedPoint()
                    } else {
                        ChatFloatManager.instance.hideRedPoint()
                    }
                }
            }
        }
    }

    /**
     * 最小化客服面板
     */
    fun minimize() {
        // Fresh params shrink the window to 10x10 and offset it by the full screen extents, so the
        // panel leaves view while the WebView keeps its page. FLAG_NOT_FOCUSABLE sends key input
        // to the game and, per Android, implies not-touch-modal behaviour.
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.width = 10
            layoutParams.height = 10
            layoutParams.x = -DensityUtils.getHeightAndWidth(context)[0]
            layoutParams.y = DensityUtils.getHeightAndWidth(context)[1]
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            window!!.setAttributes(layoutParams)
            // data 1 tells the page it is minimized.
            webView.evaluateJavascript("javascript:wk.minimize('{\"data\": 1}')", null)
        }
    }

    /**
     * Every file-chooser request from the page opens an image picker on external images, whatever
     * fileChooserParams asks for. The WebView callback is held until the host Activity's result
     * arrives.
     */
    class FileChooserClient(private val activity: Activity) : WebChromeClient() {
        private var filePathCallback: ValueCallback<Array<Uri>>? = null

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            this.filePathCallback = filePathCallback
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The request code comes from ChatFloatManager, so handleFileChooserResult can tell
            // this result apart from the Activity's other results.
            activity.startActivityForResult(intent, ChatFloatManager.instance.getRequestCode())
            // Returning true promises the WebView that filePathCallback will be answered later.
            return true
        }

        /**
         * @param requestCode 接收 ActivityResult 回调
         */
        fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Results with other request codes leave the pending callback untouched.
            if (requestCode != ChatFloatManager.instance.getRequestCode()) {
                return
            }
            if (resultCode == Activity.RESULT_OK) {
                filePathCallback?.onReceiveValue(arrayOf(Uri.parse(data?.dataString)))
            } else {
                // Passing null tells the WebView the pick was cancelled, so a later upload attempt
                // can open the chooser again.
                filePathCallback?.onReceiveValue(null)
            }
            // Clearing the field keeps a late or duplicate result from answering a callback that
            // has already been used.
            filePathCallback = null
        }
    }

    class ChatWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // 拦截 http url
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return false
            }
            // 通常可返回上一页，无法返回上一页时先不拦截
            if (!view.canGoBack()) {
                return false
            }
            // 当 js 触发重定向时，先不拦截
            // 仅拦截用户行为
            if (view.hitTestResult.type != WebView.HitTestResult.UNKNOWN_TYPE) {
                // A known hit-test type means the user tapped a link, so the URL is loaded in this
                // same view and true is returned. Script redirects report UNKNOWN_TYPE and fall
                // through to false.
                view.loadUrl(url)
                return true
            }
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // 证书校验失败时中止加载
            handler?.cancel()
        }
    }

    /**
     * 处理 ActivityResult 回调
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The host Activity has to call this from its onActivityResult; results for other request
        // codes are ignored further down.
        fileChooserClient.handleFileChooserResult(requestCode, resultCode, data)
    }
}

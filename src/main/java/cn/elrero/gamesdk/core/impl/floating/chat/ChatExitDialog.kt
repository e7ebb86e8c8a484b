/*
 * A dialog built from a named layout, whose title text and cancel and exit buttons are exposed for
 * the caller to fill in and wire up.
 */
package cn.elrero.gamesdk.core.impl.floating.chat

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import cn.evmevex.support.ResUtils

class ChatExitDialog(context: Context) : Dialog(context) {

    lateinit var tvTitle: TextView
    lateinit var btnCancel: Button
    lateinit var btnExit: Button

    init {
        // Touching outside does not close the dialog; the back key still can, since cancelable is
        // left at the Dialog default.
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own shape show, without the default
        // frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestWindowFeature must run before initView() calls setContentView, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        initView()
    }

    private fun initView() {
        val inflate =
            LayoutInflater.from(context).inflate(ResUtils.getResId(context, "qs_core_chat_exit_dialog", "layout"), null)
        // The view is inflated with a null parent, so its root layout params are dropped and the
        // window sizes it.
        setContentView(inflate)

        // Zero padding on the decor view lets the content reach the window edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN and LAYOUT_STABLE let the content lay out behind the status bar, with
        // stable insets.
        window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // 全面屏(刘海屏幕)上的窗口布局控制属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and above the window may extend into the cutout on the short edges; older
            // versions lack this field.
            window?.attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Centres the window on the screen.
        window?.attributes?.gravity = Gravity.CENTER

        // These lateinit fields are filled during construction, so callers can use them as soon as
        // the dialog exists.
        btnCancel = inflate.findViewById<Button>(ResUtils.getResId(context, "qs_core_btn_cancel", "id"))
        btnExit = inflate.findViewById<Button>(ResUtils.getResId(context, "qs_core_btn_exit", "id"))
        tvTitle = inflate.findViewById<TextView>(ResUtils.getResId(context, "qs_core_tv_title", "id"))
    }
}

/*
 * Modal dialog for automatic login that exposes its number text view and switch button for callers
 * to fill and wire. Its window is transparent, untitled, centered and wrap-content. Neither an
 * outside touch nor the back key dismisses it.
 */
package cn.elrero.gamesdk.core.impl.login.v4.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import cn.evmevex.support.ResUtils

/**
 * 自动登录对话框
 */
class AutoLoginDialog(
    context: Context
) : Dialog(context) {

    val numText: TextView
    val switchButton: Button

    init {

        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val contentView =
            LayoutInflater.from(context).inflate(
                ResUtils.getResId(context, "qs_v4_auto_login_dialog", "layout"), null
            )
        // requestWindowFeature above must run before setContentView, which is why the title is
        // removed first.
        setContentView(contentView)

        with(window?.attributes) {
            this?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            this?.gravity = Gravity.CENTER
        }

        // UI初始化
        numText = contentView.findViewById(ResUtils.getResId(context, "qs_v4_tv_num", "id"))
        switchButton = contentView.findViewById(ResUtils.getResId(context, "qs_v4_btn_switch", "id"))

        setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            isBackKey(dialog, keyCode, event)
        }

    }

    companion object {
        /**
         * Returns true for a back key event with repeat count 0, which covers both press and
         * release, so back never dismisses the dialog; other keys and a null event fall through.
         */
        private fun isBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0
        }
    }
}

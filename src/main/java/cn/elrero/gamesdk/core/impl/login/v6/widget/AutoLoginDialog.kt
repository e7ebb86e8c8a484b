/*
 * Shows a small, untitled dialog near the top of the screen with an account label and a switch
 * button, which callers reach through the two public view fields. Touching outside cancels it and
 * reports to the given cancel listener, while the key listener swallows back presses.
 */
package cn.elrero.gamesdk.core.impl.login.v6.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import cn.evmevex.support.ResUtils

class AutoLoginDialog(
    context: Context,
    themeResId: Int,
    cancelListener: DialogInterface.OnCancelListener
) : Dialog(context, themeResId) {
    val accountView: TextView
    val switchButton: Button

    /**
     * Converts dp to pixels with the context's display density and truncates the result; at
     * density 2.75, 50dp gives 137.5, which becomes 137.
     */
    fun dpToPx(dp: Float, mContext: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            mContext.resources.displayMetrics
        ).toInt()
    }

    init {
        setCanceledOnTouchOutside(true)
        setOnCancelListener(cancelListener)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "qs_v6_auto_login_dialog", "layout"),
            null
        )
        setContentView(view)
        val dialogWindow = window
        dialogWindow?.let { w ->
            val lp = w.attributes
            lp?.let {
                it.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.width = WindowManager.LayoutParams.WRAP_CONTENT
                // Top gravity makes y an offset down from the top edge, so the dialog sits 50dp
                // below it.
                it.gravity = Gravity.TOP
                it.y = dpToPx(50f, context)
            }
        }
        accountView = view.findViewById(ResUtils.getResId(context, "qs_v6_tv_account", "id"))
        switchButton = view.findViewById(ResUtils.getResId(context, "qs_v6_btn_switch", "id"))
        // A true result consumes the key, so back presses with repeat count 0, down and up alike,
        // are swallowed before the dialog's own back handling can cancel it.
        setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent ->
            isBackKey(dialog, keyCode, event)
        }
    }

    companion object {
        // Consumes the first back key press so it does not dismiss the dialog
        private fun isBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
        }
    }
}

/*
 * Shows a borderless dialog near the top of the screen that displays an account name and a switch
 * button. The constructor inflates a layout looked up by name, sizes the window to fit its
 * content, and exposes the two views so callers can set the text and attach a click handler. Back
 * presses and outside touches do not close it.
 */
package cn.elrero.gamesdk.core.impl.login.v3.widget

import android.annotation.SuppressLint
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

class AutoLoginDialog @SuppressLint("InflateParams")
constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    val switchButton: Button
    val accountText: TextView
    /**
     * Converts dp to pixels using the display density and truncates the result; at density 2.0, 50
     * dp gives 100 px.
     */
    fun dpToPx(dp: Float, context: Context): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }

    init {
        setCanceledOnTouchOutside(false)
        val window = window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        val resId = ResUtils.getResId(context, "qs_v3_auto_login_dialog", "layout")
        val rootView = inflater.inflate(resId, null)
        setContentView(rootView)
        val attributes = window?.attributes
        if (attributes != null) {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.TOP
            // With TOP gravity, y moves the dialog 50 dp down from the top edge.
            attributes.y = dpToPx(50f, context)
        }
        accountText = rootView.findViewById(ResUtils.getResId(context, "qs_v3_tv_account", "id"))
        switchButton = rootView.findViewById(ResUtils.getResId(context, "qs_v3_btn_switch", "id"))
        // Returning true for a back-key event with repeat count 0 consumes it, so a single back
        // press does not dismiss the dialog.
        setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent ->
            keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
        }
    }
}

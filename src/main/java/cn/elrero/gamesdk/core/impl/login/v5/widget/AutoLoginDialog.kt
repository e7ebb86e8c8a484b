/*
 * Builds a dialog with no title and a transparent background, centred at wrap-content size. Its
 * layout is resolved by name through ResUtils. Callers receive a number TextView and a switch
 * Button to fill and wire. Touches outside do not dismiss it, and back-key events with repeatCount
 * 0 are consumed by the key listener.
 */
package cn.elrero.gamesdk.core.impl.login.v5.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import cn.evmevex.support.ResUtils

class AutoLoginDialog(context: Context) : Dialog(context) {

    val numView:TextView
    val switchButton:Button

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires requestWindowFeature before setContentView, so this line has to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = LayoutInflater.from(context)
                .inflate(ResUtils.getResId(context, "qs_v5_auto_login_dialog", "layout"), null)
        setContentView(view)
        val attributes = window?.attributes
        attributes?.apply {
            height = WindowManager.LayoutParams.WRAP_CONTENT
            width = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }

        numView = view.findViewById(ResUtils.getResId(context, "qs_v5_tv_num", "id"))
        switchButton = view.findViewById(ResUtils.getResId(context, "qs_v5_btn_switch", "id"))

        setOnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
            isBackKey(dialog, keyCode, event)
        }
    }

    /**
     * Returning true consumes the event, so a back-key event with repeatCount 0 never reaches the
     * dialog's default cancel handling. Other keys return false and are handled normally.
     */
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent):Boolean{
        return keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
    }
}

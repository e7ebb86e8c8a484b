/*
 * Builds a centred, borderless dialog from the qs_code_comm_click_dialog layout and exposes its
 * two buttons and message text for the caller to fill in. All the views are bound in the init
 * block, so the fields can be used as soon as the constructor returns.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.widget.Button
import android.widget.TextView

import cn.evmevex.support.ResUtils

class ClickCommDialog(context: Context, themeResId: Int) :Dialog(context, themeResId) {
    /**
     * These fields are public, so callers set the button listeners and the message text
     * themselves.
     */
    lateinit var btnCancel: Button
    lateinit var btnExit: Button
    lateinit var tvMsg: TextView

    init {
        //去除边框
        this.setCanceledOnTouchOutside(false)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This is requested before initViews calls setContentView, since a window feature cannot
        // be requested once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        initViews()
    }


    private fun initViews() {
        val view = LayoutInflater.from(context).inflate(
            ResUtils.getResId(context, "qs_code_comm_click_dialog", "layout"), null
        )
        setContentView(view)
        window?.attributes?.let { it ->
            it.gravity = Gravity.CENTER
        }
        btnCancel = view.findViewById(ResUtils.getResId(context, "btn_cancel", "id"))
        // btnExit is bound to the view with the id btn_confirm.
        btnExit = view.findViewById(ResUtils.getResId(context, "btn_confirm", "id"))
        tvMsg = view.findViewById(ResUtils.getResId(context, "tv_message", "id"))
    }
}

/*
 * Builds a fixed exit confirmation dialog whose layout and view ids are chosen by a skin number.
 * The constructor sets up the window, then inflates the skin's layout and binds the title and two
 * buttons. Callers reach those views through the public fields to set text and click handling. The
 * dialog does not wire any button behaviour itself.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import cn.evmevex.support.ResUtils

class ExitDialog(
    context: Context,
    skin: Int,
) : Dialog(context) {

    /**
     * Lateinit views are always assigned by applySkin during construction, so they can be read as
     * soon as the constructor returns.
     */
    lateinit var btnExit: Button
    lateinit var btnCancel: Button
    lateinit var tvTitle: TextView

    init {
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window feature must be requested before applySkin calls setContentView, which is why
        // the skin is applied last.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        applySkin(skin)
    }

    // Skin 9 uses the v4 layout, skin 10 the v5 layout, anything else the core layout.
    private fun applySkin(skin: Int) {
        val layoutResId = ResUtils.getResId(
            context,
            when (skin) {
                9 -> "qs_v4_exit_dialog"
                10 -> "qs_v5_exit_dialog"
                else -> "qs_core_exit_dialog"
            },
            "layout",
        )
        // Inflated without a parent, so centring is set on the window attributes just after.
        val contentView = LayoutInflater.from(context).inflate(layoutResId, null)
        setContentView(contentView)
        window?.attributes?.gravity = Gravity.CENTER

        // Each skin uses its own prefixed id names, so a skin's layout must define the ids of that
        // same prefix or findViewById returns nothing for them.
        when (skin) {
            9 -> {
                btnCancel = contentView.findViewById(ResUtils.getResId(context, "qs_v4_btn_cancel", "id"))
                btnExit = contentView.findViewById(ResUtils.getResId(context, "qs_v4_btn_exit", "id"))
                tvTitle = contentView.findViewById(ResUtils.getResId(context, "qs_v4_tv_title", "id"))
            }
            10 -> {
                btnCancel = contentView.findViewById(ResUtils.getResId(context, "qs_v5_btn_cancel", "id"))
                btnExit = contentView.findViewById(ResUtils.getResId(context, "qs_v5_btn_exit", "id"))
                tvTitle = contentView.findViewById(ResUtils.getResId(context, "qs_v5_tv_title", "id"))
            }
            else -> {
                btnCancel = contentView.findViewById(ResUtils.getResId(context, "qs_core_btn_cancel", "id"))
                btnExit = contentView.findViewById(ResUtils.getResId(context, "qs_core_btn_exit", "id"))
                tvTitle = contentView.findViewById(ResUtils.getResId(context, "qs_core_tv_title", "id"))
            }
        }
    }
}

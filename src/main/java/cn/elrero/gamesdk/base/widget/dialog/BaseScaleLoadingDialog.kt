/*
 * Builds a centred loading animation with an optional white caption in code, not from a layout,
 * and shows it in a transparent, untitled dialog. The layout is built in onCreate, which runs on
 * the first show. Subclasses and callers can therefore change startColor and endColor up to that
 * point, and later changes are ignored. Outside touches don't dismiss the dialog, and the key
 * listener swallows back presses.
 */
package cn.elrero.gamesdk.base.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ui.scaleprogress.ScaleLoadingView

/**
 * 通用的加载对话框
 */
open class BaseScaleLoadingDialog(context: Context, private val desc: String) : Dialog(context) {

    /**
     * Returns true, consuming the event, only for back-key events with repeat count 0; all other
     * keys fall through to default handling.
     */
    companion object {
        // 按键状态过滤，监听返回键
        private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
        }
    }

    protected var startColor = Color.parseColor("#FFFFFF")
    protected var endColor = Color.parseColor("#E6E3E3E3")

    private fun initLayout(context: Context, startColor: Int, endColor: Int, desc: String) {
        setCanceledOnTouchOutside(false)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Called before addContentView, because Android requires window features to be requested
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.attributes.gravity = Gravity.CENTER

        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        val width = DensityUtils.dip2px(context, 60F)
        val point = DensityUtils.dip2px(context, 3F)
        // The 60 dp width and 3 dp point size are converted to pixels before they are passed to
        // ScaleLoadingView.
        val loading = ScaleLoadingView(context, width, point, 5, startColor, endColor)

        var rlLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rlLp.gravity = Gravity.CENTER
        layout.addView(loading, rlLp)

        // When desc is empty, only the animation is shown and no text view is added.
        if (!TextUtils.isEmpty(desc)) {
            val textView = TextView(context)
            textView.text = desc
            textView.setTextColor(Color.WHITE)

            rlLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rlLp.gravity = Gravity.CENTER
            layout.addView(textView, rlLp)
        }
        this.addContentView(layout, params)
        this.setOnKeyListener { dialog, keyCode, event -> isBackKey(dialog, keyCode, event) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initLayout(context, startColor, endColor, desc)
    }

}

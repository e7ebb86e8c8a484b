/*
 * Shows a centered message with a confirm view that closes it, using the same skin-to-layout
 * mapping as the single-button dialog. The skin picks the layout and view names, which are looked
 * up by string. The message is set once at construction, and the confirm view stays local, so
 * callers only get the default close behavior.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.content.Context
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.widget.TextView

import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils

import kotlin.jvm.JvmOverloads

class TipsDialog @JvmOverloads constructor(context: Context, message:String,skin:Int = 8) : Dialog(context){

    init {
        // Taps outside the dialog do not close it, which leaves the confirm view and the back key
        // as the ways out.
        setCanceledOnTouchOutside(false)
        //去掉标题栏
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        var dialog="qs_core_tips_dialog"
        var content="qs_core_tv_content"
        var confirm="qs_core_tv_confirm"
        // Unmatched skins, including the default 8, keep the core names; skin 10, for example,
        // loads qs_v5_tips_dialog and looks up qs_v5_tv_content and qs_v5_tv_confirm.
        when(skin){
            9 ->{
                dialog="qs_v4_tips_dialog"
                content="qs_v4_tv_content"
                confirm="qs_v4_tv_confirm"
            }
            10 ->{
                dialog="qs_v5_tips_dialog"
                content="qs_v5_tv_content"
                confirm="qs_v5_tv_confirm"
            }
            11 ->{
                dialog="qs_v6_tips_dialog"
                content="qs_v6_tv_content"
                confirm="qs_v6_tv_confirm"
            }
        }
        val layout=LayoutInflater.from(context).inflate(ResUtils.getResId(context,dialog,"layout"), null)
        setContentView(layout)

        val mWindow = window
        if (mWindow != null) {
            val params = mWindow.attributes
            if (params != null) {
                params.gravity = Gravity.CENTER
                // The width is fixed at 250 dp in pixels, and the height is not set here.
                params.width = DensityUtils.dip2px(context,250f)
            }
        }

        val tvContent=layout.findViewById<TextView>(ResUtils.getResId(context, content, "id"))
        tvContent.text=message

        val tvConfirm=layout.findViewById<TextView>(ResUtils.getResId(context, confirm, "id"))
        tvConfirm.setOnClickListener{
            // Clickability comes back 1000 ms later, so the guard also covers a dialog that is
            // shown again.
            tvConfirm.isClickable=false
            if (isShowing){
                dismiss()
            }
            tvConfirm.postDelayed({tvConfirm.isClickable=true},1000)
        }
    }
}

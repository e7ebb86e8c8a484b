/*
 * A FrameLayout compound view that inflates a layout, resolved by name, into itself. It exposes
 * that layout's EditText and Button so callers can read the typed code and wire the button.
 */
package cn.elrero.gamesdk.core.impl.login.v5.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import cn.evmevex.support.ResUtils

/**
 * Description:带验证码的输入框
 */
class V5VerifyCodeEditText@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val input: EditText

    val codeButton: Button

    init {
        // Passing this as the root attaches the inflated children to this FrameLayout, so the
        // findViewById calls below can locate them.
        LayoutInflater.from(context).inflate(
                ResUtils.getResId(context, "qs_v5_verify_code_edit_text", "layout"), this
        )
        input = findViewById(ResUtils.getResId(context, "qs_v5_vc_input", "id"))
        codeButton = findViewById(ResUtils.getResId(context, "qs_v5_vc_btn", "id"))
    }
}

/*
 * Compound widget pairing a verification-code input with a button. Its init inflates the named
 * layout directly into this FrameLayout before looking up both children, so input and button are
 * set once construction ends. JvmOverloads provides the constructors used from code and from XML.
 */
package cn.elrero.gamesdk.core.impl.login.v4.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import cn.evmevex.support.ResUtils

/**
 * 验证码组合控件
 *
 */
class V4VerifyCodeEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr : Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val input: EditText
    val button: Button

    init {
        LayoutInflater.from(context).inflate(
                ResUtils.getResId(
                        context, "qs_v4_verify_code_edit_text", "layout"
                ), this
        )
        input = findViewById(ResUtils.getResId(context, "qs_v4_vc_input", "id"))
        button = findViewById(ResUtils.getResId(context, "qs_v4_vc_btn", "id"))

    }

}

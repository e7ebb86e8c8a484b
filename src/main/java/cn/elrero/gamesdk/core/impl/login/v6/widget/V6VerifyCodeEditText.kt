/*
 * Collects a six-digit code through one hidden numeric EditText and mirrors each digit into six
 * TextView boxes. Typed or pasted text passes from CodeTextWatcher to inputCodes, which appends
 * digits to the shared codes list, and refreshViews redraws the boxes from that list. The delete
 * key and clearCodes shrink the same list. When the list reaches six entries, refreshViews calls
 * the callback from setOnComplete, which must be set before then because it is lateinit.
 */
package cn.elrero.gamesdk.core.impl.login.v6.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.elrero.gamesdk.base.utils.Logger
import cn.evmevex.support.ResUtils

class V6VerifyCodeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val textViews by lazy {
        arrayListOf<TextView>()
    }

    private val codes by lazy {
        arrayListOf<String>()
    }

    private lateinit var onComplete: (codes: String) -> Unit

    init {
        LayoutInflater.from(context)
            .inflate(ResUtils.getResId(context, "qs_v6_verify_code_edit_text", "layout"), this)
        findViewById<EditText>(ResUtils.getResId(context, "qs_v6_vc_input", "id")).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            addTextChangedListener(CodeTextWatcher(this, this@V6VerifyCodeEditText))
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    Logger.i("beforeTextChanged")
                }
            }
            // Delete key removes the last entered digit
            setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                    // Handled only on key down and only when a digit exists; with an empty list it
                    // returns false, so the EditText processes the key normally.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && codes.size > 0) {
                        codes.removeAt(codes.size - 1)
                        refreshViews()
                        return true
                    }
                    return false
                }
            })
            // Inside apply the receiver is the EditText, so the lookup is qualified to search this
            // layout. The ids qs_v6_tv_num0 to qs_v6_tv_num5 must all exist, because refreshViews
            // indexes exactly six boxes.
            for (index in 0..5) {
                textViews.add(
                    this@V6VerifyCodeEditText.findViewById(
                        ResUtils.getResId(
                            context, "qs_v6_tv_num${index}", "id"
                        )
                    )
                )
            }
        }
    }


    private class CodeTextWatcher(
        private val editText: EditText, private val codeView: V6VerifyCodeEditText
    ) :
        TextWatcher {
        override fun onTextChanged(
            s: CharSequence?, start: Int, before: Int, count: Int
        ) {

        }

        override fun afterTextChanged(s: Editable) {
            if (s.isNotEmpty()) {
                // Clearing the field fires this watcher again with empty text, which the
                // isNotEmpty check ignores. The EditText therefore stays empty and the list holds
                // the digits.
                editText.setText("")
                codeView.inputCodes(s.toString())
            }
        }

        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {

        }

    }

    private fun inputCodes(codes: String) {
        if (TextUtils.isEmpty(codes)) {
            return
        }
        // Characters past six are dropped: pasting "1234567" into an empty list keeps "123456" and
        // discards "7", while with four digits present, pasting "89" fills the list.
        for (i in codes.indices) {
            if (getCodes().size < 6) {
                getCodes().add(codes[i].toString())
            }
        }
        refreshViews()
    }

    private fun getCodes(): MutableList<String> {
        return codes
    }

    private fun getTextViews(): MutableList<TextView> {
        return textViews
    }

    private fun refreshViews() {
        for (i in 0..5) {
            // With three digits stored, boxes 0 to 2 show them and boxes 3 to 5 are blanked, so
            // removed digits disappear as well.
            getTextViews()[i].text = if (getCodes().size > i) {
                getCodes()[i]
            } else {
                ""
            }
        }

        // Any refresh while six digits are held fires onComplete again; typing a seventh digit,
        // for example, is dropped but still triggers a refresh.
        if (getCodes().size == 6) {
            val codeString = StringBuilder()
            getCodes().forEach {
                codeString.append(it)
            }
            onComplete(codeString.toString())
        }
    }

    /**
     * Blanks all six boxes; onComplete is not called because the size is then zero.
     */
    fun clearCodes() {
        getCodes().clear()
        refreshViews()
    }

    fun setOnComplete(onComplete: (codes: String) -> Unit) {
        this.onComplete = onComplete
    }
}

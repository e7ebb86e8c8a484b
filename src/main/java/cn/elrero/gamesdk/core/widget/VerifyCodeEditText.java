/*
 * A verification-code input that inflates a layout holding a text field, a button and a focus
 * indicator, and shows the indicator only while the field has focus. Callers reach the field and
 * the button through getters, for example to read the entered code or to attach a click handler.
 */
package cn.elrero.gamesdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.evmevex.support.ResUtils;

public class VerifyCodeEditText extends RelativeLayout {

    private EditText editText;
    private Button button;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(ResUtils.getResId(context, "qs_core_verify_code_edit_text", "layout"), this);
        //焦点指示器
        final View focusView = findViewById(ResUtils.getResId(context, "qs_core_vc_focus_view", "id"));
        // The indicator stays hidden until the listener below reports that the field gained focus.
        focusView.setVisibility(GONE);
        editText = findViewById(ResUtils.getResId(context, "qs_core_vc_input", "id"));
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // focusView is final so the anonymous listener can capture it. The indicator
                // toggles on every focus gain and loss.
                focusView.setVisibility(hasFocus ? VISIBLE : GONE);
            }
        });
        button = findViewById(ResUtils.getResId(context, "qs_core_vc_btn", "id"));
    }

    public Button getButton() {
        return button;
    }

    public EditText getEditText() {
        return editText;
    }
}

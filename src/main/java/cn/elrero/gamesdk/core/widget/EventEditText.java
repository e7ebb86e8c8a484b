/*
 * A compound input row that inflates a named layout into itself and hands its text field and side
 * decorations to callers through getters. Every decoration starts hidden, so a caller that wants
 * the left icon, divider, right icon or right label must fetch it and make it visible itself.
 */
package cn.elrero.gamesdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evmevex.support.ResUtils;

public class EventEditText extends LinearLayout {
    private ImageView leftImageView;
    private ImageView rightImageView;
    private View rightDivide;
    private TextView rightTextView;
    private EditText editText;

    /**
     * The shorter constructors chain into the three-argument one, so the layout is inflated
     * exactly once whichever constructor is used.
     */
    public EventEditText(Context context) {
        this(context, null);
    }

    public EventEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated views to this layout, so the findViewById
        // calls below search those children.
        LayoutInflater.from(context).inflate(ResUtils.getResId(context, "qs_core_event_edit_text", "layout"), this);

        // Each view id is resolved by its name and type through ResUtils at runtime.
        leftImageView = findViewById(ResUtils.getResId(context, "qs_core_eet_iv_left", "id"));
        leftImageView.setVisibility(GONE);

        rightDivide = findViewById(ResUtils.getResId(context, "qs_core_v_divide", "id"));
        rightDivide.setVisibility(GONE);

        rightImageView = findViewById(ResUtils.getResId(context, "qs_core_eet_iv_right", "id"));
        rightImageView.setVisibility(GONE);

        rightTextView = findViewById(ResUtils.getResId(context, "qs_core_eet_tv_right", "id"));
        rightTextView.setVisibility(GONE);

        editText = findViewById(ResUtils.getResId(context, "qs_core_eet_input", "id"));
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public View getRightDivide() {
        return rightDivide;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}

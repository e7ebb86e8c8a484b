/*
 * A TextView that remembers the click listener it was given, so code holding the view can read the
 * listener back through getOnClickListener.
 */
package com.ixrenix.jiyansdk.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PrivacyTextView extends TextView {
    public PrivacyTextView(Context context) {
        super(context);
    }

    public PrivacyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PrivacyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Nullable
    private View.OnClickListener onClickListener;

    @Nullable
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * The super call still registers the listener for clicks; the copy only serves the getter, and
     * passing null clears both.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        this.onClickListener = l;
    }
}

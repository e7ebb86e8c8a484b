/*
 * Shows one modal, non-cancellable progress dialog at a time, tracked in a static field: show
 * dismisses any tracked dialog before creating and tracking a new one, and clear or destory
 * dismisses it. onCreate builds the content from the loaddialog layout. It then lets
 * CustomUIConfig either replace the whole progress view or adjust the tip and the animation.
 */
package com.ixrenix.jiyansdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    /**
     * Volatile so that a dialog stored on one thread is seen by a read on another.
     */
    private static volatile LoadingDialog loadingDialog = null;

    public static void clear() {
        if (loadingDialog != null) {
            loadingDialog.destory();
        }
        loadingDialog = null;
    }

    /**
     * Clearing first means a second call dismisses the earlier dialog, so at most one shown dialog
     * is tracked.
     */
    public static LoadingDialog show(Activity activity) {
        clear();

        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();

        loadingDialog = dialog;
        return dialog;
    }


    public LoadingDialog(Context context) {
        super(context);
    }
    /**
     * This clears the static reference only while this dialog is the tracked one.
     */
    public void destory() {
        if (loadingDialog == this) {
            loadingDialog = null;
        }
        hide();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

       if(getWindow()!=null){
           getWindow().setBackgroundDrawableResource(android.R.color.transparent);
       }

        setContentView(DefaultResID.getID(DefaultResID.ResID.R_layout_loaddialog));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        //二次处理
        TextView tipTextView = (TextView) findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_progress_tip));
        ViewGroup animateView = (LinearLayout) findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_progress_animate_view_container));
        ViewGroup progressView = (LinearLayout) findViewById(DefaultResID.getID(DefaultResID.ResID.R_id_progress_view));
        // A non-null custom view replaces the progress view's children and returns early, so the
        // tip visibility, tip text and animate view below are left as the layout defines them.
        if(CustomUIConfig.customProgressViewCallback!=null){
            View view = CustomUIConfig.customProgressViewCallback.create(getContext());
            if(view!=null){
                progressView.removeAllViews();
                progressView.addView(view);
                return;
            }
        }

        if(CustomUIConfig.isHiddenProgressTip){
            tipTextView.setVisibility(View.GONE);
        }

        // Runs even when the tip is hidden, so the text is still set but not visible.
        if (!TextUtils.isEmpty(CustomUIConfig.progressTip)) {
            tipTextView.setText(CustomUIConfig.progressTip);
        }

        if(CustomUIConfig.customProgressAnimateViewCallback!=null){
            View view = CustomUIConfig.customProgressAnimateViewCallback.create(getContext());
            if(view!=null){
                animateView.removeAllViews();
                animateView.addView(view);
            }
        }
    }
}

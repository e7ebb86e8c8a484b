/*
 * Shows an untitled, non-cancelable loading dialog with a transparent background and records the
 * latest one opened through show in the static instance field. show dismisses the recorded dialog
 * before it creates, shows and records a new one. dismissCurrent and hideAndDismiss clear that
 * record. onCreate inflates the layout through ResourceResolver ids and replaces the tip text when
 * UiConfig.progressTip is not empty.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    /**
     * volatile makes a write from one thread visible to the others.
     */
    public static volatile LoadingDialog instance;

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Activity activity) {
        // Closing the recorded dialog first means a second call replaces the first dialog instead
        // of stacking on top of it.
        dismissCurrent();
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        instance = loadingDialog;
        return loadingDialog;
    }

    public static void dismissCurrent() {
        if (instance != null) {
            instance.hideAndDismiss();
        }
        instance = null;
    }


    public void hideAndDismiss() {
        // Clears the record unconditionally, even when this dialog is not the one that show
        // recorded.
        instance = null;
        hide();
        LoadingDialog.this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature must come before setContentView; if it throws, the error is
            // printed and layout setup continues.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(ResourceResolver.resolveResourceId(ResourceResolver.ResourceKey.R_layout_loaddialog));
        setCanceledOnTouchOutside(false);
        // Neither the back button nor an outside touch closes it, so callers must use
        // dismissCurrent or hideAndDismiss.
        setCancelable(false);

        TextView progress_view = findViewById(ResourceResolver.resolveResourceId(ResourceResolver.ResourceKey.R_id_progress_tip));
        LinearLayout progress_animate_view_container = findViewById(ResourceResolver.resolveResourceId(ResourceResolver.ResourceKey.R_id_progress_animate_view_container));
        LinearLayout progress_view_container = findViewById(ResourceResolver.resolveResourceId(ResourceResolver.ResourceKey.R_id_progress_view));


        // When no tip is configured, the text from the layout stays.
        if (!TextUtils.isEmpty(UiConfig.progressTip)) {
            progress_view.setText(UiConfig.progressTip);
        }
    }
}

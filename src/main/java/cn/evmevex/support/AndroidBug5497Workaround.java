/*
 * Shrinks an activity's root content view to the visible area when a soft keyboard covers a large
 * part of the screen. assistActivity must be called after the content view is set, because the
 * constructor reads the first child of the content frame and registers a global-layout listener on
 * it. On each layout pass the visible height is recomputed, and only when it has changed is the
 * child's layout height set and a new layout requested.
 */
package cn.evmevex.support;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View contentView;
    /**
     * This starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams contentLayoutParams;
    private Activity activity;

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int contentHeight = contentView.getRootView().getHeight();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Rect visibleFrame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                contentHeight -= visibleFrame.top;
            }
            // Example: a root height of 1920 and a usable height of 1100 give a difference of 820,
            // which is above 1920/4 = 480, so the keyboard branch sets the height to 1100. A
            // difference of 100 would keep the full 1920.
            int heightDifference = contentHeight - usableHeightNow;
            if (heightDifference > (contentHeight / 4)) {
                //软键盘弹出，收缩到可见高度
                contentLayoutParams.height = contentHeight - heightDifference;
            } else {
                //视图高度
                contentLayoutParams.height = contentHeight;
            }
            contentView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //status bar height
        int top = r.top;
        contentView.getWindowVisibleDisplayFrame(r);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the status bar offset taken from the decor view is added back
            // to the visible height.
            return (r.bottom - r.top) + top;
        } else {
            return (r.bottom - r.top);
        }
    }
}

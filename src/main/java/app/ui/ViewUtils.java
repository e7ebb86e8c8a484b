/*
 * Converts between dp and pixels, and edits a view's existing layout params in place. The edits
 * cover one margin at a time, RelativeLayout alignment rules, LinearLayout gravity, and width or
 * height. Margin and size arguments are in dp and go through dpToPx before they are stored. The
 * margin helpers skip a view whose params are not MarginLayoutParams, while the size helpers need
 * non-null params. After each change the helper calls setLayoutParams or requestLayout so the new
 * values take effect.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * @description: 视图工具类，提供常用的视图尺寸转换及布局调整方法
 */
public class ViewUtils {

    /* 计算 */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px. For negative dp the cast truncates toward zero, so -10 dp gives -27.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        // Inverse of dpToPx with the same rounding: 100 px at density 3 gives 33.33 + 0.5, which
        // truncates to 33 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void alignToLeft(View view) {
        // Assumes RelativeLayout.LayoutParams; any other params type throws ClassCastException at
        // this cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Add the left alignment rules
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Clear the right alignment rules
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Clearing the right-side rules matters because RelativeLayout stretches a view across the
        // parent when both edges are set. setLayoutParams then applies the edited params.
        view.setLayoutParams(layoutParams);
    }

    /**
     * Drops one RelativeLayout rule (such as ALIGN_PARENT_BOTTOM); other params are left alone.
     */
    public static void removeLayoutRule(View view, int verb) {
        // Other params types are ignored without notice; requestLayout is needed because
        // removeRule only edits the params object.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).removeRule(verb);
            view.requestLayout();
        }
    }

    /**
     * Offsets the view by offsetDP from its parent's left edge (mode 1) or right edge.
     */
    public static void setViewOffset(Context context, View view, int offsetDP, int mode) {
        // Any mode other than 1 sets the right margin, so 0 and 2 behave alike.
        if (mode == 1) {
            setLeftMargin(context, view, offsetDP);
        } else {
            setRightMargin(context, view, offsetDP);
        }
    }

    public static void setBottomMargin(Context context, View view, int heightDP) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // LinearLayout.LayoutParams extends MarginLayoutParams, so a LinearLayout child passes
        // both checks: its params are set again here and then changed below.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            view.setLayoutParams(layoutParams);
        }
        // Params that are null or not MarginLayoutParams leave the view untouched.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // 只修改底部的margin，保持其他方向的原值不变
            int leftMargin = params.leftMargin;
            int topMargin = params.topMargin;
            int rightMargin = params.rightMargin;

            // The other margins are read back as stored pixels, so only the new value goes through
            // dpToPx: 16 dp at density 2 stores 32 px.
            params.setMargins(leftMargin, topMargin, rightMargin, dpToPx(context, heightDP));
            view.requestLayout();
        }
    }

    public static void setLeftMargin(Context context, View view, int leftMarginDP) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            view.setLayoutParams(layoutParams);
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // 只修改左边的margin，保持其他方向的原值不变
            int rightMargin = params.rightMargin;
            int topMargin = params.topMargin;
            int bottomMargin = params.bottomMargin;
            params.setMargins(dpToPx(context, leftMarginDP), topMargin, rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    public static void setRightMargin(Context context, View view, int rightMarginDP) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            view.setLayoutParams(layoutParams);
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // 只修改右边的margin，保持其他方向的原值不变
            int leftMargin = params.leftMargin;
            int topMargin = params.topMargin;
            int bottomMargin = params.bottomMargin;
            params.setMargins(leftMargin, topMargin, dpToPx(context, rightMarginDP), bottomMargin);
            view.requestLayout();
        }
    }

    public static void setTopMargin(Context context, View view, int topMarginDP) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            view.setLayoutParams(layoutParams);
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // 只修改顶部的margin，保持其他方向的原值不变
            int leftMargin = params.leftMargin;
            int rightMargin = params.rightMargin;
            int bottomMargin = params.bottomMargin;
            params.setMargins(leftMargin, dpToPx(context, topMarginDP), rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    public static void setGravity(View view, int gravity) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only LinearLayout params have the gravity field used here; any other params type leaves
        // the view as it is. gravity is a raw android.view.Gravity int and gets no dp conversion.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.gravity = gravity;
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }
    }

    public static void setHeight(Context context, View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // height is in dp, so layout constants such as MATCH_PARENT (-1) cannot be passed: at
        // density 3, -1 becomes (int)(-3 + 0.5) = -2. Null params throw NullPointerException.
        layoutParams.height = dpToPx(context, height);
        view.setLayoutParams(layoutParams);
    }

    public static void setWidth(Context context, View view, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The same dp rule applies as in setHeight; a width of 0 stays 0.
        layoutParams.width = dpToPx(context, width);
        view.setLayoutParams(layoutParams);
    }

    public static void setSize(Context context, View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = dpToPx(context, width);
        layoutParams.height = dpToPx(context, height);
        // Both dimensions are applied through one setLayoutParams call instead of two.
        view.setLayoutParams(layoutParams);
    }
}

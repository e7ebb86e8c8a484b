/*
 * Converts dp to pixels and reports screen sizes, either for the whole physical display or for the
 * area the activity's window gets. Whole-display sizes come from realMetrics, which reads the
 * default display's real metrics. It falls back to the resource metrics when no window manager is
 * available.
 */
package cn.evmevex.support;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The whole screen in the current orientation: [width, height], e.g. [2340, 1080] in landscape.
     */
    public static int[] getHeightAndWidth(Context context) {
        DisplayMetrics metrics = realMetrics(context);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The full-screen resolution as "width*height".
     */
    public static String getResolutionByFullScreen(Activity activity) {
        int[] size = getHeightAndWidth(activity);
        return size[0] + "*" + size[1];
    }

    /** Width of the area the activity's window can use. */
    public static int getDisplayWidth(Activity activity) {
        // Resource metrics leave out system bars, so this and the height below can be smaller than
        // what getHeightAndWidth reports.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the area the activity's window can use. */
    public static int getDisplayHeigth(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics counts the whole panel, including areas such as the navigation bar
            // that the fallback's resource metrics leave out.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            // setTo copies the values, so callers never hold the Resources' own metrics object.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }
}

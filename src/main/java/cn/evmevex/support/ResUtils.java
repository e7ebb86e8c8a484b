/*
 * Resolves resource names to ids through getIdentifier against the app's own package; MainActivity
 * finds its layout and views this way.
 */
package cn.evmevex.support;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so library code needs no R class.
 */
public class ResUtils {

    /**
     * @param name resource name, e.g. "qs_base_webview"
     * @param type resource type, e.g. "id", "layout", "drawable", "style", "anim"
     * @return the resource id, or 0 when the app holds no such resource
     */
    public static int getResId(Context context, String name, String type) {
        // getIdentifier performs a name lookup on every call.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

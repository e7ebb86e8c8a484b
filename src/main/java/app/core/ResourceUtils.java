/*
 * Looks up resource ids by name in the calling app's own package through Resources.getIdentifier,
 * with one method per resource type: anim, color, drawable, id and layout. Each returns 0 when no
 * resource of that name and type exists, so callers must check for 0 before using the id.
 */
package app.core;

import android.content.Context;

/**
 * 同包名下
 */
public class ResourceUtils {

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIdId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

}

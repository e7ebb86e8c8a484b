/*
 * Maps a fixed set of layout, view id and animation names to Android resource ids. Each
 * ResourceKey constant encodes a resource type and a resource name as R_<type>_<name>. When
 * UiConfig.defaultResFromRid is true, resolveResourceId looks the name up in a table built from
 * the compiled R class. Otherwise it splits the name and asks ResourceUtils for an id by type and
 * name at run time. The compiled path returns 0 for an unmapped name; the by-name path returns 0
 * for a name that is too short or has an unknown type.
 */
package app.ui;

import com.ixrenix.jiyansdk.R;

import app.core.AppContext;
import app.core.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class ResourceResolver {

    /**
     * Compiled-id table keyed by ResourceKey names; it stays null until the first lookupResourceId
     * call fills it.
     */
    public static Map<String, Integer> resourceIdMap;

    /**
     * resolveResourceId parses these names, so each one must keep the R_<type>_<name> shape. Each
     * one also needs a matching entry in lookupResourceId, or the compiled path returns 0 for it.
     */
    public enum ResourceKey {
        R_layout_logindialog_landscape,
        R_layout_logindialog_portrait,
        R_layout_loginfullscreen_portrait,
        R_layout_loginfullscreen_landscape,
        R_layout_logindialog_landscape_lr,
        R_layout_loginfullscreen_landscape_lr,

        R_id_ctrl_container,

        R_id_dialog_background,
        R_id_dialog_back_image,

        R_id_nav_bar,
        R_id_nav_bar_title,

        R_id_background_view,
        R_id_background_image,

        R_id_login_image,
        R_id_close_button,
        R_id_slogan_text,
        R_id_phone_number_text,
        R_id_one_click_button,
        R_id_switch_account_button,
        R_id_custom_view,
        R_id_privacy_clause,
        R_id_privacy_check_button,
        R_id_privacy_text,

        R_anim_alpha_out,

        R_layout_loaddialog,
        R_id_progress_tip,
        R_id_progress_animate_view_container,
        R_id_progress_view
    }

    /**
     * UiConfig.defaultResFromRid is read on every call, so changing that flag affects the next
     * lookup at once.
     */
    public static int resolveResourceId(ResourceKey key) {
        String resourceKey = key.name();
        // 启用时直接使用编译期的 R 表，否则按名称动态查找资源
        if (UiConfig.defaultResFromRid) {
            return lookupResourceId(resourceKey);
        }

        // The split is used only to read the type: R_id_nav_bar_title gives the parts R, id, nav,
        // bar and title, so the type is id.
        String[] parts = resourceKey.split("_");
        // Fewer than three parts means there is no name after the type; every current constant has
        // at least three.
        if (parts.length < 3) {
            return 0;
        }

        String type = parts[1];
        // The name is everything after the first occurrence of the type and its underscore. For
        // R_id_nav_bar_title, indexOf gives 2, plus 2 plus 1 is 5, which leaves nav_bar_title with
        // its underscores intact.
        String resourceName = resourceKey.substring(resourceKey.indexOf(type) + type.length() + 1);
        int resourceId = 0;
        // A type other than these five leaves resourceId at 0.
        switch (type) {
            case "layout":
                resourceId = ResourceUtils.getLayoutId(AppContext.context, resourceName);
                break;
            case "id":
                resourceId = ResourceUtils.getIdId(AppContext.context, resourceName);
                break;
            case "anim":
                resourceId = ResourceUtils.getAnimId(AppContext.context, resourceName);
                break;
            case "drawable":
                resourceId = ResourceUtils.getDrawableId(AppContext.context, resourceName);
                break;
            case "color":
                resourceId = ResourceUtils.getColorId(AppContext.context, resourceName);
                break;
        }
        return resourceId;
    }


    public static synchronized int lookupResourceId(String resourceKey) {
        // The map is built once, on first use. Every call holds the class lock, so no caller reads
        // the map while it is being filled. The string literal is interned, so all callers
        // synchronise on the same object.
        if (resourceIdMap == null) {
            synchronized ("getResRID") {
                if (resourceIdMap == null) {
                    resourceIdMap = new HashMap<>();
                    resourceIdMap.put("R_layout_logindialog_landscape", R.layout.logindialog_landscape);
                    resourceIdMap.put("R_layout_logindialog_portrait", R.layout.logindialog_portrait);
                    resourceIdMap.put("R_layout_loginfullscreen_portrait", R.layout.loginfullscreen_portrait);
                    resourceIdMap.put("R_layout_loginfullscreen_landscape", R.layout.loginfullscreen_landscape);

                    resourceIdMap.put("R_layout_logindialog_landscape_lr", R.layout.logindialog_landscape_lr);
                    resourceIdMap.put("R_layout_loginfullscreen_landscape_lr", R.layout.loginfullscreen_landscape_lr);

                    resourceIdMap.put("R_id_ctrl_container", R.id.ctrl_container);
                    resourceIdMap.put("R_id_dialog_background", R.id.dialog_background);
                    resourceIdMap.put("R_id_dialog_back_image", R.id.dialog_back_image);
                    resourceIdMap.put("R_id_nav_bar", R.id.nav_bar);
                    resourceIdMap.put("R_id_nav_bar_title", R.id.nav_bar_title);
                    resourceIdMap.put("R_id_background_view", R.id.background_view);
                    resourceIdMap.put("R_id_background_image", R.id.background_image);
                    resourceIdMap.put("R_id_login_image", R.id.login_image);
                    resourceIdMap.put("R_id_close_button", R.id.close_button);
                    resourceIdMap.put("R_id_slogan_text", R.id.slogan_text);
                    resourceIdMap.put("R_id_phone_number_text", R.id.phone_number_text);
                    resourceIdMap.put("R_id_one_click_button", R.id.one_click_button);
                    resourceIdMap.put("R_id_switch_account_button", R.id.switch_account_button);
                    resourceIdMap.put("R_id_custom_view", R.id.custom_view);
                    resourceIdMap.put("R_id_privacy_clause", R.id.privacy_clause);
                    resourceIdMap.put("R_id_privacy_check_button", R.id.privacy_check_button);
                    resourceIdMap.put("R_id_privacy_text", R.id.privacy_text);

                    resourceIdMap.put("R_anim_alpha_out", R.anim.alpha_out);

                    resourceIdMap.put("R_layout_loaddialog", R.layout.loaddialog);
                    resourceIdMap.put("R_id_progress_tip", R.id.progress_tip);
                    resourceIdMap.put("R_id_progress_animate_view_container", R.id.progress_animate_view_container);
                    resourceIdMap.put("R_id_progress_view", R.id.progress_view);
                }
            }
        }
        // Keys are the exact ResourceKey names passed in from resolveResourceId; any other string
        // misses the map.
        Integer resourceId = resourceIdMap.get(resourceKey);
        return (resourceId != null) ? resourceId : 0; // Return 0 if not found
    }
}

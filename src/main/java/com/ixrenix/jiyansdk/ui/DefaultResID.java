/*
 * Turns a ResID constant into an Android resource id in one of two ways, chosen by
 * CustomUIConfig.defaultResFromRid. One way is a lazily built map from each constant's name to the
 * compiled R value. The other is a run-time lookup by resource type and name through
 * ResourceUtils. Either way an unresolvable name yields 0 instead of an exception, so callers such
 * as LoadingDialog receive 0 for anything missing. The constant names double as lookup keys, so
 * renaming a constant changes what it resolves to.
 */
package com.ixrenix.jiyansdk.ui;

import com.ixrenix.jiyansdk.R;
import app.core.AppContext;
import app.core.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class DefaultResID {

    /**
     * The flag is read on every call, so switching it takes effect on the next lookup.
     */
    static int getID(ResID resID){
        String key = resID.name();
        if(CustomUIConfig.defaultResFromRid){
            return getResRID(key);
        }

        // Names follow R_<type>_<name>, and the name part may itself contain underscores. For
        // R_id_progress_tip the split gives R, id, progress, tip; the type is id, its first
        // occurrence starts at index 2, and the substring from 2 + 2 + 1 = 5 is progress_tip.
        String[] arr = key.split("_");
        // Fewer than three parts means there is no name after the type, so 0 is returned.
        if (arr.length < 3) {
            return 0;
        }
        String type = arr[1];
        int typeIndex = key.indexOf(type);
        String resname = key.substring(typeIndex + type.length() + 1);

        // Types other than these five, such as string or style, resolve to 0.
        switch (type){
            case "layout":
                return ResourceUtils.getLayoutId(AppContext.context, resname);
            case "drawable":
                return ResourceUtils.getDrawableId(AppContext.context,resname);
            case "id":
                return ResourceUtils.getIdId(AppContext.context,resname);
            case "anim":
                return ResourceUtils.getAnimId(AppContext.context,resname);
            case "color":
                return ResourceUtils.getColorId(AppContext.context, resname);
            default:
                return 0;
        }
    }

    /**
     * Each constant's name is also its key in cacheResID; a constant added here needs a matching
     * put with the identical string, or the R-based lookup returns 0 for it.
     */
    static enum ResID {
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

        //anim.
        R_anim_alpha_out,

        //load dialog
        R_layout_loaddialog,
        R_id_progress_tip,
        R_id_progress_animate_view_container,
        R_id_progress_view;

    }

    enum Type {
        LAYOUT,
        STRING,
        DRAWABLE,
        STYLE,
        ANIM,
        COLOR,
        ARRAY,
        ID
    }

    /**
     * The map is filled once, on first use. A key with no entry gives 0, just as an unknown name
     * does in getID. Every call holds the class lock, so no caller reads the map while it is
     * being filled.
     */
    private static synchronized int getResRID(String key) {
        Map<String, Integer> map = cacheResID;

        if (map == null) {
            synchronized ("getResRID") {
                map = cacheResID;
                if (map == null) {
                    cacheResID = new HashMap<String, Integer>();
                    cacheResID.put("R_layout_logindialog_landscape", R.layout.logindialog_landscape);
                    cacheResID.put("R_layout_logindialog_portrait", R.layout.logindialog_portrait);
                    cacheResID.put("R_layout_loginfullscreen_portrait", R.layout.loginfullscreen_portrait);
                    cacheResID.put("R_layout_loginfullscreen_landscape", R.layout.loginfullscreen_landscape);
                    cacheResID.put("R_layout_logindialog_landscape_lr", R.layout.logindialog_landscape_lr);
                    cacheResID.put("R_layout_loginfullscreen_landscape_lr", R.layout.loginfullscreen_landscape_lr);

                    cacheResID.put("R_id_ctrl_container", R.id.ctrl_container);
                    cacheResID.put("R_id_dialog_background", R.id.dialog_background);
                    cacheResID.put("R_id_dialog_back_image", R.id.dialog_back_image);
                    cacheResID.put("R_id_nav_bar", R.id.nav_bar);
                    cacheResID.put("R_id_nav_bar_title", R.id.nav_bar_title);
                    cacheResID.put("R_id_background_view", R.id.background_view);
                    cacheResID.put("R_id_background_image", R.id.background_image);
                    cacheResID.put("R_id_login_image", R.id.login_image);
                    cacheResID.put("R_id_close_button", R.id.close_button);
                    cacheResID.put("R_id_slogan_text", R.id.slogan_text);
                    cacheResID.put("R_id_phone_number_text", R.id.phone_number_text);
                    cacheResID.put("R_id_one_click_button", R.id.one_click_button);
                    cacheResID.put("R_id_switch_account_button", R.id.switch_account_button);
                    cacheResID.put("R_id_custom_view", R.id.custom_view);
                    cacheResID.put("R_id_privacy_clause", R.id.privacy_clause);
                    cacheResID.put("R_id_privacy_check_button", R.id.privacy_check_button);
                    cacheResID.put("R_id_privacy_text", R.id.privacy_text);

                    //anim
                    cacheResID.put("R_anim_alpha_out", R.anim.alpha_out);

                    //load dialog
                    cacheResID.put("R_layout_loaddialog", R.layout.loaddialog);
                    cacheResID.put("R_id_progress_tip", R.id.progress_tip);
                    cacheResID.put("R_id_progress_animate_view_container", R.id.progress_animate_view_container);
                    cacheResID.put("R_id_progress_view", R.id.progress_view);

                }
            }
        }

        // The key is the full constant name, not the part after the type.
        Integer resid = cacheResID.get(key);
        if (resid != null) {
            return resid.intValue();
        }

        return 0;
    }

    /**
     * Null until the first R-based lookup; afterwards it holds 28 entries, one per ResID constant,
     * and nothing here clears it.
     */
    private static Map<String, Integer> cacheResID;
}

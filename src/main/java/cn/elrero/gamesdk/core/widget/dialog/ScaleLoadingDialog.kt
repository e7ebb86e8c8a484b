/*
 * Picks the gradient start and end colours of the base scale-loading dialog from a numeric skin
 * code, defaulting to skin 11.
 */
package cn.elrero.gamesdk.core.widget.dialog

import android.content.Context
import android.graphics.Color

import cn.elrero.gamesdk.base.widget.dialog.BaseScaleLoadingDialog

/**
 * 方形缩放loading
 */
class ScaleLoadingDialog @JvmOverloads constructor(
    context: Context,
    desc: String,
    /**
     * 皮肤色
     */
    skin: Int = 11
) : BaseScaleLoadingDialog(context, desc) {

    init {
        // Skins outside 8 to 11 leave startColor and endColor at whatever the base class set.
        when (skin) {
            8 -> {
                startColor = Color.parseColor("#00BCD4")
                endColor = Color.parseColor("#03A9F4")
            }

            9 -> {
                startColor = Color.parseColor("#1E9EFF")
                endColor = Color.parseColor("#7AA9D0")
            }

            10 -> {
                startColor = Color.parseColor("#EA8785")
                endColor = Color.parseColor("#D39A6C")
            }

            11 -> {
                startColor = Color.parseColor("#FFFFFF")
                // An eight-digit string is parsed as ARGB, so this end colour is a light grey with
                // alpha E6 (230 of 255).
                endColor = Color.parseColor("#E6E3E3E3")
            }

        }
    }
}

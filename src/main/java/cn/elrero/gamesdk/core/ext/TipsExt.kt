package cn.elrero.gamesdk.core.ext

import android.content.Context
import cn.elrero.gamesdk.core.widget.dialog.TipsDialog

fun Context.showInfo(message: String) {
    showTipsDialog(message, 8)
}

/**
 * skin picks the dialog style: 8 info, 9 success, 10 warning, 11 error, as the callers pass.
 */
private fun Context.showTipsDialog(message: String, skin: Int) {
    TipsDialog(this, message, skin).show()
}

fun Context.showSuccess(message: String) {
    showTipsDialog(message, 9)
}

fun Context.showWarning(message: String) {
    showTipsDialog(message, 10)
}

fun Context.showError(message: String) {
    showTipsDialog(message, 11)
}

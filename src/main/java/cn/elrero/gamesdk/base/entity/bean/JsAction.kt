/*
 * Holds fourteen consecutive Int action codes, 1000 through 1013, as compile-time constants that
 * Kotlin inlines at each use site.
 */
package cn.elrero.gamesdk.base.entity.bean

object JsAction {
    const val ACTION_CLOSE = 1000

    const val ACTION_RETURN = 1001
    const val ACTION_OPEN_QQ = 1002
    const val ACTION_OPEN_WX = 1003
    const val ACTION_LOAD_BROWSER = 1004
    const val ACTION_PAY_RESULT = 1005
    const val ACTION_GET_ORDER_ID = 1006
    const val ACTION_SWITCH_ACCOUNT = 1007
    const val ACTION_OPEN_TURNABLE = 1008
    const val ACTION_CLOSE_TURNABLE = 1009
    const val ACTION_OPEN_NEW_WEBVIEW = 1010
    const val ACTION_SHOW_RED_POINT = 1011
    const val ACTION_OPEN_COMM_WEBVIEW = 1012

    /**
     * Each value in 1000 to 1013 is unique; reusing a number would make two action names
     * indistinguishable.
     */
    const val ACTION_AUTH_NEED = 1013
}

/*
 * Adds a click listener that turns clicks off until delayMillis after each handled click.
 */
package cn.elrero.gamesdk.base.ext

import android.view.View

fun View.setThrottleListener(delayMillis: Long = 1000, onClick: () -> Unit) {
    setOnClickListener {
        isClickable = false
        onClick.invoke()
        postDelayed(
            { isClickable = true },
            delayMillis
        )
    }
}

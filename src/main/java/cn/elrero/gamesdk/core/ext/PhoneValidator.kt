/*
 * Returns true unless the whole string is 1 followed by ten digits.
 */
package cn.elrero.gamesdk.core.ext

import java.util.regex.Pattern

fun String.isInvalidPhone(): Boolean {
    val pattern = Pattern.compile("^[1]\\d{10}$")
    return !pattern.matcher(this).matches()
}

/*
 * Declares one callback that reports an integer code together with a string result.
 */
package cn.elrero.gamesdk.core

/**
 *  内部回调
 */
interface ICallback {
    fun onResult(code: Int, result: String)
}

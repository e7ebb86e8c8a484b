/*
 * Single-method callback carrying an integer code and a string result; WelcomeActivity branches on
 * the code.
 */
package cn.elrero.gamesdk.base

interface ICallback {
    fun onResult(code: Int, result: String)
}

/*
 * Gives a code, a message and a map of ids that defaults to null.
 */
package cn.elrero.gamesdk.base.msa

interface IMsaDeviceIdsCallback {
    fun onIdsRead(code: Int, msg: String, ids: MutableMap<String?, String?>? = null)
}

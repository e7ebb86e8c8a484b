package cn.elrero.gamesdk.base.internal

/**
 * Shared result path for channel operations: a response code plus a string result.
 */
interface IImplCallback {

    /**
     * 回调
     * @param code   响应码
     * @param result result
     */
    fun onResult(code: Int, result: String)

}

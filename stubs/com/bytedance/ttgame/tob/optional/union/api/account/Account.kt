// Stand-in for the Douyin union SDK account API (IAccountCallback, UserInfoResult).
package com.bytedance.ttgame.tob.optional.union.api.account

interface IAccountCallback<T> {
    fun onSuccess(data: T)
    fun onFailed(result: T)
}

class UserInfo(val sdkOpenId: String, val token: String)

class UserInfoResult(val code: Int, val message: String, val data: UserInfo) {
    override fun toString() = "UserInfoResult(code=$code, message=$message)"
}

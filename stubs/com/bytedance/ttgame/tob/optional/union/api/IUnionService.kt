// Stand-in for the Douyin union SDK (IUnionService). Sign-in answers with an account made from the
// package name, or fails as cancelled when a test sets cancelLogin; pay answers cancelled unless a
// test sets paid, and keeps the last PayInfo it got.
package com.bytedance.ttgame.tob.optional.union.api

import android.app.Activity
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfo
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult

interface IUnionService {
    fun login(activity: Activity, callback: IAccountCallback<UserInfoResult>)
    fun logout(activity: Activity, callback: IAccountCallback<UserInfoResult?>)
    fun pay(activity: Activity, payInfo: PayInfo, callback: IPayCallback<PayResult>)
}

class UnionService : IUnionService {
    /** The account signed in, null when signed out. */
    var account: UserInfo? = null

    /** The last payment asked for. */
    var lastPayInfo: PayInfo? = null

    /** Set by a test: the next sign-in is cancelled. */
    var cancelLogin = false

    /** Set by a test: payments are paid. */
    var paid = false

    /**
     * No sign-in page is shown, and the callback runs before login returns, unlike the Douyin SDK,
     * where the player signs in first and the answer comes later.
     */
    override fun login(activity: Activity, callback: IAccountCallback<UserInfoResult>) {
        if (cancelLogin) {
            callback.onFailed(UserInfoResult(-1, "login cancelled", UserInfo("", "")))
            return
        }
        val openId = Integer.toHexString(activity.packageName.hashCode())
        val user = UserInfo(openId, "dy-token-$openId")
        account = user
        callback.onSuccess(UserInfoResult(0, "success", user))
    }

    override fun logout(activity: Activity, callback: IAccountCallback<UserInfoResult?>) {
        val user = account
        account = null
        callback.onSuccess(user?.let { UserInfoResult(0, "success", it) })
    }

    /**
     * No payment page opens and nothing is charged: the answer depends only on paid and comes
     * before pay returns.
     */
    override fun pay(activity: Activity, payInfo: PayInfo, callback: IPayCallback<PayResult>) {
        lastPayInfo = payInfo
        if (paid) callback.onSuccess(PayResult(0, "paid", payInfo.cpOrderId))
        else callback.onFailed(PayResult(-2, "pay cancelled", payInfo.cpOrderId))
    }
}

// Stand-in for Huawei HMS game service (Games): the floating buoy and the signed-in player.
package com.huawei.hms.jos.games

import android.app.Activity
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager

class Player(val openId: String, val accessToken: String)

class BuoyClient {
    /**
     * Only sets a flag in this stub, whereas the HMS buoy client shows the floating game buoy on
     * screen.
     */
    fun showFloatWindow() {
        Games.floatWindowShown = true
    }

    fun hideFloatWindow() {
        Games.floatWindowShown = false
    }
}

class PlayersClient {
    /** The player of the signed-in account; fails with 7013 (not signed in) otherwise. */
    fun getGamePlayer(isRequirePlayerId: Boolean): Task<Player> {
        val account = AccountAuthManager.signedIn ?: return Task.failure(ApiException(7013, "not signed in"))
        return Task.success(Player(account.openId, account.accessToken))
    }
}

object Games {
    var floatWindowShown = false

    @JvmStatic
    fun getBuoyClient(activity: Activity) = BuoyClient()

    @JvmStatic
    fun getPlayersClient(activity: Activity) = PlayersClient()
}

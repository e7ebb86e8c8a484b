/*
 * Maps a channel id string to a new instance of the matching channel implementation. Each of the
 * ids "1" through "10" selects one class, and any other string yields null, which ChannelSdkProxy
 * treats as no channel.
 */
package cn.elrero.gamesdk.impl

import cn.elrero.gamesdk.base.internal.IChannel
import cn.elrero.gamesdk.impl.channel.bilibili.ChannelSdkBilibili
import cn.elrero.gamesdk.impl.channel.douyin.ChannelSdkDouyin
import cn.elrero.gamesdk.impl.channel.douyinshouquan.ChannelSdkDouYinShouQuan
import cn.elrero.gamesdk.impl.channel.huawei.ChannelSdkHuawei
import cn.elrero.gamesdk.impl.channel.jodo.ChannelSdkJodo
import cn.elrero.gamesdk.impl.channel.ksgame.ChannelSdkKsGame
import cn.elrero.gamesdk.impl.channel.oppo.ChannelSdkOppo
import cn.elrero.gamesdk.impl.channel.elrero.ChannelSdkElrero
import cn.elrero.gamesdk.impl.channel.taptap.ChannelSdkTaptap
import cn.elrero.gamesdk.impl.channel.vivo.ChannelSdkVivo

object SdkGenerator {
    /**
     * Builds a fresh object on every call; ChannelSdkProxy calls this at most once per proxy,
     * through its lazy field.
     */
    fun getSdkInstance(channelId: String): IChannel? {
        // Matching is exact string equality, so for example "01" or "1 " falls through to null
        // rather than selecting the first channel.
        return when (channelId) {
            "1" -> {
                ChannelSdkElrero()
            }

            "2" -> {
                ChannelSdkHuawei()
            }

            "3" -> {
                ChannelSdkVivo()
            }

            "4" -> {
                ChannelSdkDouyin()
            }

            "5" -> {
                ChannelSdkOppo()
            }

            "6" -> {
                ChannelSdkJodo()
            }

            "7" -> {
                ChannelSdkBilibili()
            }

            "8" -> {
                ChannelSdkKsGame()
            }

            "9" -> {
                ChannelSdkTaptap()
            }
            "10" -> {
                ChannelSdkDouYinShouQuan()
            }

            else -> null
        }
    }
}

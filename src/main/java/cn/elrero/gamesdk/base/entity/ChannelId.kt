package cn.elrero.gamesdk.base.entity

/**
 * 定义渠道Id
 */
object ChannelId {
    /**
     * Ids are numeric strings compared as text, so "10" does not sort after "9".
     */
    const val QING_SHI = "1"
    const val HUA_WEI = "2"       // 华为
    const val VIVO = "3"          // Vivo
    const val DOU_YIN = "4"       // 抖音小游戏
    const val OPPO = "5"         // OPPO
    const val JODO = "6"      // Jodo
    const val BILIBILI = "7"        // bilibili
    const val KSGAME = "8"          // 快手
    const val TAPTAP = "9"     // Taptap
    const val DOUYIN_SHOUQUAN = "10"     // 抖音授权小游戏
}

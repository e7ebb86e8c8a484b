/*
 * Reads a bundled analytics JSON asset as text.
 */
package cn.elrero.gamesdk.core.utils

import android.content.Context

/** 以 UTF-8 读取 assets/qs_game/qs_analytics.json 的全部文本。 */
object QsAnalyticsLoader {
    /**
     * A missing asset throws IOException; use closes the reader even when reading fails.
     */
    fun readAnalyticsJson(context: Context): String {
        return context.assets
            .open("qs_game/qs_analytics.json")
            .bufferedReader()
            .use { reader -> reader.readText() }
    }
}

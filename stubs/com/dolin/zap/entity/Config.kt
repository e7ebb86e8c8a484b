// Stand-in for the Zap logger's settings (com.dolin.zap, not served by any registry).
package com.dolin.zap.entity

class Config private constructor(
    val logcatLevel: Level,
    val recordEnable: Boolean,
    val recordLevel: Level,
    val overdueDay: Int
) {
    class Builder {
        private var logcatLevel = Level.DEBUG
        private var recordEnable = false
        private var recordLevel = Level.DEBUG
        private var overdueDay = 0

        fun setLogcatLevel(level: Level) = apply { logcatLevel = level }
        fun setRecordEnable(enable: Boolean) = apply { recordEnable = enable }
        fun setRecordLevel(level: Level) = apply { recordLevel = level }
        /** Compression of old record files: not done by this stand-in. */
        fun setCompressEnable(enable: Boolean) = this
        fun setOverdueDay(days: Int) = apply { overdueDay = days }
        /** Size limit of a day's record file: not applied by this stand-in. */
        fun setFileSizeLimitDay(limit: Int) = this
        fun create() = Config(logcatLevel, recordEnable, recordLevel, overdueDay)
    }
}

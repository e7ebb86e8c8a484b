package cn.elrero.gamesdk

/**
 * SDK版本
 */
object Version {
    /**
     * Kept as a string, so compare by value only after parsing it to a number.
     */
    const val VERSION_CODE = "218" // sdk版本号
    const val VERSION_NAME = "2.1.9" // sdk版本名
}

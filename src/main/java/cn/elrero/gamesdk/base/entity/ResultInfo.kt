/*
 * Holds an outcome code, message and data text; code stays -1 until assigned.
 */
package cn.elrero.gamesdk.base.entity

import kotlin.jvm.JvmField

class ResultInfo {
    @JvmField
    var code= -1
    @JvmField
    var msg: String = ""
    @JvmField
    var data: String = ""

    override fun toString(): String {
        return "ResultInfo(code=$code, msg='$msg', data='$data')"
    }
}

/*
 * Carries a game role's details as thirteen string fields and converts them to and from JSON.
 * toJsonString writes every field under a snake_case key, and toBean reads the same keys back, so
 * the output of one can be fed into the other. Every field defaults to an empty string, and that
 * default stays in place for any key absent from parsed JSON.
 */
package cn.elrero.gamesdk.base.entity

import android.text.TextUtils
import cn.evmevex.support.JsonUtils
import org.json.JSONObject

class QSRoleInfo {

    var openId: String = ""
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var roleGender: String = ""
    var serverNo: String = ""
    var serverName: String = ""
    var balance: String = ""
    var power: String = ""
    var vipLevel: String = ""
    var roleCTime: String = ""
    var roleLevelMTime: String = ""
    var ext: String = ""

    /**
     * Every field is written even when it is empty, so the output always holds all thirteen keys;
     * an untouched instance maps each key to "".
     */
    fun toJsonString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("open_id", openId)
        jsonObject.put("role_id", roleId)
        jsonObject.put("role_name", roleName)
        jsonObject.put("role_level", roleLevel)
        jsonObject.put("role_gender", roleGender)
        jsonObject.put("server_no", serverNo)
        jsonObject.put("server_name", serverName)
        jsonObject.put("balance", balance)
        jsonObject.put("power", power)
        jsonObject.put("vip_level", vipLevel)
        jsonObject.put("role_ctime", roleCTime)
        jsonObject.put("role_level_mtime", roleLevelMTime)
        jsonObject.put("ext", ext)
        return jsonObject.toString()
    }


    override fun toString(): String {
        return "QSRoleInfo(openId='$openId', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', roleGender='$roleGender', serverNo='$serverNo', serverName='$serverName', balance='$balance', power='$power', vipLevel='$vipLevel', roleCTime='$roleCTime', roleLevelMTime='$roleLevelMTime', ext='$ext')"
    }

    companion object {
        /**
         * Returns null only for an empty string. Malformed text makes the JSONObject constructor
         * throw JSONException, which is not caught here, so callers must handle both the null
         * result and the exception.
         */
        fun toBean(json: String): QSRoleInfo? {
            if (TextUtils.isEmpty(json)) {
                return null
            }
            val qsRoleInfo = QSRoleInfo()
            val jsonObject = JSONObject(json)
            // Each key is read only when JsonUtils.hasJsonKey accepts it, so absent keys keep
            // their empty defaults. getString coerces numbers to text; for example,
            // {"role_level":12} sets roleLevel to "12".
            if (JsonUtils.hasJsonKey(jsonObject, "open_id")) {
                qsRoleInfo.openId = jsonObject.getString("open_id")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "role_id")) {
                qsRoleInfo.roleId = jsonObject.getString("role_id")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "role_name")) {
                qsRoleInfo.roleName = jsonObject.getString("role_name")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "role_level")) {
                qsRoleInfo.roleLevel = jsonObject.getString("role_level")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "role_gender")) {
                qsRoleInfo.roleGender = jsonObject.getString("role_gender")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "server_no")) {
                qsRoleInfo.serverNo = jsonObject.getString("server_no")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "server_name")) {
                qsRoleInfo.serverName = jsonObject.getString("server_name")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "balance")) {
                qsRoleInfo.balance = jsonObject.getString("balance")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "power")) {
                qsRoleInfo.power = jsonObject.getString("power")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "vip_level")) {
                qsRoleInfo.vipLevel = jsonObject.getString("vip_level")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "role_ctime")) {
                qsRoleInfo.roleCTime = jsonObject.getString("role_ctime")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "role_level_mtime")) {
                qsRoleInfo.roleLevelMTime = jsonObject.getString("role_level_mtime")
            }
            if (JsonUtils.hasJsonKey(jsonObject, "ext")) {
                qsRoleInfo.ext = jsonObject.getString("ext")
            }
            return qsRoleInfo
        }
    }
}

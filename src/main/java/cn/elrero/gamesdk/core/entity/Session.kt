/*
 * Holds the signed-in account's fields as public mutable values, with -1 marking a login type not
 * yet set; toJson writes all six into a JSONObject under snake_case keys.
 */
package cn.elrero.gamesdk.core.entity

import org.json.JSONObject

class Session {
    @JvmField
    var openId: String = ""
    @JvmField
    var userName: String = ""
    @JvmField
    var userPwd: String = ""
    @JvmField
    var loginToken: String = ""
    @JvmField
    var phoneNum: String = ""

    /**
     * 登录类型
     */
    @JvmField
    var loginType: Int = -1

    /**
     * Builds a fresh object on each call, so later field changes do not reach a returned one.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("open_id", openId)
        json.put("user_name", userName)
        json.put("user_pwd", userPwd)
        json.put("phone_num", phoneNum)
        json.put("login_token", loginToken)
        json.put("login_type", loginType)
        return json
    }

    override fun toString(): String {
        return "Session(openId='$openId', userName='$userName', userPwd='$userPwd', loginToken='$loginToken', phoneNum='$phoneNum', loginType=$loginType)"
    }
}

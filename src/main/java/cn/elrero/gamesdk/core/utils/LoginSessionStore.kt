/*
 * Keeps a local list of logged-in account sessions in the MMKV userKV store, as a JSON object
 * whose "info" array holds the sessions with the most recent first. The list is stored under the
 * key "online" when the host model is 3 and under "test" otherwise, so each environment has its
 * own list. Every read goes through loadSessions and parseSessions, and every write rebuilds the
 * whole array and overwrites the key. No list is kept in memory, so the last write wins. If the
 * host model changes between calls, later calls read and write the other list.
 */
package cn.elrero.gamesdk.core.utils

import android.text.TextUtils
import cn.elrero.gamesdk.base.utils.Logger
import cn.elrero.gamesdk.base.utils.MMKVUtils
import cn.elrero.gamesdk.core.entity.Session
import cn.elrero.gamesdk.core.network.NetworkUrls
import cn.evmevex.support.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 登录/会话信息的本地持久化：
 *
 * - 使用 MMKV 的 userKV 存储登录过的账号信息；
 * - 按线上（"online"）/测试（"test"）环境分别将多个账号序列化为 JSON 存储；
 * - 提供保存、查询、移除等操作。
 */
object LoginSessionStore {

    /**
     * 将存储的 JSON 字符串解析为 [Session] 列表；
     * 字符串为空或不含 "info" 时返回空列表。
     */
    private fun parseSessions(json: String): MutableList<Session> {
        // A missing key decodes to the default passed in loadSessions, so on first use this
        // returns an empty list without parsing.
        if (TextUtils.isEmpty(json)) {
            return mutableListOf()
        }
        Logger.d("文件读出来: ${json.length}")
        // Malformed stored JSON makes this throw, and the exception reaches every public caller.
        val userObj = JSONObject(json)
        if (!JsonUtils.hasJsonKey(userObj, "info")) {
            return mutableListOf()
        }

        val sessionList = mutableListOf<Session>()
        val jsonArray = userObj.getJSONArray("info")

        for (i in 0 until jsonArray.length()) {
            // Absent fields keep the Session defaults; login_type is read with getInt, so a
            // non-numeric value throws.
            val session = Session()
            val obj = jsonArray.getJSONObject(i)
            if (JsonUtils.hasJsonKey(obj, "open_id")) {
                session.openId = obj.getString("open_id")
            }
            if (JsonUtils.hasJsonKey(obj, "user_name")) {
                session.userName = obj.getString("user_name")
            }
            if (JsonUtils.hasJsonKey(obj, "user_pwd")) {
                session.userPwd = obj.getString("user_pwd")
            }
            if (JsonUtils.hasJsonKey(obj, "phone_num")) {
                session.phoneNum = obj.getString("phone_num")
            }
            if (JsonUtils.hasJsonKey(obj, "login_token")) {
                session.loginToken = obj.getString("login_token")
            }
            if (JsonUtils.hasJsonKey(obj, "login_type")) {
                session.loginType = obj.getInt("login_type")
            }
            sessionList.add(session)
        }
        return sessionList
    }

    /**
     * 读取缓存中**最近一次登录**的账号信息；
     * 若缓存为空则返回 null。
     */
    fun getLastSession(): Session? {
        val sessions = loadSessions()
        return if (sessions.isEmpty()) {
            null
        } else {
            // Index 0 is the most recent account because saveSession always writes the current
            // session first.
            val last = sessions[0]
            Logger.d("最后登陆的用户信息: $last")
            last
        }
    }

    /**
     * 根据 openId 查询对应的账号缓存。
     * 若找不到则返回 null。
     */
    fun findSession(openId: String): Session? {
        if (TextUtils.isEmpty(openId)) return null
        val sessions = loadSessions()
        return if (sessions.isEmpty()) {
            null
        } else {
            // Returns the first match; saveSession drops older entries with the same openId, so
            // duplicates do not build up through it.
            sessions.find { it.openId == openId }
        }
    }

    /**
     * 保存或更新一个账号缓存：
     *
     * - 新账号将被放到列表首位（最近使用优先）；
     * - 已存在的同 openId 账号将被去重并移动到最前。
     */
    fun saveSession(currentSession: Session) {
        // The stored list is read before the rewrite, for example stored [A, B, C] and saving B
        // gives [B, A, C].
        val sessions = loadSessions()
        val jsonArray = JSONArray()
        val userObj = JSONObject()

        // 最新的账号放在首位
        jsonArray.put(currentSession.toJson())

        // 去掉列表中相同 openId 的旧记录，再按原顺序追加其余账号
        sessions.filterNot { currentSession.openId == it.openId }
            .forEach { jsonArray.put(it.toJson()) }

        userObj.put("info", jsonArray)
        val mmkv = MMKVUtils.instance.userKV
        // Must match the key rule in loadSessions, or the saved list would not be read back.
        val hostKey = if (NetworkUrls.getHostModel() == 3) "online" else "test"
        mmkv.encode(hostKey, userObj.toString())
    }

    /**
     * 从 MMKV 中读取完整的账号列表，按当前 Host 模式区分线上/测试环境。
     */
    fun loadSessions(): List<Session> {
        val mmkv = MMKVUtils.instance.userKV
        val hostKey = if (NetworkUrls.getHostModel() == 3) "online" else "test"
        val json = mmkv.decodeString(hostKey, "")
        return parseSessions(json ?: "")
    }

    /**
     * 根据 openId 从缓存中移除对应账号。
     */
    fun removeSession(openId: String) {
        val sessions = loadSessions()
        // If nothing is stored, nothing is written; an openId that is not in the list rewrites it
        // unchanged.
        if (sessions.isEmpty()) return

        val jsonArray = JSONArray()
        val userObj = JSONObject()

        sessions.filterNot { it.openId == openId }.forEach { jsonArray.put(it.toJson()) }

        userObj.put("info", jsonArray)
        Logger.d("写入用户信息: ${jsonArray.length()}")
        val mmkv = MMKVUtils.instance.userKV
        val hostKey = if (NetworkUrls.getHostModel() == 3) "online" else "test"
        mmkv.encode(hostKey, userObj.toString())
    }

    /**
     * 获取最近使用的账号列表：
     *
     * - 最多返回 3 条；
     * - 账号多于 3 条时排除 loginType == 4 的账号；
     * - 若总数不超过 3，则直接返回表内全部账号。
     */
    fun getRecentSessions(): List<Session> {
        val sessions = loadSessions()
        return when {
            // Short lists keep type 4 entries. For example, types [4, 1, 4, 2, 3] give [1, 2, 3],
            // and four sessions with three of type 4 give one.
            sessions.size <= 3 -> sessions
            else -> {
                sessions
                    .filterNot { it.loginType == 4 }
                    .take(3)
            }
        }
    }
}

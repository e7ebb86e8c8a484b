/*
 * Holds a game role's identity, server, currency, vip and timestamp values as mutable strings that
 * all start empty. Nothing here parses or serializes them; callers set the fields directly, and
 * toString prints every one.
 */
package cn.elrero.gamesdk.core.entity

class RoleInfo {
    /**
     * 用户openId
     */
    @JvmField
    var openId = ""

    /**
     * 角色Id
     */
    @JvmField
    var roleId = ""

    /**
     * 角色姓名
     */
    @JvmField
    var roleName = ""

    /**
     * 角色等级
     */
    @JvmField
    var roleLevel = ""

    /**
     * 角色性别
     */
    @JvmField
    var roleGender = ""

    /**
     * 区服编号
     */
    @JvmField
    var serverNo = ""

    /**
     * 区服名称
     */
    @JvmField
    var serverName = ""

    /**
     * 角色游戏币余额
     * 可为空字符串
     */
    @JvmField
    var balance = ""

    /**
     * 角色体力值
     * 可为空字符串
     */
    @JvmField
    var power = ""

    /**
     * 角色vip等级
     */
    @JvmField
    var vipLevel = ""

    /**
     * 角色创建时间
     */
    @JvmField
    var roleCTime = ""

    /**
     * 角色等级变化时间
     */
    @JvmField
    var roleLevelMTime = ""

    /**
     * 扩展字段值
     * #param ext={"server_id": "xx", "server_name": "xx", "role_id": "xx", "role_name": "xx"}# 样例
     */
    @JvmField
    var ext = ""

    /**
     * The printed label is QSRoleInfo rather than RoleInfo, so log searches must use that prefix.
     */
    override fun toString(): String {
        return "QSRoleInfo(openId='$openId', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', roleGender='$roleGender', " +
                "serverNo='$serverNo', serverName='$serverName', balance='$balance', power='$power', vipLevel='$vipLevel', " +
                "roleCTime='$roleCTime', roleLevelMTime='$roleLevelMTime', ext='$ext')"
    }


}

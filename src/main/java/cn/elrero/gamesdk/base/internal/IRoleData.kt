package cn.elrero.gamesdk.base.internal

import android.app.Activity
import cn.elrero.gamesdk.base.entity.QSRoleInfo

/**
 * Role events reported to the channel, entering the game, levelling up and creation, each with a
 * QSRoleInfo.
 */
interface IRoleData {

    /**
     * 角色登录余额信息
     * @param activity 上下文
     * @param roleInfo 角色信息
     */
    fun roleLauncher(activity: Activity, roleInfo: QSRoleInfo)

    /**
     * 角色升级
     * @param activity 上下文
     * @param roleInfo 角色信息
     */
    fun roleUpgrade(activity: Activity, roleInfo: QSRoleInfo)

    /**
     * 角色创建
     * @param activity 上下文
     * @param roleInfo 角色信息
     */
    fun roleCreate(activity: Activity, roleInfo: QSRoleInfo)

}

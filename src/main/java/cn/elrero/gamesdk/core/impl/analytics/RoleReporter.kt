package cn.elrero.gamesdk.core.impl.analytics

import android.content.Context
import cn.elrero.gamesdk.core.entity.RoleInfo

/**
 * Role events all take the same RoleInfo, so the event type comes only from which method is
 * called.
 */
interface RoleReporter {
    /**
     * 创建角色
     *
     * @param context  上下文
     * @param roleInfo 角色信息
     */
    fun reportRoleCreate(context: Context, roleInfo: RoleInfo)

    /**
     * 角色升级
     *
     * @param context  上下文
     * @param roleInfo 角色信息
     */
    fun reportRoleUpgrade(context: Context, roleInfo: RoleInfo)

    /**
     * 角色进入
     *
     * @param context  上下文
     * @param roleInfo 角色信息
     */
    fun reportRoleEnter(context: Context, roleInfo: RoleInfo)

}

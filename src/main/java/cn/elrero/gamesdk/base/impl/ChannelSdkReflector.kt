/*
 * Builds one channel proxy by reflection and forwards named method calls to it. createProxy must
 * run first, because it fills both cached fields; until proxyClass is set, invokeVoid does nothing
 * and invokeForResult returns null. Reflection errors are printed and swallowed.
 */
package cn.elrero.gamesdk.base.impl

/**
 * 通过反射创建并调用渠道 SDK 代理
 */
object ChannelSdkReflector {
    
    private var proxyClass: Class<*>? = null
    private var proxyInstance: Any? = null

    fun createProxy(channelId: String): Any? {
        // Later calls return the cached instance and ignore any different channelId.
        if (proxyInstance != null) {
            return proxyInstance
        }
        try {
            proxyClass = Class.forName(
                "cn.elrero.gamesdk.impl.ChannelSdkProxy"
            )
            val constructor = proxyClass!!.getDeclaredConstructor(
                String::class.java
            )
            proxyInstance = constructor.newInstance(channelId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return proxyInstance
    }

    fun invokeVoid(
        methodName: String,
        types: Array<Class<*>>,
        values: Array<Any?>
    ) {
        try {
            proxyClass?.run {
                val method = this.getMethod(methodName,*types)
                method.invoke(proxyInstance, *values)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun invokeForResult(
        methodName: String,
        types: Array<Class<*>>,
        values: Array<Any?>
    ): Any? {
        try {
            proxyClass?.run {
                val method = this.getMethod(methodName,*types)
                return method.invoke(proxyInstance, *values)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when proxyClass is null or the method lookup or call threw.
        return null
    }

}

/*
 * Invokes methods by name through reflection and returns the method's result. It returns null when
 * the target is null, the lookup fails or the call throws. A void method also yields null, so null
 * alone cannot tell a failure from a success.
 */
package cn.evmevex.support;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object callInstanceMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] params) {
        return callMethod(obj, methodName, paramTypes, params);
    }

    public static Object callMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] params) {
        if (obj == null) {
            return null;
        }
        Class<?> aClass = obj.getClass();
        Method method;
        try {
            // getMethod finds only public methods, including inherited ones, whose parameter types
            // match paramTypes exactly.
            method = aClass.getMethod(methodName, paramTypes);
            return method.invoke(obj, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object callStaticMethod(Class<?> clz, String methodName, Class<?>[] paramTypes, Object[] params) {
        try {
            // getDeclaredMethod finds methods of any access level, but only those declared on this
            // class and not inherited ones. setAccessible allows private methods to be called.
            Method method = clz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object callStaticMethod(String clz, String methodName, Class<?>[] paramTypes, Object[] params) {
        try {
            return callStaticMethod(Class.forName(clz), methodName, paramTypes, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

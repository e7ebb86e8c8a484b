/*
 * Builds a per-number key by appending the number to a fixed prefix.
 */
package app.core;

public class LoginKeys {
    public static String loginCountKey(String num) {
        return "LOGIN_COUNT_CHECK".concat(num);
    }
}

/*
 * Declares a single generic callback that receives a result of any type together with an
 * AuthException.
 */
package app.core;

public interface AuthResultHandler {
    <T> void handler(T result, AuthException a);
}

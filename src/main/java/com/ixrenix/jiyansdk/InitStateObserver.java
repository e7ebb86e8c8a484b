/*
 * Static init state, starting at FAILED. setState, package-private, stores the value and then
 * calls the single listener synchronously on the caller's thread; setListener replaces any earlier
 * listener.
 */
package com.ixrenix.jiyansdk;

/**
 * Keeps the init state that AuthHelper sets and tells the one listener of each change.
 */
public class InitStateObserver {
    private static InitState state = InitState.FAILED;
    private static Listener listener;

    public interface Listener {
        void initStateChanged(InitState state);
    }

    public static InitState getState() {
        return state;
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    static void setState(InitState s) {
        state = s;
        if (listener != null) {
            listener.initStateChanged(s);
        }
    }
}

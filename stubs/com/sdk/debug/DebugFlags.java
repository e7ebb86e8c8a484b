// Stand-in for the carrier login SDK's debug switch (com.sdk.debug.DebugFlags): logging off.
package com.sdk.debug;

public class DebugFlags {
    public static boolean enabled = false;
}

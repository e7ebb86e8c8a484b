package app;

import com.ixrenix.jiyansdk.GlobalAuthInfo;

/**
 * The carrier helpers' name for the one-click state store {@link GlobalAuthInfo}.
 */
public class SdkConfig extends GlobalAuthInfo {
}

// Stand-in for the carrier login SDK's client settings (com.sdk.mobile.config.MobileConfig).
package com.sdk.mobile.config;

public class MobileConfig {
}

/*
 * Reads SDK settings from qs_cfg.properties through PropertiesUtils, always passing "qs_game" and
 * one key per getter. Each getter catches any exception, prints its stack trace and returns a
 * default instead of throwing: 0 for the analytics ID and an empty string for the others. Callers
 * therefore get the same result for a failed read as for an empty value.
 */
package cn.elrero.gamesdk.base.utils

import android.content.Context
import android.text.TextUtils
import cn.evmevex.support.PropertiesUtils
import kotlin.jvm.JvmStatic

object ParamsUtils {
    @JvmStatic
    fun getQSAnalyticsId(context: Context): Int {
        try {
            val tempValue: String = PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_ANALYTICS_ID"
            )
            // An empty value gives 0 without parsing; a non-numeric value such as "12a" makes
            // parseInt throw NumberFormatException, which the catch turns into 0 as well.
            return if (TextUtils.isEmpty(tempValue)) {
                0
            } else {
                Integer.parseInt(tempValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when the read or the parse threw.
        return 0
    }

    @JvmStatic
    fun getQSAppId(context: Context): String {
        try {
            // The value is returned exactly as PropertiesUtils gives it, with no emptiness check,
            // unlike the analytics ID getter.
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_APP_ID"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Fallback used only when the lookup throws.
        return ""
    }

    @JvmStatic
    fun getQSAppKey(context: Context): String {
        try {
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_APP_KEY"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getQSCampaignId(context: Context): String {
        try {
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_CAMPAIGN_ID"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getQSChannelId(context: Context): String {
        try {
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_CHANNEL_ID"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getQSPackageVersion(context: Context): String {
        try {
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_PACKAGE_VERSION"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getQsGcpId(context: Context): String {
        try {
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_GCP_ID"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getQsOnlineEnv(context: Context): String {
        try {
            // The online and test environment values are read separately by key; neither is
            // checked against the other here.
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_ONLINE_ENV"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getQsTestEnv(context: Context): String {
        try {
            return PropertiesUtils.getValue4Properties(
                context,
                "qs_cfg.properties",
                "qs_game",
                "QS_TEST_ENV"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}

/*
 * Holds one-click login state in static fields that every caller shares for the life of the
 * process, with no synchronization. Several setters and getters are aliases: setSecurityPhone,
 * setFakeMobile and setPhoneNumber all write the one masked-number field, and the app id and key
 * are also read back under mobile and client names. The expiry is kept as absolute epoch
 * milliseconds whichever setter fills it. getOneClickLoginArgs packs the app id, key and access
 * code into a JSON text, and reset returns every field to its empty start.
 */
package com.ixrenix.jiyansdk;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The one-click state store: app info from the init server, the init operator, and what the carrier
 * helpers keep between pre-login and login. The carrier helpers reach it as app.SdkConfig, the
 * login screen and the game as GlobalAuthInfo; a value written under one name is read under the
 * other.
 */
public class GlobalAuthInfo {
    private static String appId = "";
    private static String appKey = "";
    private static String appSecret = "";
    private static String carrier = "";
    private static String securityPhone = "";
    private static String accessCode = "";
    private static String loginAccessCode = "";
    private static String authCode = "";
    private static String token = "";
    /** Epoch ms after which the pre-login result is stale; 0 when there is none. */
    private static long expiresTime = 0L;

    public static void setAppId(String v) { appId = v; }

    public static void setAppKey(String v) { appKey = v; }

    public static void setAppSecret(String v) { appSecret = v; }

    public static void setCarrier(String name) { carrier = name; }

    public static String getAppId() { return appId; }

    public static String getAppKey() { return appKey; }

    /**
     * Same value as getAppId; the mobile and client names all read the one appId field.
     */
    public static String getMobileAppId() { return appId; }

    public static String getMobileAppKey() { return appKey; }

    public static String getClientId() { return appId; }

    /**
     * Returns appSecret; there is no separate client-info field.
     */
    public static String getClientInfo() { return appSecret; }

    /** The carrier name ("mobile", "unicom", "telecom") the init ran for. */
    public static String getInitOp() { return carrier; }

    public static String getInitOpType() { return carrier; }

    /** The masked number of the pre-login, under each carrier helper's name for it. */
    public static void setSecurityPhone(String v) { securityPhone = v; }

    public static void setFakeMobile(String v) { securityPhone = v; }

    public static void setPhoneNumber(String v) { securityPhone = v; }

    public static String getSecurityPhone() { return securityPhone; }

    /** An absolute expiry in epoch ms. */
    public static void setExpireTime(long exp) { expiresTime = exp; }

    /** A validity in seconds from now; "" clears it. */
    public static void setExpiredTime(String seconds) { expiresTime = TextUtils.isEmpty(seconds) ? 0L : System.currentTimeMillis() + Long.parseLong(seconds) * 1000L; }

    /**
     * Same as setExpiredTime: "600" sets the expiry to now plus 600000 ms, null or "" sets 0, and
     * a non-numeric text throws NumberFormatException from Long.parseLong.
     */
    public static void setTimeout(String seconds) { setExpiredTime(seconds); }

    public static long getExpiresTime() { return expiresTime; }

    public static void setAccessCode(String v) { accessCode = v; }

    public static String getAccessCode() { return accessCode; }

    public static void setLoginAccessCode(String v) { loginAccessCode = v; }

    public static void setAuthCode(String v) { authCode = v; }

    public static String getAuthCode() { return authCode; }

    public static void setToken(String v) { token = v; }

    public static String getInnerToken() { return token; }

    /** What a pre-login hands back: the masked number. */
    public static String getPreLoginResult() { return securityPhone; }

    public static String getPreLoginInfo() { return securityPhone; }

    /** The app info and pre-login code a login request carries. */
    public static String getOneClickLoginArgs() {
        // A HashMap, so the key order in the resulting JSON text is not fixed and readers must
        // look values up by key.
        Map<String, String> args = new HashMap<>();
        args.put("appId", appId);
        args.put("appKey", appKey);
        args.put("accessCode", accessCode);
        return new JSONObject(args).toString();
    }

    /**
     * Alias of getOneClickLoginArgs; each call builds a new text from the fields as they are at
     * that moment.
     */
    public static String getLoginParams() { return getOneClickLoginArgs(); }

    public static void reset() {
        // Chained assignment gives each of these fields the same empty string.
        appId = appKey = appSecret = carrier = "";
        securityPhone = accessCode = loginAccessCode = authCode = token = "";
        // 0 again means no pre-login result, as at the start.
        expiresTime = 0L;
    }
}

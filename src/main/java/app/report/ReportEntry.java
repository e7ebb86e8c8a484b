/*
 * Holds the fields of one report record for a single request and turns them into a JSON string.
 * The constructor fills the app, device and SDK fields, and callers then use chained setters that
 * return the same object. Calling stopTiming when the request ends fixes the duration, and
 * toString then gives the text that is stored or uploaded.
 */
package app.report;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.SdkInfo;
import app.ReportConfig;

public class ReportEntry {

    public String version = "1.2";
    /**
     * Wall-clock creation time, already formatted; nothing in this class refreshes it later.
     */
    public String timestamp = formatTime(System.currentTimeMillis());
    public String tag = "";
    public String deviceId = "";
    public String appId;
    public String namespace = "";
    public String brand;
    public String model;
    public String osName;
    public String osVersion;
    public String sdkVersion;
    public String requestId;
    public String api = "";
    public String params = "";
    public long sendTime;
    public int resultCode;
    public String message = "";
    /**
     * -1 means stopTiming has not run yet; any other value is the elapsed milliseconds.
     */
    public long duration = -1;
    public String otherStatus;
    public int recordCount;
    public StringBuffer events = new StringBuffer();
    /**
     * Uptime base for duration; uptime does not jump when the wall clock is changed, so the
     * elapsed time stays consistent.
     */
    public long startUptime = SystemClock.uptimeMillis();

    public ReportEntry(String requestId) {
        this.requestId = requestId;
        this.appId = ReportConfig.appId;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.osName = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        this.sdkVersion = SdkInfo.getVersion();
        // Default status, kept unless setOtherStatus receives a non-empty value.
        otherStatus = "0";
    }

    /**
     * Formats epoch milliseconds to millisecond precision as a 23-character string; a new
     * formatter per call avoids sharing SimpleDateFormat, which is not thread-safe, and any
     * formatting error yields an empty string.
     */
    public static String formatTime(long time) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            return formatter.format(new Date(time));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public ReportEntry setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public ReportEntry setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public ReportEntry setRecordCount(int recordCount) {
        this.recordCount = recordCount;
        return this;
    }

    public ReportEntry setSendTime(long sendTime) {
        // Non-positive values are ignored, so 0 or a negative time never overwrites an earlier
        // send time.
        if (sendTime > 0) {
            this.sendTime = sendTime;
        }
        return this;
    }

    public ReportEntry setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public void stopTiming() {
        long currentTime = SystemClock.uptimeMillis();
        // Only the first call records a duration: with start 1000, a first stop at 1250 gives 250,
        // and a later stop at 1900 changes nothing.
        if (duration == -1) {
            duration = (currentTime - startUptime);
        }
    }

    public ReportEntry setApi(String api) {
        this.api = api;
        return this;
    }

    public ReportEntry setParams(String params) {
        this.params = params;
        return this;
    }

    public ReportEntry setMessage(String message) {
        this.message = message;
        return this;
    }

    public ReportEntry setOtherStatus(String otherStatus) {
        if (!TextUtils.isEmpty(otherStatus)) {
            this.otherStatus = otherStatus;
        }
        return this;
    }

    public ReportEntry appendEvent(String event) {
        // Null or empty events are skipped, and each kept event ends with ';', so appending "a"
        // then "b" yields "a;b;".
        if (!TextUtils.isEmpty(event)) {
            events.append(event).append(";");
        }
        return this;
    }

    /**
     * Writes each field under a short JSON key and returns an empty string if building the JSON
     * throws, so callers always get text rather than an exception.
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("v", "1.2");
            json.put("t", timestamp);
            json.put("tag", tag);
            json.put("ai", appId);
            json.put("di", deviceId);
            json.put("ns", namespace);
            json.put("br", brand);
            json.put("ml", model);
            json.put("os", osName);
            json.put("ov", osVersion);
            json.put("sv", sdkVersion);
            json.put("ri", requestId);
            json.put("api", api);
            json.put("p", params);
            json.put("rt", resultCode);
            json.put("msg", message);
            json.put("st", sendTime);
            json.put("tt", duration);
            json.put("ot", otherStatus);
            json.put("rec", recordCount);
            json.put("ep", events.toString());
            return json.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

}

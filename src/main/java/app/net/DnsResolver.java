/*
 * Resolves a domain decoded from a byte constant and caches the resulting address in static fields
 * for 30 minutes. refreshAddress returns at once while getCachedAddress still yields an address.
 * Otherwise it hands a callback to TaskScheduler that tries lookupAddress twice, stores address
 * and expiry together under the class lock, and records a result code and message on a ReportEntry
 * keyed by a fresh request id. resolveHost does the blocking InetAddress lookup and appends any
 * exception text to that same entry. Callers read the outcome later through getCachedAddress,
 * because refreshAddress returns nothing.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import app.codec.StringDecoder;
import app.report.DeviceUtils;
import app.report.EncodedStrings;
import app.report.ErrorCode;
import app.report.NetworkStatus;
import app.report.ReportEntry;
import app.report.ReportManager;
import app.task.TaskCallback;
import app.task.TaskScheduler;

import java.net.InetAddress;

/**
 * DNS解析器
 */
public class DnsResolver {
    /**
     * Written only inside synchronized(DnsResolver.class) by the refresh task, and read by the
     * synchronized getCachedAddress, which takes the same class lock.
     */
    public static String cachedAddress;
    /**
     * Epoch milliseconds after which the cached address is ignored; it stays at the default 0
     * until the first successful lookup, so nothing is returned before then.
     */
    public static long cacheExpiry;

    /**
     * 获得缓存地址
     *
     * @return 缓存地址
     */
    public static synchronized String getCachedAddress() {
        String address = null;
        // Example: a lookup finishing at 1,000,000 ms sets the expiry to 2,800,000, so calls made
        // before that time can return the address.
        if (System.currentTimeMillis() < cacheExpiry) {
            // A null value or a non-IPv4 string such as an IPv6 address fails the pattern and
            // yields null, exactly as if it had expired.
            if (DeviceUtils.isIpAddress(cachedAddress)) {
                address = cachedAddress;
            }
        }
        return address;
    }

    /**
     * 刷新地址
     *
     * @param context 上下文
     */
    public static void refreshAddress(final Context context) {
        // A cached address that is still valid stops a new lookup from starting; an expired one
        // does not.
        if (getCachedAddress() != null) {
            return;
        }
        NetworkStatus.init();
        new TaskScheduler().execute(new TaskCallback() {
            @Override
            public void run() {
                try {
                    String requestId = DeviceUtils.generateUuid();
                    String deviceId = DeviceUtils.getDeviceId(context);
                    ReportEntry log = ReportManager.getEntry(requestId);
                    log.setDeviceId(deviceId);
                    log.setApi("dns");
                    log.setNamespace(NetworkStatus.getNetworkType(context));
                    String domain = StringDecoder.decode(EncodedStrings.encodedSecond);
                    // The attempt number (0 or 1) is recorded on the report entry and picks the
                    // prefix of any exception message.
                    String value = lookupAddress(domain, requestId, 0);
                    if (TextUtils.isEmpty(value)) {
                        // The second attempt runs only when the first returned null or an empty
                        // string.
                        value = lookupAddress(domain, requestId, 1);
                    }
                    // Address and expiry change under the same lock getCachedAddress takes, so a
                    // reader never pairs a new address with the old expiry.
                    synchronized (DnsResolver.class) {
                        if (!TextUtils.isEmpty(value)) {
                            setCachedAddress(value);
                            long now = System.currentTimeMillis();
                            // The new expiry is now plus 1,800,000 ms.
                            setCacheExpiry(now + getCacheTtl());
                            ReportManager.getEntry(requestId).setResultCode(0);
                            ReportManager.getEntry(requestId).setMessage("success");
                        } else {
                            // On failure the previous cachedAddress and cacheExpiry are left
                            // untouched.
                            ReportManager.getEntry(requestId).setResultCode(80011);
                            ReportManager.getEntry(requestId).setMessage(StringDecoder.decode(ErrorCode.DNS_FAILED_MESSAGE));
                        }
                    }
                    // The entry is finished on both branches, once per refresh task.
                    ReportManager.finishEntry(requestId);
                } catch (Throwable throwable) {
                    // Any throwable, including one from the report calls, is printed and
                    // swallowed, so the callback never throws.
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 解析地址
     *
     * @param domain    域名
     * @param requestId 请求id
     * @param attempt   解析顺序
     * @return 解析到的ip
     */
    public static String lookupAddress(String domain, String requestId, int attempt) {
        return resolveHost(domain, requestId, attempt);
    }

    public static long setCacheExpiry(long value) {
        cacheExpiry = value;
        return value;
    }

    /**
     * 获得地址缓存时间
     *
     * @return 缓存时间
     */
    public static long getCacheTtl() {
        // 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes.
        return 30 * 60 * 1000L;
    }

    public static String setCachedAddress(String value) {
        cachedAddress = value;
        return value;
    }

    /**
     * 解析Host
     *
     * @param domain    域名
     * @param requestId 请求id
     * @param attempt   解析顺序
     * @return 解析到的ip
     */
    public static String resolveHost(String domain, String requestId, int attempt) {
        String address = null;
        try {
            ReportManager.getEntry(requestId).setRecordCount(attempt);
            // getByName blocks until the lookup finishes, and getHostAddress returns a single
            // address, which may be IPv6.
            address = InetAddress.getByName(domain).getHostAddress();
        } catch (final Exception e) {
            StringBuilder builder;
            // The prefix tells the first try apart from the retry in the event text recorded on
            // the report entry.
            if (attempt == 0) {
                builder = new StringBuilder();
                builder.append("first exception: ");
            } else {
                builder = new StringBuilder();
                builder.append("retry exception: ");
            }
            builder.append(e.getMessage());
            String errorString = builder.toString();
            ReportManager.getEntry(requestId).appendEvent(errorString);
        }
        return address;
    }

}
